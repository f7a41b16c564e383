/*
 * Profile screen that shows account details and lets the user edit name and phone, apply for
 * real-name verification and send feedback. initData first fills the fields from values saved in
 * shared preferences. It then refreshes those fields and the verification status from the server
 * through QuietCallback, which ignores failures. Edits go through post, which checks the network
 * and appends the token before calling QBHttp. The account, store and company fields keep the last
 * shown values, so a refresh can fall back to them when the server leaves a field out.
 */
package com.dortelor.logistics.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心：个人信息、修改信息、实名认证、意见反馈
 */
public class SysConfigActivity extends BaseActivity1 {
    private SysConfigActivity instance;
    private TextView tvAccount, tvStore, tvCompany, tvRealState;
    private EditText etRealName, etPhone, etCertNo, etAdvise;
    private Button btSaveInfo, btRealApply, btAdvise;
    private LinearLayout llRealApply;
    /**
     * The last shown values, kept so that getUserInfo can reuse them as defaults for missing
     * fields.
     */
    private String account = "", store = "", company = "";

    @Override
    public void initTitleBar() {
        setTitle("个人中心");
        showBackwardView(true);
    }

    @Override
    public void initViews() throws Exception {
        setContentView(R.layout.activity_sys_config);
        instance = this;
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvStore = (TextView) findViewById(R.id.tv_store);
        tvCompany = (TextView) findViewById(R.id.tv_company);
        tvRealState = (TextView) findViewById(R.id.tv_real_state);
        etRealName = (EditText) findViewById(R.id.et_realname);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCertNo = (EditText) findViewById(R.id.et_cert_no);
        etAdvise = (EditText) findViewById(R.id.et_advise);
        btSaveInfo = (Button) findViewById(R.id.bt_save_info);
        btRealApply = (Button) findViewById(R.id.bt_real_apply);
        btAdvise = (Button) findViewById(R.id.bt_advise);
        llRealApply = (LinearLayout) findViewById(R.id.ll_real_apply);
    }

    @Override
    public void initData() throws Exception {
        // 先显示登录时保存的信息，再向服务器取最新的
        String company = SPUtils.get(instance, "com_name", "").toString();
        // Falls back to ep_name when no com_name has been saved.
        if (company.equals("")) {
            company = SPUtils.get(instance, "ep_name", "").toString();
        }
        showInfo(SPUtils.get(instance, "userAccount", "").toString(),
                SPUtils.get(instance, "staff_realname", "").toString(),
                SPUtils.get(instance, "staff_mp", "").toString(),
                SPUtils.get(instance, "st_name", "").toString(), company);
        // Both refreshes return silently when offline, leaving the saved values on screen.
        getUserInfo();
        getRealNameInfo();
    }

