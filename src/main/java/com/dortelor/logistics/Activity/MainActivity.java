/*
 * Runs the login screen. initViews tints the status bar on API 21 and later and binds the widgets.
 * initData sets the branding from the stored "area", refills remembered credentials and calls
 * checkPer(8); once the permissions pass, requestPerPass copies a recognition data file to
 * external storage. Tapping the login image posts user and pwd. On a success state, the session
 * data from the reply and the remember-password choice are saved through SPUtils, and MenuActivity
 * replaces this screen. The city label opens ChooseAreaActivity, and the forgot-password label
 * opens BackPswActivity.
 */
package com.dortelor.logistics.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.GsonUtil;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.Views.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

public class MainActivity extends BaseActivity1 {
    /**
     * The activity itself, used as Context and as the single click listener for the three tappable
     * views.
     */
    private MainActivity instance;
    private ImageView ivLogo;//登录后LOGO
    private TextView tvChooseCity;//选择地区
    private EditText etUserAccount, etPassWord;//账号密码
    private CheckBox cbRememberPsw;//记住密码
    private TextView tvForgetPsw;
    private ImageView btLogin;
    /**
     * Loaded from storage in initData, then overwritten with the typed text in login; the response
     * callback reads these fields when the reply arrives.
     */
    private String userAccount, userPsw;//记住密码
    private TextView tvCompany;
    private TextView tv_app_name;//APP名称
    private TextView tv_app_name1;
    /**
     * Shown just before the login post and dismissed in both callbacks.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void initTitleBar() {
        setTitleBarVisible(View.GONE);
    }

    @Override
    public void initViews() throws Exception {
        // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so that
        // setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_title_main));
        }
        setContentView(R.layout.activity_main);
        instance = MainActivity.this;
        // Created only after instance is set, since the dialog needs a Context.
        loadingDialog = new LoadingDialog(instance);
        etUserAccount = (EditText) findViewById(R.id.et_user_account);
        etPassWord = (EditText) findViewById(R.id.et_user_psw);
        btLogin = (ImageView) findViewById(R.id.loginbtn);
        tvForgetPsw = (TextView) findViewById(R.id.tv_forgetPsw);
        ivLogo = (ImageView) findViewById(R.id.ivlogo);
        tvCompany = (TextView) findViewById(R.id.tvcompany);
        tvChooseCity = (TextView) findViewById(R.id.tv_choose_city);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_app_name1 = (TextView) findViewById(R.id.tv_app_name1);
        cbRememberPsw = (CheckBox) findViewById(R.id.cb_remember_psw);
    }

    @Override
    public void initData() throws Exception {
        // Stays empty, so each footer starts with "V" plus the version; a versionName of "2.0"
        // gives "V2.0" and then the region lines.
        String eduStr = "";
        // The default is "xian", and any value other than the three checked below falls to the
        // last branch, so "xian" and unknown values get the same branding.
        String area = SPUtils.get(instance, "area", "xian").toString();
        if (area.equals("tongchuan")) {
            // Only the tongchuan branch shows the logo.
            ivLogo.setVisibility(View.VISIBLE);
            tvChooseCity.setText("铜川");
            tvCompany.setText(eduStr + "V" + getVersionName()
                    + "\n陕西省公安厅 铜川市公安局\n示例公司@2017版权所有");
        } else if (area.equals("xinjiang")) {
            ivLogo.setVisibility(View.GONE);
            tvChooseCity.setText("新疆");
            // Only the xinjiang branch replaces the app name and clears the second title line; the
            // other branches keep the layout text.
            tv_app_name.setText("新疆维吾尔自治区物流及寄递行业服务管理平台");
            tv_app_name1.setText("");
            tvCompany.setText(eduStr + "V" + getVersionName()
                    + "\n新疆维吾尔自治区物流及寄递" +
                    "\n行业安全管理工作领导小组");
        } else if (area.equals("quanguo")) {
            ivLogo.setVisibility(View.GONE);
            tvChooseCity.setText("全国");
            tvCompany.setText(eduStr + "V" + getVersionName()
                    + "\n       \n示例公司@2017版权所有");
        } else {
            ivLogo.setVisibility(View.GONE);
            tvChooseCity.setText("陕西");
            tvCompany.setText(eduStr + "V" + getVersionName()
                    + "\n陕西省公安厅\n示例公司@2017版权所有");
        }

        // These are read under "userName" and "userPsw", the keys that a successful login writes
        // at its end.
        userAccount = (String) SPUtils.get(instance, "userName", "");
        userPsw = (String) SPUtils.get(instance, "userPsw", "");
        boolean rememberPsw = (boolean) SPUtils.get(instance, "rememberPsw", false);
        // The saved account and password are filled in only when remember-password was checked at
        // the last successful login.
        if (rememberPsw) {
            cbRememberPsw.setChecked(true);
            if (userAccount != null && !userAccount.isEmpty()) {
                etUserAccount.setText(userAccount);
            }
            if (userPsw != null && !userPsw.isEmpty()) {
                etPassWord.setText(userPsw);
            }
        }
        checkPer(8);
    }

    /**
     * Returns an empty string if the package lookup throws, because the exception is swallowed.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    // 权限通过后将识别数据文件复制到外部存储
    @Override
    protected void requestPerPass(int requestCode) {
        // The file number.traineddata is copied into the logistics/tessdata folder under the
        // external storage root.
        ProcUnit.copyDBToSD(MainActivity.this, Environment.getExternalStorageDirectory().getAbsolutePath() + "/logistics/tessdata", "number.traineddata");
    }

    @Override
    public void addListener() throws Exception {
        // All three views share this activity as listener, and onClick dispatches on the view id.
        btLogin.setOnClickListener(instance);
        tvChooseCity.setOnClickListener(instance);
        tvForgetPsw.setOnClickListener(instance);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginbtn:
                login();
                break;
            case R.id.tv_choose_city:
                // Stores secondChooseArea as true before opening the chooser; this screen is not
                // finished and stays beneath it.
                SPUtils.put(instance, "secondChooseArea", true);
                startActivity(new Intent(instance, ChooseAreaActivity.class));
                break;
            case R.id.tv_forgetPsw:
                startActivity(new Intent(instance, BackPswActivity.class));
                break;
        }
    }

    /**
     * Checks run in order: network, empty account, empty password. Only the first failure shows a
     * toast, and no request is sent.
     */
    private void login() {
        if (!checkNetwork()) {
            showToast(getResources().getString(R.string.network_not_alive));
        } else {
            userAccount = etUserAccount.getText().toString();
            userPsw = etPassWord.getText().toString();
            if (userAccount == null || userAccount.equals("")) {
                showToast("请输入账号");
            } else {
                if (userPsw == null || userPsw.equals("")) {
                    showToast("请输入密码");
                } else {
                    // The dialog stays up until one of the two callbacks dismisses it.
                    loadingDialog.show("正在登陆");
                    OkHttpUtils
                            .post()
                            .url(HttpUrlUtils.getHttpUrl().getLoginUrl())
                            .addParams("user", userAccount)
                            .addParams("pwd", userPsw)
                            .build()
                            .connTimeOut(10000L)
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    // Network failures dismiss the dialog and show a generic
                                    // toast.
                                    loadingDialog.dismiss();
                                    e.printStackTrace();
                                    showToast("网络访问异常");
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    try {
                                        // If parsing throws, the dismiss on the next line is
                                        // skipped and control jumps to the catch below.
                                        Map<String, Object> map = GsonUtil.JsonToMap(s);
                                        loadingDialog.dismiss();
                                        if (map.get("state").toString().equals(Globals.httpSuccessState)) {
                                            // Both token timestamps are set to the same current
                                            // milliseconds, so both ages start at zero from this
                                            // login.
                                            SPUtils.put(instance, "userAccount", userAccount);
                                            // A missing staff_id makes toString throw, which sends
                                            // the reply to the catch and skips the remaining
                                            // writes.
                                            SPUtils.put(instance, "staff_id", map.get("staff_id").toString());
                                            SPUtils.put(instance, "access_token", map.get("access_token"));
                                            SPUtils.put(instance, "tokenTime", System.currentTimeMillis());
                                            SPUtils.put(instance, "refreshTokenTime", System.currentTimeMillis());
                                            SPUtils.put(instance, "refresh_token", map.get("refresh_token"));
                                            SPUtils.put(instance, "staff_mp", map.get("staff_mp"));
                                            SPUtils.put(instance, "staff_headpic", map.get("staff_headpic"));
                                            SPUtils.put(instance, "staff_realname", map.get("staff_realname"));
                                            // Optional fields are written only when present;
                                            // otherwise any value stored by an earlier login is
                                            // left as it is.
                                            if (map.get("st_name") != null)
                                                SPUtils.put(instance, "st_name", map.get("st_name"));
                                            if (map.get("ep_name") != null)
                                                SPUtils.put(instance, "ep_name", map.get("ep_name"));
                                            if (map.get("com_name") != null)
                                                SPUtils.put(instance, "com_name", map.get("com_name"));
                                            SPUtils.put(instance, "staff_logincount", map.get("staff_logincount"));
                                            showToast("登录成功");

                                            // 判断记住密码多选框的状态
                                            if (cbRememberPsw.isChecked()) {
                                                SPUtils.put(instance, "rememberPsw", true);
                                                SPUtils.put(instance, "userPsw", userPsw);
                                            }else {
                                                SPUtils.put(instance, "rememberPsw", false);
                                                SPUtils.put(instance, "userPsw", "");
                                            }

                                            //记住用户名、
                                            SPUtils.put(instance, "userName", userAccount);

                                            // The login screen finishes before MenuActivity
                                            // starts, so going back from the menu does not return
                                            // here.
                                            finish();
                                            startActivity(new Intent(instance, MenuActivity.class));
                                        } else {
                                            // A non-success reply shows the server's "mess" text,
                                            // and the user stays on this screen.
                                            showToast(map.get("mess").toString());
                                        }
                                    } catch (Exception e) {
                                        // Any failure while handling the reply, such as invalid
                                        // JSON or a missing required key, ends here with a generic
                                        // toast.
                                        showToast("访问异常，请稍后再试");
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        }
    }

}
