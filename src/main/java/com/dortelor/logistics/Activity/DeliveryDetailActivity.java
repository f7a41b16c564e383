/*
 * Shows one pickup record fetched by its id. initData reads the "or_id" extra and, if checkNetwork
 * passes, GETs the detail URL with that id and the stored access token. doWork fills the text
 * views from the reply's dv_ fields. It masks both phones with ProcUnit.phoneNumEncryption and
 * turns dv_createtime into text with ToolsUtils.getStrTime.
 */
package com.dortelor.logistics.Activity;

import android.view.View;
import android.widget.TextView;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.Utils.ToolsUtils;

import java.util.Map;

public class DeliveryDetailActivity extends BaseActivity1 {

    private TextView tvCode,tvManName,tvManPhone,tvRecName, tvRecPhone, tvTime,tvSelfReceive;
    private DeliveryDetailActivity instance;

    @Override
    public void initTitleBar() {
        setTitle("订单详情");
        showBackwardView(true);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.deliver_detail_activity);
        // The callback uses instance as the context for the request and its toasts.
        instance = this;
        assignViews();
    }

    private void assignViews(){
        tvSelfReceive = (TextView) findViewById(R.id.tv_isself_receive);
        tvCode = (TextView) findViewById(R.id.tv_order_no);
        tvManName = (TextView) findViewById(R.id.tv_man_name);
        tvManPhone = (TextView) findViewById(R.id.tv_man_phone);
        tvRecName = (TextView) findViewById(R.id.tv_receiver_name);
        tvRecPhone = (TextView) findViewById(R.id.tv_receiver_phone);
        tvTime = (TextView) findViewById(R.id.tv_create_time);
    }

    @Override
    public void initData() {
        String orderId = getIntent().getStringExtra("or_id");

        // With no extra or no network, nothing is fetched and the views keep the text from the
        // layout.
        if (orderId!=null){
            if (checkNetwork()){
                LogUtils.i(HttpUrlUtils.getHttpUrl().getReceiverOrderDetail() + orderId);
                // The access token goes on the URL as a query parameter after the order id.
                QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getReceiverOrderDetail() + orderId + "?access_token=" + SPUtils.get(instance, "access_token", ""), null, new QBCallback() {
                    @Override
                    public void doWork(Map<?, ?> map) {
                        // A missing key throws here and is caught, and a message is shown. Fields
                        // set before it stay filled, the rest stay blank.
                        try {
                            LogUtils.i(map.toString());
                            if (map.get("state").toString().equals(Globals.httpSuccessState)){
                                tvCode.setText(map.get("dv_billcode").toString());
                                // Only "1" shows the self-signed label, which matches the 1 that
                                // DeliverActivity sends for self-pickup. Any other value shows the
                                // other-person label.
                                if (map.get("dv_is_arayacak").toString().equals("1")){
                                    tvSelfReceive.setText("本人签收");
                                }else {
                                    tvSelfReceive.setText("他人代收");
                                }

                                tvManName.setText(map.get("dv_manname").toString());
                                tvManPhone.setText(ProcUnit.phoneNumEncryption(map.get("dv_manphone").toString()));
                                tvRecName.setText(map.get("dv_originname").toString());
                                tvRecPhone.setText(ProcUnit.phoneNumEncryption(map.get("dv_originphone").toString()));
                                tvTime.setText(ToolsUtils.getStrTime(map.get("dv_createtime").toString()));
                            }else {
                                // When the state is not a success, the server's "mess" text is
                                // shown instead.
                                showToast(map.get("mess").toString());
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            showToast("数据异常，请稍后再试");
                        }
                    }
                    @Override
                    public void doError(Exception e, Map<?, ?> map) {

                    }

                    @Override
                    public void reDoWork() {

                    }
                });

            }
        }
    }

    @Override
    public void addListener() {

    }

    @Override
    public void onClick(View v) {
        // No click listener is set in this Activity, so the id is read and not used.
        v.getId();
    }
}
