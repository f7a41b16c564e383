package com.dortelor.logistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortelor.logistics.BluetoothPrinter.PrintMsgEvent;
import com.dortelor.logistics.BluetoothPrinter.PrinterSettingActivity;
import com.dortelor.logistics.Utils.GsonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: pickup registration (PostActivity). */
public class PostTest extends AppTest {
    static final String ID = "110101199003074514";

    @Test
    public void pickupUploadsAndOpensThePrinterScreen() throws Exception {
        final Activity post = open(R.id.ivpost);
        fillPickup(post, ID);
        city(post);
        ((Spinner) post.findViewById(R.id.sp_goods_type)).setSelection(1); // 食品
        send(post, R.id.bt_send);
        waitFor(() -> post.isFinishing());
        assertEquals("上传成功", toast());
        Map<String, String> r = StubServer.stored("acceptance").get(0);
        assertEquals(ID, r.get("at_mancertcode"));
        assertEquals("2", r.get("at_type"));
        assertEquals("610113", r.get("at_destcity"));
        Intent printer = shadowOf(post).getNextStartedActivity();
        assertEquals(PrinterSettingActivity.class.getName(), printer.getComponent().getClassName());
        assertEquals(r.get("at_id"), printer.getStringExtra("or_id"));
    }

    @Test
    public void validationStopsAtTheFirstBadField() throws Exception {
        Activity post = open(R.id.ivpost);
        check(post, "请输入货物名称");
        fillPickup(post, ID);
        type(post, R.id.et_goods_weight, "12.345");
        assertEquals("12.34", text(post, R.id.et_goods_weight));
        check(post, "请选择发往城市");
        assertEquals("1101**********4514", text(post, R.id.et_cert_num)); // masked once focus left
        city(post);
        type(post, R.id.et_entrust_company, "张");
        check(post, "托运人姓名长度过短");
        type(post, R.id.et_entrust_company, "张三");
        cert(post, "110101199003074515");
        check(post, "身份证号码格式有误");
        cert(post, "");
        check(post, "请输入身份证号码");
        ((Spinner) post.findViewById(R.id.sp_cert_type)).setSelection(1); // 13-户口本
        cert(post, "12345678901234");
        check(post, "户口本号码长度必须在15-18位");
        assertTrue(StubServer.stored("acceptance").isEmpty());
    }

    @Test
    public void offlineTheRecordIsSavedAndSendMoreKeepsTheForm() throws Exception {
        Activity post = open(R.id.ivpost);
        network(false);
        fillPickup(post, ID);
        city(post);
        send(post, R.id.bt_send_more);
        assertEquals("保存数据成功，等待上传", toast());
        assertFalse(post.isFinishing());
        List<File> files = saved(post);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName().matches("物流管理 -张三-\\d{13}\\.json"));
        Map<String, Object> record = read(files.get(0));
        assertEquals("true", record.get("ispost"));
        assertEquals(ID, record.get("mancertcode"));
        assertEquals("610113", record.get("destcity"));
        send(post, R.id.bt_send);
        assertTrue(post.isFinishing());
        assertEquals(2, saved(post).size());
        assertTrue(StubServer.stored("acceptance").isEmpty());
    }

    @Test
    public void sendMoreClearsOnlyTheWaybillAndPrintFinishedDoesNotSendAgain() throws Exception {
        Activity post = open(R.id.ivpost);
        fillPickup(post, ID);
        city(post);
        send(post, R.id.bt_send_more);
        waitFor(() -> "打印此订单二维码信息吗？".equals(dialogText()));
        assertEquals(1, StubServer.stored("acceptance").size());
        assertEquals("", text(post, R.id.et_order_num));
        assertEquals("张三", text(post, R.id.et_entrust_company));
        answer(DialogInterface.BUTTON_NEGATIVE);
        EventBus.getDefault().post(new PrintMsgEvent(3, ""));
        assertEquals("打印指令已执行完毕，请查看打印设备", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, StubServer.stored("acceptance").size());
    }

    @Test
    public void phoneLookUpFillsTheShipperFromTheServer() throws Exception {
        Activity menu = LoginTest.menu("staff01", "abc12345");
        click(menu, R.id.ivpost);
        Activity post = next(menu);
        fillPickup(post, ID);
        city(post);
        send(post, R.id.bt_send);
        next(post);
        click(menu, R.id.ivpost);
        final Activity again = next(menu);
        type(again, R.id.et_entrust_num, "13911112222");
        click(again, R.id.iv_tel_search);
        waitFor(() -> "未查询到有效数据".equals(toast()));
        type(again, R.id.et_entrust_num, "13800138000");
        click(again, R.id.iv_tel_search);
        waitFor(() -> "张三".equals(text(again, R.id.et_entrust_company)));
        assertEquals("110***********4514", text(again, R.id.et_cert_num));
        fillPickup(again, null);
        city(again);
        send(again, R.id.bt_send);
        waitFor(() -> StubServer.stored("acceptance").size() == 2);
        assertEquals(ID, StubServer.stored("acceptance").get(1).get("at_mancertcode"));
    }

    static Activity open(int tile) throws Exception {
        Activity menu = LoginTest.menu("staff01", "abc12345");
        click(menu, tile);
        return next(menu);
    }

    /** Types a valid pickup but its city (and the shipper's name and ID unless already filled). */
    static void fillPickup(Activity post, String certNo) {
        type(post, R.id.et_goods_name, "铁锅");
        type(post, R.id.et_order_num, "YD20240501");
        type(post, R.id.et_goods_count, "2");
        type(post, R.id.et_goods_weight, "3.5");
        type(post, R.id.et_entrust_num, "13800138000");
        if (certNo != null) {
            type(post, R.id.et_entrust_company, "张三");
            cert(post, certNo);
        }
        type(post, R.id.et_receiver_company, "李四");
        type(post, R.id.et_receiver_num, "13900139000");
    }

    /** The user taps the number field (which clears it) and types. */
    static void cert(Activity form, String number) {
        form.findViewById(R.id.et_cert_num).requestFocus();
        type(form, R.id.et_cert_num, number);
    }

    /** The city picker answers 雁塔区 (its own test is SelectCityTest). */
    static void city(Activity form) {
        click(form, R.id.btncity);
        Intent picked = new Intent().putExtra("city", "雁塔区").putExtra("cityCode", "610113");
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 99, picked);
    }

    /** Taps the button and confirms "确定发送信息吗？". */
    static void send(Activity form, int button) {
        click(form, button);
        assertEquals("确定发送信息吗？", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static void check(Activity post, String expected) {
        click(post, R.id.bt_send);
        assertEquals(expected, toast());
    }

    static String dialogText() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<File> saved(Activity a) {
        List<File> files = new ArrayList<File>();
        for (File f : a.getFilesDir().listFiles()) {
            if (f.getName().startsWith("物流管理")) files.add(f);
        }
        return files;
    }

    static Map<String, Object> read(File f) throws Exception {
        return GsonUtil.JsonToMap(GsonUtil.getString(new FileInputStream(f)));
    }
}
