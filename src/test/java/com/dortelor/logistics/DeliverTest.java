/*
 * Drives the delivery registration screen, opened from its menu tile, through an upload, the field
 * validation and an offline save. The checks look at what StubServer stores under "delivery" and
 * at the saved JSON file. fillDelivery gives each test one valid form, which the tests then change
 * field by field.
 */
package com.dortelor.logistics;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static com.dortelor.logistics.PostTest.ID;
import static com.dortelor.logistics.PostTest.cert;
import static com.dortelor.logistics.PostTest.check;
import static com.dortelor.logistics.PostTest.open;
import static com.dortelor.logistics.PostTest.read;
import static com.dortelor.logistics.PostTest.saved;
import static com.dortelor.logistics.PostTest.send;
import static com.dortelor.logistics.PostTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: delivery registration (DeliverActivity). */
public class DeliverTest extends AppTest {

    @Test
    public void deliveryUploadsAndCloses() throws Exception {
        final Activity deliver = open(R.id.ivdelivery);
        fillDelivery(deliver);
        // With this option checked, the uploaded record is expected to carry dv_is_arayacak "0".
        click(deliver, R.id.rb_other_receive);
        send(deliver, R.id.bt_send);
        // Waiting for the screen to finish keeps the toast and record checks from running before
        // the upload's callback.
        waitFor(() -> deliver.isFinishing());
        assertEquals("上传成功", toast());
        Map<String, String> r = StubServer.stored("delivery").get(0);
        assertEquals(ID, r.get("dv_mancertcode"));
        assertEquals("王五", r.get("dv_manname"));
        assertEquals("赵六", r.get("dv_originname"));
        assertEquals("0", r.get("dv_is_arayacak"));
    }

    @Test
    public void validationStopsAtTheFirstBadField() throws Exception {
        // Each bad value is put right before the next one is tried, so each check meets exactly
        // one failing rule, in the screen's order.
        Activity deliver = open(R.id.ivdelivery);
        fillDelivery(deliver);
        type(deliver, R.id.et_order_num, "");
        check(deliver, "请输入运单编号");
        type(deliver, R.id.et_order_num, "PH20240501");
        type(deliver, R.id.et_entrust_company, "王");
        check(deliver, "提货人姓名长度过短");
        type(deliver, R.id.et_entrust_company, "王五");
        cert(deliver, "110101199003074515");
        check(deliver, "身份证号码格式有误");
        ((Spinner) deliver.findViewById(R.id.sp_cert_type)).setSelection(5); // 93-护照
        // After the certificate type changes, an empty number is reported as missing rather than
        // as a bad format.
        cert(deliver, "");
        check(deliver, "请输入证件号码");
        cert(deliver, "E12345678");
        // 21 digits, more than the screen accepts for this phone.
        type(deliver, R.id.et_receiver_num, "139001390001390013900");
        check(deliver, "托运人电话过长");
        // None of the refused sends reached the server.
        assertTrue(StubServer.stored("delivery").isEmpty());
    }

    @Test
    public void offlineTheRecordIsSavedAndSendMoreKeepsTheForm() throws Exception {
        final Activity deliver = open(R.id.ivdelivery);
        // Going offline before sending makes send-more save the record locally instead of
        // uploading it.
        network(false);
        fillDelivery(deliver);
        send(deliver, R.id.bt_send_more);
        waitFor(() -> "保存数据成功，等待上传".equals(toast()));
        List<File> files = saved(deliver);
        assertEquals(1, files.size());
        // The file name is a fixed prefix, the name typed into et_entrust_company and 13 digits.
        assertTrue(files.get(0).getName().matches("物流管理 -王五-\\d{13}\\.json"));
        Map<String, Object> record = read(files.get(0));
        // The saved record uses keys without the dv_ prefix and marks itself unposted with the
        // string "false".
        assertEquals("false", record.get("ispost"));
        assertEquals(ID, record.get("mancertcode"));
        assertEquals("赵六", record.get("originname"));
        network(true);
        send(deliver, R.id.bt_send_more);
        waitFor(() -> StubServer.stored("delivery").size() == 1);
        // Send-more clears the waybill number but keeps the person fields, and the screen stays
        // open.
        waitFor(() -> text(deliver, R.id.et_order_num).isEmpty());
        assertEquals("王五", text(deliver, R.id.et_entrust_company));
        assertFalse(deliver.isFinishing());
        // The earlier offline file is still there, so this online send did not use it up.
        assertEquals(1, saved(deliver).size());
    }

    static void fillDelivery(Activity deliver) {
        type(deliver, R.id.et_order_num, "PH20240501");
        type(deliver, R.id.et_goods_count, "1");
        type(deliver, R.id.et_entrust_company, "王五");
        type(deliver, R.id.et_entrust_num, "13700137000");
        cert(deliver, ID);
        type(deliver, R.id.et_receiver_company, "赵六");
        type(deliver, R.id.et_receiver_num, "13600136000");
    }
}
