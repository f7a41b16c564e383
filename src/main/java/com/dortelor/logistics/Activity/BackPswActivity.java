/*
 * Lets a user reset a forgotten password in two server calls: one asks for a verification code for
 * an 11-character phone number, the other submits the phone, the code and the new password. The
 * base class calls initViews and then addListener, and both buttons route through onClick. Each
 * request first checks its input and the network, then posts a map through QBHttp with a
 * StateCallback, which shows the server's mess text when state is not the success value.
 */
package com.dortelor.logistics.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码：手机号获取验证码，再设置新密码
 */
public class BackPswActivity extends BaseActivity1 {
    /**
     * Set in initViews to this activity. It serves as the Context for the requests and the dialog,
     * and as the click listener for both buttons.
     */
    private BackPswActivity instance;
    private LoadingDialog loadingDialog;
    private EditText etPhone, etCode, etNewPsw, etConfirmPsw;
    private Button btGetCode, btReset;

    @Override
    public void initTitleBar() {
        setTitle("找回密码");
        showBackwardView(true);
    }

    @Override
    public void initViews() throws Exception {
        setContentView(R.layout.activity_back_psw);
        instance = this;
        loadingDialog = new LoadingDialog(instance);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etNewPsw = (EditText) findViewById(R.id.et_new_psw);
        etConfirmPsw = (EditText) findViewById(R.id.et_confirm_psw);
        btGetCode = (Button) findViewById(R.id.bt_get_code);
        btReset = (Button) findViewById(R.id.bt_reset);
    }

    @Override
    public void initData() throws Exception {
    }

    @Override
    public void addListener() throws Exception {
        btGetCode.setOnClickListener(instance);
        btReset.setOnClickListener(instance);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_get_code:
                getCode();
                break;
            case R.id.bt_reset:
                resetPsw();
                break;
        }
    }

    /**
     * Only the length is checked, so any 11 characters pass. No loading dialog is shown for this
     * request, so the callback is built without one.
     */
    private void getCode() {
        String phone = etPhone.getText().toString().trim();
        if (phone.length() != 11) {
            showToast("请输入正确的手机号");
            return;
        }
        if (!checkNetwork()) {
            showToast(getResources().getString(R.string.network_not_alive));
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mp", phone);
        QBHttp.post(instance, HttpUrlUtils.getHttpUrl().getVerCode(), map, new StateCallback() {
            @Override
            public void onSuccess(Map<?, ?> map) {
                showToast("验证码已发送");
            }
        });
    }

    /**
     * The checks run in a fixed order and only the first failure is shown. The password is not
     * trimmed, so surrounding spaces count toward the six-character minimum and must match the
     * confirmation exactly.
     */
    private void resetPsw() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String psw = etNewPsw.getText().toString();
        String confirm = etConfirmPsw.getText().toString();
        if (phone.length() != 11) {
            showToast("请输入正确的手机号");
        } else if (code.equals("")) {
            showToast("请输入验证码");
        } else if (psw.equals("")) {
            showToast("请输入新密码！");
        } else if (psw.length() < 6) {
            showToast("新密码长度过短");
        } else if (confirm.equals("")) {
            showToast("请输入确认密码！");
        } else if (!psw.equals(confirm)) {
            showToast("两次输入的密码不同，请重新输入！");
        } else if (!checkNetwork()) {
            showToast(getResources().getString(R.string.network_not_alive));
        } else {
            loadingDialog.show("正在提交");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("mp", phone);
            map.put("code", code);
            map.put("pwd", psw);
            // The loading dialog is passed in so StateCallback dismisses it on success, rejection
            // and network error alike. On success the activity finishes and returns to the
            // previous screen.
            QBHttp.post(instance, HttpUrlUtils.getHttpUrl().getBackPswUrl(), map, new StateCallback(loadingDialog) {
                @Override
                public void onSuccess(Map<?, ?> map) {
                    showToast("密码重置成功");
                    finish();
                }
            });
        }
    }
}