    @Override
    public void addListener() throws Exception {
        btSaveInfo.setOnClickListener(instance);
        btRealApply.setOnClickListener(instance);
        btAdvise.setOnClickListener(instance);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save_info:
                saveInfo();
                break;
            case R.id.bt_real_apply:
                applyRealName();
                break;
            case R.id.bt_advise:
                uploadAdvise();
                break;
        }
    }

    /**
     * Stores account, store and company for later fallbacks. Name and phone live only in the edit
     * fields, which is why getUserInfo reads its defaults for them from there.
     */
    private void showInfo(String account, String name, String phone, String store, String company) {
        this.account = account;
        this.store = store;
        this.company = company;
        tvAccount.setText("账号：" + account);
        etRealName.setText(name);
        etPhone.setText(phone);
        tvStore.setText("网点：" + store);
        tvCompany.setText("公司：" + company);
    }

    // 后台刷新：失败和网络异常都不提示
    private abstract class QuietCallback extends StateCallback {
        /**
         * Replaces the whole of doWork, so a rejected state is dropped without a toast. No dialog
         * is involved, because subclasses use the no-argument constructor.
         */
        @Override
        public void doWork(Map<?, ?> map) {
            if (success(map)) {
                onSuccess(map);
            }
        }

        @Override
        public void doError(Exception e, Map<?, ?> map) {
        }
    }

    // 联网时带token提交，否则提示
    private void post(String url, Map<String, Object> params, StateCallback callback) {
        if (!checkNetwork()) {
            showToast(getResources().getString(R.string.network_not_alive));
            return;
        }
        // The token starts with ?, so url must not already contain a query string.
        QBHttp.post(instance, url + token(), params, callback);
    }

    /**
     * Treats a missing key and an empty value alike; for example, an empty staff_mp with def "x"
     * returns "x".
     */
    private static String value(Map<?, ?> map, String key, String def) {
        Object o = map.get(key);
        return o == null || o.toString().equals("") ? def : o.toString();
    }

    private void getUserInfo() {
        if (!checkNetwork()) {
            return;
        }
        QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getUserInfo() + token(), null, new QuietCallback() {
            @Override
            public void onSuccess(Map<?, ?> map) {
                // Each field keeps what is on screen when the server leaves it missing or empty.
                // The company tries com_name, then ep_name, then the current value.
                showInfo(value(map, "staff_account", account),
                        value(map, "staff_realname", etRealName.getText().toString()),
                        value(map, "staff_mp", etPhone.getText().toString()),
                        value(map, "st_name", store),
                        value(map, "com_name", value(map, "ep_name", company)));
            }
        });
    }

    private void saveInfo() {
        // Final so the callback saves exactly the values that were sent.
        final String name = etRealName.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        if (name.equals("")) {
            showToast("请输入姓名");
            return;
        }
        if (phone.length() != 11) {
            showToast("请输入正确的手机号");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("staff_realname", name);
        params.put("staff_mp", phone);
        post(HttpUrlUtils.getHttpUrl().getUpdataUserinfoUrl(), params, new StateCallback() {
            @Override
            public void onSuccess(Map<?, ?> map) {
                // Saved locally only after the server accepts them, so the next initData shows the
                // new values before its own refresh.
                SPUtils.put(instance, "staff_realname", name);
                SPUtils.put(instance, "staff_mp", phone);
                showToast("保存成功");
            }
        });
    }

    private void getRealNameInfo() {
        if (!checkNetwork()) {
            return;
        }
        QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getRealNameInfo() + token(), null, new QuietCallback() {
            @Override
            public void onSuccess(Map<?, ?> map) {
                // A missing or empty status counts as not verified, which shows the apply section.
                showRealState(value(map, "staff_isreal", Globals.staffIsRealNo));
            }
        });
    }

    private void showRealState(String real) {
        // Any value other than the three named ones is labelled as not verified. The apply
        // section, however, shows only for the exact not-verified or failed values.
        if (real.equals(Globals.staffIsRealSuc)) {
            tvRealState.setText("实名认证：已认证");
        } else if (real.equals(Globals.staffIsRealIng)) {
            tvRealState.setText("实名认证：审核中");
        } else if (real.equals(Globals.staffIsRealFaild)) {
            tvRealState.setText("实名认证：未通过，请重新申请");
        } else {
            tvRealState.setText("实名认证：未认证");
        }
        // 未认证或未通过时可以申请
        boolean canApply = real.equals(Globals.staffIsRealNo) || real.equals(Globals.staffIsRealFaild);
        llRealApply.setVisibility(canApply ? View.VISIBLE : View.GONE);
    }

    private void applyRealName() {
        String name = etRealName.getText().toString().trim();
        // Upper-cased before validation and sending, so a lower-case letter in the number is sent
        // as upper case.
        String certNo = etCertNo.getText().toString().trim().toUpperCase();
        if (name.equals("")) {
            showToast("请输入姓名");
            return;
        }
        if (!ProcUnit.checkCertNo(certNo)) {
            showToast("请输入正确的身份证号");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("staff_realname", name);
        params.put("staff_idcard", certNo);
        post(HttpUrlUtils.getHttpUrl().getRealNameUrl(), params, new StateCallback() {
            @Override
            public void onSuccess(Map<?, ?> map) {
                showToast("已提交实名认证申请");
                // Reloads the status so the label shows the server's new value and the apply
                // section hides when applying is no longer allowed.
                getRealNameInfo();
            }
        });
    }

    private void uploadAdvise() {
        String content = etAdvise.getText().toString().trim();
        if (content.equals("")) {
            showToast("请输入反馈内容");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", content);
        post(HttpUrlUtils.getHttpUrl().getUploadAdvise(), params, new StateCallback() {
            @Override
            public void onSuccess(Map<?, ?> map) {
                // The text box is cleared only after the server accepts the feedback, so a failed
                // submission keeps the user's text.
                etAdvise.setText("");
                showToast("提交成功，感谢您的反馈");
            }
        });
    }
}
