/*
 * Robolectric tests of the pending-uploads screen. Records are saved to files while network(false)
 * keeps the app offline, then listed and uploaded from WillSendActivity after network(true).
 * Helpers from PostTest and DeliverTest fill the pickup and delivery forms, dialogText and answer
 * drive the confirmation dialogs, and StubServer.stored shows what the server received. The tests
 * cover the one-at-a-time upload loop, a rejected upload that keeps its file and counts attempts
 * under the file's MD5 in SPUtils, and a record whose upload fails outright.
 */
package com.dortelor.logistics;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.SPUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static com.dortelor.logistics.DeliverTest.fillDelivery;
import static com.dortelor.logistics.PostTest.ID;
import static com.dortelor.logistics.PostTest.answer;
import static com.dortelor.logistics.PostTest.city;
import static com.dortelor.logistics.PostTest.dialogText;
import static com.dortelor.logistics.PostTest.fillPickup;
import static com.dortelor.logistics.PostTest.saved;
import static com.dortelor.logistics.PostTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 9: pending uploads (WillSendActivity). */
public class WillSendTest extends AppTest {

    @Test
    public void pendingRecordsAreListedAndUploadedOneAtATime() throws Exception {
        Activity menu = LoginTest.menu("staff01", "abc12345");
        network(false);
        saveOffline(menu, true);
        saveOffline(menu, false);
        network(true);
        click(menu, R.id.ivupdate);
        final Activity pending = next(menu);
        // rows sorts its result, so this comparison does not depend on the list's own order.
        assertEquals(Arrays.asList("张三 13800138000 揽货数据", "赵六 13600136000 派货数据"), rows(pending));
        upload(pending);
        // After each success the screen asks before sending the next record. At this point one row
        // and one saved file remain.
        waitFor(() -> "上传成功，上传下一条？".equals(dialogText()));
        assertEquals(1, rows(pending).size());
        assertEquals(1, saved(menu).size());
        answer(DialogInterface.BUTTON_POSITIVE);
        // After the last record the screen reports that nothing is left, and confirming that
        // closes it.
        waitFor(() -> "没有将要发送的数据".equals(dialogText()));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pending.isFinishing());
        assertTrue(saved(menu).isEmpty());
        assertEquals(ID, StubServer.stored("acceptance").get(0).get("at_mancertcode"));
        // The attempt count "1" is sent with a first-try upload, unlike the "2" in the next test.
        assertEquals("1", StubServer.stored("acceptance").get(0).get("at_time"));
        assertEquals("XR-0815-2231", StubServer.stored("acceptance").get(0).get("at_xray_record"));
        assertEquals("王五", StubServer.stored("delivery").get(0).get("dv_manname"));
        assertEquals("4", StubServer.stored("delivery").get(0).get("dv_number"));
        assertEquals("0", StubServer.stored("delivery").get(0).get("dv_is_arayacak"));
        assertEquals(1, StubServer.stored("delivery").size());
    }

    @Test
    public void aRejectedUploadKeepsItsFileAndCountsTheAttempt() throws Exception {
        Activity menu = LoginTest.menu("staff01", "abc12345");
        network(false);
        saveOffline(menu, true);
        network(true);
        File file = saved(menu).get(0);
        String key = ProcUnit.getFileMD5(file);
        // With expired tokens, the next upload is rejected as a lapsed login.
        StubServer.expireTokens();
        click(menu, R.id.ivupdate);
        Activity pending = next(menu);
        upload(pending);
        waitFor(() -> "上传揽货数据失败登录已过期".equals(dialogText()));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(file.exists());
        // The count is stored under the file's MD5 and reads as "1" when absent. The rejected
        // attempt raised it to "2".
        assertEquals("2", SPUtils.get(pending, key, "1"));
        network(false);
        upload(pending);
        assertEquals("网络未连接", toast());
        // Offline, the upload stops at the network check with a toast, and the count is unchanged.
        assertEquals("2", SPUtils.get(pending, key, "1"));
        network(true);
        // Logging in again supplies a token the server accepts, while the pending screen stays
        // open.
        LoginTest.menu("staff01", "abc12345"); // a fresh token
        upload(pending);
        waitFor(() -> StubServer.stored("acceptance").size() == 1);
        // The stored attempt count reaches the server as at_time.
        assertEquals("2", StubServer.stored("acceptance").get(0).get("at_time"));
        // Waited for separately, because the server may store the record before the app deletes
        // the file.
        waitFor(() -> !file.exists());
    }

    @Test
    public void aRecordThatCannotBeSentIsReportedAndKept() throws Exception {
        Activity menu = LoginTest.menu("staff01", "abc12345");
        network(false);
        saveOffline(menu, false);
        network(true);
        File file = saved(menu).get(0);
        // as deliveries were saved before they kept is_arayacak
        String json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        Files.write(file.toPath(), json.replace("\"is_arayacak\"", "\"arayacak\"").getBytes("UTF-8"));
        click(menu, R.id.ivupdate);
        upload(next(menu));
        // The dialog text is passed as the assertion message, so a failure shows what the screen
        // said.
        assertTrue(dialogText(), dialogText().startsWith("上传数据失败"));
        assertTrue(file.exists());
    }

    /** Fills and sends a pickup with an X-ray code (or a delivery of 4 pieces picked up by another) from the menu while the network is down. */
    static void saveOffline(Activity menu, boolean pickup) throws Exception {
        click(menu, pickup ? R.id.ivpost : R.id.ivdelivery);
        final Activity form = next(menu);
        if (pickup) {
            fillPickup(form, ID);
            city(form);
            type(form, R.id.et_x_machine, "XR-0815-2231");
        } else {
            fillDelivery(form);
            type(form, R.id.et_goods_count, "4");
            click(form, R.id.rb_other_receive);
        }
        send(form, R.id.bt_send);
        // Offline, sending saves the record and finishes the form instead of uploading it.
        waitFor(() -> form.isFinishing());
        assertEquals("保存数据成功，等待上传", toast());
    }

    /** Taps 立即上传 and confirms. */
    static void upload(Activity pending) {
        click(pending, R.id.base_tv_forward);
        assertEquals("确定上传吗？", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The list's rows as "sender phone title", sorted. */
    static List<String> rows(Activity pending) {
        ListView list = (ListView) pending.findViewById(R.id.lv_will_send);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so rows
            // can be read without the list being laid out.
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tv_man_name) + " " + text(row, R.id.tv_man_phone) + " " + text(row, R.id.tv_title));
        }
        Collections.sort(rows);
        return rows;
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
