/*
 * Robolectric tests of the menu, change-password, user-centre and settings screens, built on
 * AppTest's helpers and on the menu, ok, sp, text and waitToast helpers from LoginTest. Each test
 * logs in, drives screens by clicking view ids, and checks toasts, the next started or stopped
 * activity and service, and what StubServer recorded. The upload helper posts records through the
 * app's own QBHttp client so the dashboard has something to count. Server state is shared only
 * within a test, because AppTest's set-up resets StubServer before each one.
 */
package com.dortelor.logistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortelor.logistics.Activity.DeliverActivity;
import com.dortelor.logistics.Activity.MainActivity;
import com.dortelor.logistics.Activity.MenuActivity;
import com.dortelor.logistics.Activity.ModiPassActivity;
import com.dortelor.logistics.Activity.PostActivity;
import com.dortelor.logistics.Activity.ReportActivity;
import com.dortelor.logistics.Activity.SendActivity0329;
import com.dortelor.logistics.Activity.SettingActivity;
import com.dortelor.logistics.Activity.SettingAreaActivity;
import com.dortelor.logistics.Activity.SpendingActivity;
import com.dortelor.logistics.Activity.SysConfigActivity;
import com.dortelor.logistics.Activity.WillSendActivity;
import com.dortelor.logistics.BluetoothPrinter.BondBtActivity;
import com.dortelor.logistics.Service.FileService;
import com.dortelor.logistics.Utils.ExpressApp;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static com.dortelor.logistics.LoginTest.menu;
import static com.dortelor.logistics.LoginTest.ok;
import static com.dortelor.logistics.LoginTest.sp;
import static com.dortelor.logistics.LoginTest.text;
import static com.dortelor.logistics.LoginTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 20, 22, 23: the menu, change password, the user centre, settings. */
public class MenuTest extends AppTest {

    // a record as the app uploads it, made long ago as `days` days before now
    private static void upload(Activity a, String url, int days) throws Exception {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("billcode", "YD" + days);
        // createtime is in Unix seconds, moved back by whole days: days = 12 subtracts 12 × 86400
        // = 1,036,800 seconds, which stays well inside int range.
        p.put("createtime", String.valueOf(System.currentTimeMillis() / 1000 - days * 24 * 3600));
        final boolean[] done = new boolean[1];
        // The access_token value read through sp goes in the query string, so the post is made as
        // the logged-in staff.
        QBHttp.post(a, url + "?access_token=" + sp("access_token"), p, new QBCallback() {
            public void doWork(Map<?, ?> map) { done[0] = true; }
            // Callbacks run on the main looper, which waitFor idles on the test thread, so a fail
            // here ends this test rather than being lost.
            public void doError(Exception e, Map<?, ?> map) { fail(e.toString()); }
            public void reDoWork() { }
        });
        // Blocks for up to the 15 seconds allowed by waitFor until doWork has run, so later
        // uploads and the menu refresh see this record.
        waitFor(() -> done[0]);
    }

