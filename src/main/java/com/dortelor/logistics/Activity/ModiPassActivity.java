/*
 * Lets the user change their login password. initViews wires one click listener to the OK button
 * and two eye icons. Clicking OK runs modiPass, which validates the three fields in order, stores
 * an md5 of the new password in FsPass and opens a confirmation dialog. The dialogOk override then
 * calls resetPsw, which posts the old and new passwords as typed to the reset URL with the stored
 * access token. The activity closes only when the server reports success.
 */
package com.dortelor.logistics.Activity;

import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.Views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class ModiPassActivity extends BaseActivity1 {
    /**
     * Holds this activity so the anonymous listener and the HTTP callback can pass it as the
     * Context.
     */
    private ModiPassActivity instance;
    private LoadingDialog loadingDialog;
    private EditText oOld;
    private EditText oNew;
    private EditText oConfirm;//确认新密码
    /**
     * Set to ProcUnit.md5 of the new password once every check in modiPass passes.
     */
    private String FsPass="";//新密码
    private ImageView ivShow;
    private ImageView ivShow1;
    private boolean isShow = true;
    @Override
    public void initTitleBar() {
        setTitle( "修改密码");
        showBackwardView(true);

    }

    @Override
    public void initViews() throws Exception {
        setContentView(R.layout.activity_modi_pass);
        instance=this;
        oOld=(EditText) findViewById(R.id.editText1);
        oNew=(EditText) findViewById(R.id.editText2);
        oConfirm=(EditText) findViewById(R.id.editText3);
        loadingDialog=new LoadingDialog(instance);

        // One listener serves the OK button and both eye icons. The icons swap visibility so that
        // one of them shows at a time, and each one switches all three fields together between
        // visible text and masked password input.
        View.OnClickListener oOnClick=new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                switch(v.getId())
                {
                    case R.id.buttonok:
                        modiPass();
                        break;
                    case R.id.iv_show:
                        ivShow.setVisibility(View.GONE);
                        ivShow1.setVisibility(View.VISIBLE);
                        oOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        oNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        oConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        break;
                    case R.id.iv_show1:
                        ivShow1.setVisibility(View.GONE);
                        ivShow.setVisibility(View.VISIBLE);
                        oOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        oNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        oConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                    case R.id.ivback:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        Button oBtn=(Button) findViewById(R.id.buttonok);
        oBtn.setOnClickListener(oOnClick);
        // ivShow and ivShow1 are assigned before they get the listener, so no click can reach the
        // handler while they are still null.
        ivShow=(ImageView)findViewById(R.id.iv_show);
        ivShow1=(ImageView)findViewById(R.id.iv_show1);
        ivShow.setOnClickListener(oOnClick);
        ivShow1.setOnClickListener(oOnClick);

    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void addListener() throws Exception {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.modi_pass, menu);
        return true;
    }


    /**
     * Checks run in a fixed order and stop at the first failure with a toast: old password
     * non-empty and at least 6 characters, new password non-empty and at least 6, confirmation
     * non-empty, then confirmation equal to the new password. For example old "abc123", new
     * "pass12", confirm "pass13" passes every length check and fails only on equality. Only a full
     * pass opens the confirmation dialog, and the request waits for dialogOk. The method returns
     * false on every path.
     */
    public boolean modiPass(){
        if( oOld.getText().toString()==null||oOld.getText().toString().equals("") ){
            this.showToast("请输入旧密码！");
        } else if( oOld.getText().toString().length() < 6){
            this.showToast("原用密码长度过短");
        }else{
            if( oNew.getText().toString()==null||oNew.getText().toString().equals("")){
                this.showToast("请输入新密码！");
            }else if( oNew.getText().toString().length() <6){
                this.showToast("新密码长度过短");
            }else{
                if( oConfirm.getText().toString()==null||oConfirm.getText().toString().equals("")){
                    this.showToast("请输入确认密码！");
                }else{
                    if(oNew.getText().toString().compareTo(oConfirm.getText().toString())!=0){
                        this.showToast("两次输入的密码不同，请重新输入！");
                    }else
                    {
                        FsPass=oNew.getText().toString();
                        if(FsPass.length()>=0) FsPass= ProcUnit.md5(FsPass);

                        //confirm
                        showDialog("修改确认","将要修改用户密码，是否确定？","确定","取消",0);

                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void dialogOk() {
        // Confirming the dialog starts the reset request.
        resetPsw();
    }

    /**
     * Sends oldpwd and newpwd as raw field text. The stored access_token is appended to the URL as
     * a query parameter, and it is empty when none is stored. Both callbacks dismiss the loading
     * dialog first.
     */
    private void resetPsw(){
        loadingDialog.show("正在修改密码");
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("oldpwd", oOld.getText().toString());
        map.put("newpwd",oNew.getText().toString());
        QBHttp.post(instance,HttpUrlUtils.getHttpUrl().getResetPswUrl()+"?access_token="+ SPUtils.get(instance, "access_token", ""), map, new QBCallback() {

            @Override
            public void doWork(Map<?, ?> map) {
                LogUtils.i(map.toString());
                loadingDialog.dismiss();
                try {
                    // A state equal to Globals.httpSuccessState closes the activity; any other
                    // state shows the server's mess text. If state or mess is missing, the
                    // exception is caught and only logged.
                    if (map.get("state").toString().equals(Globals.httpSuccessState)) {
                        showToast("修改成功");
                        finish();
                    } else {
                        showToast(map.get("mess").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void doError(Exception e, Map<?, ?> map) {
                loadingDialog.dismiss();
                if (e != null) {
                    e.printStackTrace();
                }
                // A null map shows no message. A map without mess would throw here.
                if (map != null) {
                    showToast(map.get("mess").toString());
                }
            }

            @Override
            public void reDoWork() {

            }
        });
    }

}
