/*
 * Shows the details of one order. The order id arrives as the "or_code" intent extra, and initData
 * fetches the record with a GET built from the encoding-data URL, the id and the stored access
 * token. The success callback copies each reply field into a string field and then into its
 * TextView. initData relies on initViews having already set instance and bound the labels. A
 * non-success state or an error shows the server's "mess" text as a toast instead.
 */
package com.dortelor.logistics.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.SPUtils;

import java.util.Map;

public class EncodingDataActivity extends BaseActivity1 {
    /**
     * The activity itself, used as the Context for QBHttp and SPUtils.
     */
    private EncodingDataActivity instance;
    private String orderId;
    private Button btPrint;
    private TextView tvTime, tvToCity, tvCreateTime, tvGoodsType, tvGoodsName, tvGoodsCount, tvCode, tvManName, tvManPhone,
            tvRecName, tvRecPhone, tvMessage;
    /**
     * Values parsed from the reply and kept after the callback returns.
     */
    private String atName, atPhone, destName, destPhone, createTime, toCity, goodsType, goodsName, goodsCount, orderCode, orderBillcode;

    @Override
    public void initTitleBar() {
        setTitle("订单详情");
        showBackwardView(true);
    }

    @Override
    public void initViews() {
        // The layout must be set before assignViews, or every findViewById below returns null.
        setContentView(R.layout.encoding_data_activity);
        instance = EncodingDataActivity.this;
        assignViews();
    }

    private void assignViews() {
        tvToCity = (TextView)findViewById(R.id.tv_to_city);
        tvCreateTime = (TextView)findViewById(R.id.tv_create_time);
        tvGoodsType = (TextView)findViewById(R.id.tv_goods_type);
        tvGoodsName = (TextView)findViewById(R.id.tv_goods_name);
        tvGoodsCount = (TextView)findViewById(R.id.tv_goods_count);
        tvCode = (TextView)findViewById(R.id.tv_order_no);
        tvManName = (TextView)findViewById(R.id.tv_man_name);
        tvManPhone = (TextView)findViewById(R.id.tv_man_phone);
        tvRecName = (TextView)findViewById(R.id.tv_receiver_name);
        tvRecPhone = (TextView)findViewById(R.id.tv_receiver_phone);
        tvMessage = (TextView)findViewById(R.id.tv_message);
    }

    @Override
    public void initData() {
        // Without this extra no request is sent and every label keeps its layout text.
        orderId = getIntent().getStringExtra("or_code");
        if (orderId != null && checkNetwork()) {
            LogUtils.i(HttpUrlUtils.getHttpUrl().getEncodingData() + orderId);
            // The URL is base + id + "?access_token=" + the stored token, with an empty token if
            // none was saved.
            QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getEncodingData() + orderId + "?access_token=" + SPUtils.get(instance, "access_token", ""), null, new QBCallback() {
                @Override
                public void doWork(Map<?, ?> map) {
                    // A missing key makes its toString throw; the catch only prints it, and
                    // because all fields are parsed before any setText, no label is updated in
                    // that case.
                    try {
                        LogUtils.i(map.toString());
                        // Success is decided by comparing the reply's state as a string with
                        // Globals.httpSuccessState.
                        if (map.get("state").toString().equals(Globals.httpSuccessState)) {
                            // The raw at_type and at_createtime values are converted by ProcUnit
                            // before display; the other fields are shown as received.
                            goodsType = ProcUnit.getGoodsType(map.get("at_type").toString());
                            goodsName = map.get("at_name").toString();
                            goodsCount = map.get("at_number").toString();
                            orderCode = map.get("at_code").toString();
                            orderBillcode = map.get("at_billcode").toString();
                            atName = map.get("at_manname").toString();
                            atPhone = map.get("at_manphone").toString();
                            destName = map.get("at_destname").toString();
                            destPhone = map.get("at_destphone").toString();
                            toCity = map.get("ha_name").toString();
                            createTime = ProcUnit.getStrTime(map.get("at_createtime").toString());

                            tvGoodsType.setText(goodsType);
                            tvGoodsName.setText(goodsName);
                            tvGoodsCount.setText(goodsCount);
                            // The order-number label shows at_billcode rather than at_code.
                            tvCode.setText(orderBillcode);
                            tvManName.setText(atName);
                            tvManPhone.setText(atPhone);
                            tvRecName.setText(destName);
                            tvRecPhone.setText(destPhone);
                            tvToCity.setText(toCity);
                            tvCreateTime.setText(createTime);
                        } else {
                            showToast(map.get("mess").toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void doError(Exception e, Map<?, ?> map) {
                    // The error path also reads "mess" from the map it is given.
                    showToast(map.get("mess").toString());
                }

                // Left empty, so nothing is re-run when the callback asks for it.
                @Override
                public void reDoWork() {

                }
            });
        }
    }

    @Override
    public void addListener() {

    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so clicks on this screen do nothing.
        switch (v.getId()) {

        }
    }


}