    @Test
    public void menuShowsTheStaffAndTheDashboardCounts() throws Exception {
        Activity menu = menu("staff01", "abc12345");
        // The latest alert dialog is the one the menu opened on login, and its tv_updateinfo text
        // must hold the release note.
        View update = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_updateinfo);
        assertTrue(((TextView) update).getText().toString().contains("修复已知问题"));
        assertEquals("张三", text(menu, R.id.tvusername));
        assertEquals("西安雁塔门店", text(menu, R.id.tv_user_company));
        // getNextStartedService pops the queue, so this is the first service the login started:
        // FileService, with iswork true.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("iswork", false));
        HttpUrlUtils urls = HttpUrlUtils.getHttpUrl();
        // Five records feed the counts: three acceptance records (two today, one a day old) and
        // two receiver records (today and twelve days old).
        upload(menu, urls.getAcceptance(), 0);
        upload(menu, urls.getAcceptance(), 0);
        upload(menu, urls.getAcceptance(), 1);
        upload(menu, urls.getReceiver(), 0);
        upload(menu, urls.getReceiver(), 12);
        // A fresh menu fetches its counts again; waitFor on tv4 is needed because they arrive
        // through a network callback, after which the other counters are read directly.
        final Activity again = start(MenuActivity.class);
        waitFor(() -> text(again, R.id.tv4).equals("3"));
        assertEquals("2", text(again, R.id.tv));
        assertEquals("1", text(again, R.id.tv2));
        assertEquals("1", text(again, R.id.tv5));
        assertEquals("0", text(again, R.id.tv6));
        assertEquals("1", text(again, R.id.tv7));
    }

    @Test
    @SuppressWarnings("removal")
    public void menuTilesExitDialogAndBackTwice() throws Exception {
        Activity menu = menu("staff01", "abc12345");
        // tiles and screens are matched by index, so both arrays must keep the same length and
        // order; the id names do not follow the screens, e.g. ivwill opens ModiPassActivity.
        int[] tiles = {R.id.ivpost, R.id.ivdelivery, R.id.ivarrive, R.id.ivright, R.id.ivpass,
                R.id.ivupdate, R.id.ivsend, R.id.ivwill, R.id.ivset, R.id.ivuser};
        Class<?>[] screens = {PostActivity.class, DeliverActivity.class, ReportActivity.class, CaptureActivity.class,
                SpendingActivity.class, WillSendActivity.class, SendActivity0329.class, ModiPassActivity.class,
                SettingActivity.class, SysConfigActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(menu, tiles[i]);
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // one started by its own tile.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // back: the first press only warns, and the warning lapses after two seconds
        menu.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        // Three seconds of looper time is more than the two-second window, so the next press warns
        // again instead of quitting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        // This manager permits everything except System.exit, which becomes a SecurityException
        // carrying the status, so the quit is observed without ending the test JVM.
        SecurityManager none = new SecurityManager() {
            public void checkPermission(Permission perm) { }
            public void checkPermission(Permission perm, Object context) { }
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        };
        System.setSecurityManager(none);
        try {
            menu.onBackPressed();
            fail("the second press quits");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests under the custom
            // manager.
            System.setSecurityManager(null);
        }
        // isFinishing is true here, so finish ran before the exit call was stopped.
        assertTrue(menu.isFinishing());
        // the exit tile asks, then stops the upload service and closes
        Activity menu2 = menu("staff01", "abc12345");
        click(menu2, R.id.ivclose);
        ok();
        assertTrue(menu2.isFinishing());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(FileService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void firstLoginWithTheInitialPasswordLeadsToAChangeThatThenLogsIn() throws Exception {
        Activity login = start(MainActivity.class);
        type(login, R.id.et_user_account, "staff02");
        type(login, R.id.et_user_psw, "123456");
        ((CheckBox) login.findViewById(R.id.cb_remember_psw)).setChecked(true);
        click(login, R.id.loginbtn);
        Activity menu = next(login);
        // Logging in with 123456 gives this toast, and the menu then starts ModiPassActivity,
        // which next picks up.
        assertEquals("初次登录，请尽快修改初始密码", toast());
        Activity modi = next(menu);
        assertTrue(modi instanceof ModiPassActivity);
        type(modi, R.id.editText1, "123456");
        type(modi, R.id.editText2, "abc23456");
        type(modi, R.id.editText3, "abc23456");
        click(modi, R.id.buttonok);
        ok();
        waitFor(modi::isFinishing);
        assertEquals("修改成功", toast());
        // The new password must now log in, and the menu it opens starts no other screen, so the
        // change-password hint is gone.
        Activity menu2 = AppTest.login("staff02", "abc23456");
        assertTrue(menu2 instanceof MenuActivity);
        assertNull("no hint after the first login", shadowOf(menu2).getNextStartedActivity());
    }

    @Test
    public void changePasswordRules() throws Exception {
        Activity menu = menu("staff01", "abc12345");
        click(menu, R.id.ivwill);
        Activity modi = next(menu);
        // Each row is old, new and confirm text plus the expected toast, and the first rule broken
        // wins: five characters are too short for either password, while six are accepted for the
        // new one.
        String[][] cases = {{"", "", "", "请输入旧密码！"}, {"abc12", "", "", "原用密码长度过短"},
                {"abc12345", "", "", "请输入新密码！"}, {"abc12345", "12345", "", "新密码长度过短"},
                {"abc12345", "123456", "", "请输入确认密码！"}, {"abc12345", "123456", "123457", "两次输入的密码不同，请重新输入！"}};
        for (String[] c : cases) {
            // All three fields are typed for each row, because text left from the previous row
            // would otherwise change which rule fires.
            type(modi, R.id.editText1, c[0]);
            type(modi, R.id.editText2, c[1]);
            type(modi, R.id.editText3, c[2]);
            click(modi, R.id.buttonok);
            assertEquals(c[3], toast());
        }
        // editText2 still holds 123456 from the last row, so only a wrong old password is left for
        // the server to reject after the confirm dialog.
        type(modi, R.id.editText1, "abc00000");
        type(modi, R.id.editText3, "123456");
        click(modi, R.id.buttonok);
        ok();
        waitToast("原密码错误");
        assertFalse(modi.isFinishing());
    }

    @Test
    public void userCentreShowsAndEditsTheProfileFilesRealNameAndFeedback() throws Exception {
        Activity menu = menu("staff01", "abc12345");
        click(menu, R.id.ivuser);
        final Activity user = next(menu);
        // The profile comes from the server, so the screen is read only once the real-name state
        // has arrived.
        waitFor(() -> text(user, R.id.tv_real_state).equals("实名认证：未认证"));
        assertEquals("账号：staff01", text(user, R.id.tv_account));
        assertEquals("张三", text(user, R.id.et_realname));
        assertEquals("13800000001", text(user, R.id.et_phone));
        assertEquals("网点：西安雁塔门店", text(user, R.id.tv_store));
        assertEquals("公司：示例物流有限公司", text(user, R.id.tv_company));
        type(user, R.id.et_realname, "张三丰");
        type(user, R.id.et_phone, "13900000009");
        click(user, R.id.bt_save_info);
        waitToast("保存成功");
        // The first stored staff record shows that both edited fields reached the server.
        assertEquals("张三丰", StubServer.stored("staff").get(0).get("staff_realname"));
        assertEquals("13900000009", StubServer.stored("staff").get(0).get("staff_mp"));
        type(user, R.id.et_cert_no, "11010519491231002x");
        click(user, R.id.bt_real_apply);
        waitToast("已提交实名认证申请");
        waitFor(() -> text(user, R.id.tv_real_state).equals("实名认证：审核中"));
        assertEquals(View.GONE, user.findViewById(R.id.ll_real_apply).getVisibility());
        // A lowercase x is typed and the stored value ends in X, so the number is upper-cased
        // before it is sent.
        assertEquals("11010519491231002X", StubServer.stored("realyapply").get(0).get("staff_idcard"));
        type(user, R.id.et_advise, "扫码很快");
        click(user, R.id.bt_advise);
        waitToast("提交成功，感谢您的反馈");
        assertEquals("扫码很快", StubServer.stored("feedback").get(0).get("content"));
        // After the feedback is submitted, the input is cleared.
        assertEquals("", text(user, R.id.et_advise));
    }

    @Test
    public void userCentreFallsBackToTheLoginDataAndChecksItsFields() throws Exception {
        Activity menu = menu("staff01", "abc12345");
        StubServer.reset(); // the server forgets the session: the profile cannot be fetched
        click(menu, R.id.ivuser);
        Activity user = next(menu);
        // With no profile from the server, the fields still show the values from login.
        assertEquals("张三", text(user, R.id.et_realname));
        assertEquals("网点：西安雁塔门店", text(user, R.id.tv_store));
        assertEquals("公司：示例物流有限公司", text(user, R.id.tv_company));
        type(user, R.id.et_realname, "");
        click(user, R.id.bt_save_info);
        assertEquals("请输入姓名", toast());
        type(user, R.id.et_realname, "张三");
        type(user, R.id.et_phone, "139");
        click(user, R.id.bt_save_info);
        assertEquals("请输入正确的手机号", toast());
        // This number differs from the accepted one only in its last character, and it is refused
        // before anything is sent.
        type(user, R.id.et_cert_no, "110105194912310021");
        click(user, R.id.bt_real_apply);
        assertEquals("请输入正确的身份证号", toast());
        click(user, R.id.bt_advise);
        assertEquals("请输入反馈内容", toast());
    }

    @Test
    public void settingsOpenTheirScreensAndChangeTheArea() throws Exception {
        Activity menu = menu("staff01", "abc12345");
        click(menu, R.id.ivset);
        Activity settings = next(menu);
        // Only the end of the version label is checked.
        assertTrue(text(settings, R.id.tv_versionname).endsWith("V1.0"));
        click(settings, R.id.ll_reset_psw);
        assertEquals(ModiPassActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.ll_bluetooth);
        assertEquals(BondBtActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.ll_select_area);
        Activity area = next(settings);
        assertTrue(area instanceof SettingAreaActivity);
        assertFalse(area.isFinishing());
        // pickArea chooses the third entry (index 2) and returns the login screen it leads to.
        Activity login = LoginTest.pickArea(area, 2);
        assertTrue(login instanceof MainActivity);
        assertEquals("新疆", text(login, R.id.tv_choose_city));
        assertEquals("xinjiang", ExpressApp.area);
        // After the area switch, the same account still logs in and reaches the menu.
        assertTrue(AppTest.login("staff01", "abc12345") instanceof MenuActivity);
    }
}
