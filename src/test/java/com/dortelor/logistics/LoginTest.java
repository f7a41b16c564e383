/*
 * Covers the first-run area choice, login with the remember-password box, the forgot-password flow
 * and the token refresh inside requests, all against StubServer. The helpers read a TextView, read
 * an SPUtils value with "" as the default, wait for a toast, press an alert's positive button, and
 * tap an area row and follow it to the screen it starts. menu logs in and then waits for the
 * update dialog. FileServiceTest calls it too, so a form's confirmation dialog is never hidden by
 * that dialog arriving late.
 */
package com.dortelor.logistics;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.logistics.Activity.BackPswActivity;
import com.dortelor.logistics.Activity.ChooseAreaActivity;
import com.dortelor.logistics.Activity.MainActivity;
import com.dortelor.logistics.Activity.MenuActivity;
import com.dortelor.logistics.Activity.ModiPassActivity;
import com.dortelor.logistics.Activity.SysConfigActivity;
import com.dortelor.logistics.Utils.ExpressApp;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: area choice, login, forgot password; and QBHttp's token refresh. */
public class LoginTest extends AppTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads through the application context, so values stored by any screen are visible here.
     */
    static Object sp(String key) {
        return SPUtils.get(RuntimeEnvironment.getApplication(), key, "");
    }

    static void waitToast(final String text) throws Exception {
        waitFor(() -> text.equals(toast()));
    }

    /**
     * Logs in and waits for the menu's update dialog (the update server offers 1.1): arriving later, it
     * would cover a form's confirmation, and the test's tap would dismiss it instead.
     */
    static Activity menu(String account, String password) throws Exception {
        // The dialog already on record is kept so that an older dialog is not taken for the
        // menu's.
        final Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        final Activity menu = login(account, password);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return menu;
    }

    static void ok() {
        // Idling the main looper runs the click's handlers before the caller goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity pickArea(Activity choose, int position) throws Exception {
        ListView list = (ListView) choose.findViewById(R.id.lv_area);
        // The position serves as both position and id, with no row view, which reaches the list's
        // item listener as a tap would.
        list.performItemClick(null, position, position);
        return next(choose);
    }

    @Test
    public void choosesTheAreaOnFirstRunThenStartsAtLogin() throws Exception {
        Activity choose = start(ChooseAreaActivity.class);
        ListView list = (ListView) choose.findViewById(R.id.lv_area);
        // Position 2 is picked below, so its label is checked first.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("新疆", list.getAdapter().getItem(2));
        Activity login = pickArea(choose, 2);
        assertTrue(login instanceof MainActivity);
        // The choice lands in three places: SPUtils "area", the ExpressApp.area field and the URLs
        // that HttpUrlUtils builds.
        assertEquals("xinjiang", sp("area"));
        assertEquals("xinjiang", ExpressApp.area);
        assertTrue(HttpUrlUtils.getHttpUrl().getLoginUrl().startsWith("http://logistics-c.example:9050/"));
        assertEquals("新疆", text(login, R.id.tv_choose_city));
        assertEquals("新疆维吾尔自治区物流及寄递行业服务管理平台", text(login, R.id.tv_app_name));
        assertEquals(View.GONE, login.findViewById(R.id.ivlogo).getVisibility());
        // a later start goes straight to login
        Activity again = start(ChooseAreaActivity.class);
        // With an area already stored, the chooser finishes at once and starts login.
        assertTrue(again.isFinishing());
        assertTrue(next(again) instanceof MainActivity);
        // the city on the login screen opens the list again
        click(login, R.id.tv_choose_city);
        Activity choose2 = next(login);
        // Opened from the login screen, the chooser stays up instead of skipping ahead.
        assertFalse(choose2.isFinishing());
        Activity login2 = pickArea(choose2, 1);
        assertEquals("铜川", text(login2, R.id.tv_choose_city));
        assertEquals(View.VISIBLE, login2.findViewById(R.id.ivlogo).getVisibility());
        assertEquals("tongchuan", ExpressApp.area);
        // The default true passed here would come back only if the key were missing, so false
        // shows it was written.
        assertEquals(false, SPUtils.get(login2, "secondChooseArea", true));
    }

    @Test
    public void logsInAndRemembersThePassword() throws Exception {
        Activity login = start(MainActivity.class);
        type(login, R.id.et_user_account, "staff01");
        type(login, R.id.et_user_psw, "abc12345");
        ((CheckBox) login.findViewById(R.id.cb_remember_psw)).setChecked(true);
        click(login, R.id.loginbtn);
        assertTrue(next(login) instanceof MenuActivity);
        assertEquals("登录成功", toast());
        // The staff id, store name and a non-empty token from the login answer are kept in
        // SPUtils.
        assertEquals("1", sp("staff_id"));
        assertEquals("西安雁塔门店", sp("st_name"));
        assertFalse(sp("access_token").toString().isEmpty());
        // A new login screen refills both fields and the box from what was remembered.
        Activity again = start(MainActivity.class);
        assertEquals("staff01", text(again, R.id.et_user_account));
        assertEquals("abc12345", text(again, R.id.et_user_psw));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_remember_psw)).isChecked());
        // unticked: nothing is filled in next time
        ((CheckBox) again.findViewById(R.id.cb_remember_psw)).setChecked(false);
        click(again, R.id.loginbtn);
        next(again);
        // Logging in once with the box cleared erases the stored password.
        assertEquals("", text(start(MainActivity.class), R.id.et_user_psw));
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndNoNetwork() throws Exception {
        Activity login = start(MainActivity.class);
        // Empty fields are caught before any request, account first, so the toast is there right
        // after the click.
        click(login, R.id.loginbtn);
        assertEquals("请输入账号", toast());
        type(login, R.id.et_user_account, "staff01");
        click(login, R.id.loginbtn);
        assertEquals("请输入密码", toast());
        type(login, R.id.et_user_psw, "wrong123");
        click(login, R.id.loginbtn);
        // A wrong password needs the server's answer and so a wait. The screen stays, and no next
        // screen is queued.
        waitToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        network(false);
        click(login, R.id.loginbtn);
        // With no active network, the refusal happens before any request, so the toast is
        // immediate.
        assertEquals(login.getString(R.string.network_not_alive), toast());
    }

    @Test
    public void resetsAForgottenPasswordWithTheSmsCode() throws Exception {
        Activity login = start(MainActivity.class);
        click(login, R.id.tv_forgetPsw);
        Activity back = next(login);
        assertTrue(back instanceof BackPswActivity);
        type(back, R.id.et_phone, "13800000001");
        click(back, R.id.bt_get_code);
        waitToast("验证码已发送");
        // StubServer gives back the code it issued for that phone, and the test types it as a user
        // would.
        type(back, R.id.et_code, StubServer.smsCode("13800000001"));
        type(back, R.id.et_new_psw, "newpass9");
        type(back, R.id.et_confirm_psw, "newpass9");
        click(back, R.id.bt_reset);
        waitFor(back::isFinishing);
        assertEquals("密码重置成功", toast());
        // The new password works on a later login.
        assertTrue(login("staff01", "newpass9") instanceof MenuActivity);
    }

    @Test
    public void forgotPasswordRules() throws Exception {
        Activity back = start(BackPswActivity.class);
        // Seven digits is refused before any request is made.
        type(back, R.id.et_phone, "1380000");
        click(back, R.id.bt_get_code);
        assertEquals("请输入正确的手机号", toast());
        type(back, R.id.et_phone, "13900000000");
        click(back, R.id.bt_get_code);
        waitToast("该手机号未注册");
        type(back, R.id.et_phone, "13800000001");
        // Reset checks run in a fixed order: code, new password, its minimum of 6 characters
        // (12345 fails, 123456 passes), confirmation, then equality. Each click fixes one field.
        click(back, R.id.bt_reset);
        assertEquals("请输入验证码", toast());
        type(back, R.id.et_code, "000000");
        click(back, R.id.bt_reset);
        assertEquals("请输入新密码！", toast());
        type(back, R.id.et_new_psw, "12345");
        click(back, R.id.bt_reset);
        assertEquals("新密码长度过短", toast());
        type(back, R.id.et_new_psw, "123456");
        click(back, R.id.bt_reset);
        assertEquals("请输入确认密码！", toast());
        type(back, R.id.et_confirm_psw, "123457");
        click(back, R.id.bt_reset);
        assertEquals("两次输入的密码不同，请重新输入！", toast());
        type(back, R.id.et_confirm_psw, "123456");
        click(back, R.id.bt_reset); // no code was sent
        // With every local check passed, the server judges the code and refuses it.
        waitToast("验证码错误");
        assertFalse(back.isFinishing());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestRepeatedOnce() throws Exception {
        // menu, not login, so the update dialog is already up before this test's taps.
        Activity menu = menu("staff01", "abc12345");
        click(menu, R.id.ivuser);
        Activity user = next(menu);
        assertTrue(user instanceof SysConfigActivity);
        String old = sp("access_token").toString();
        // Only the access tokens expire, so the refresh token still works, the feedback goes
        // through after one refresh, and the stored token changes.
        StubServer.expireTokens();
        type(user, R.id.et_advise, "扫码很快");
        click(user, R.id.bt_advise);
        waitToast("提交成功，感谢您的反馈");
        // Exactly one feedback is stored, because the rejected first attempt stored nothing and
        // the repeat stored once.
        assertEquals(1, StubServer.stored("feedback").size());
        assertFalse(old.equals(sp("access_token")));
        // once the refresh token is gone too, the request fails with the reason; off the network likewise
        StubServer.reset();
        click(menu, R.id.ivwill);
        Activity modi = next(menu);
        assertTrue(modi instanceof ModiPassActivity);
        type(modi, R.id.editText1, "abc12345");
        type(modi, R.id.editText2, "abc99999");
        type(modi, R.id.editText3, "abc99999");
        click(modi, R.id.buttonok);
        // buttonok opens a confirmation, and its positive button sends the request.
        ok();
        waitToast("登录已过期，请重新登录");
        // Only the server goes down while the device still reports a network, so the request fails
        // with a network error rather than the offline message.
        StubServer.down(true);
        click(modi, R.id.buttonok);
        ok();
        waitToast("网络访问异常，请稍后再试");
        // Neither failure closes the password screen.
        assertFalse(modi.isFinishing());
    }
}
