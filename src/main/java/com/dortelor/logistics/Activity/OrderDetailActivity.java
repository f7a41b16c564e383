/*
 * Shows one order's details and offers payment and label printing for that order. assignViews
 * reads the or_id extra, and initData fetches the order with a GET request. A successful response
 * fills the string fields and the text views, and payStatus later decides whether the pay button
 * opens PayActivity. The print button hands the order id to PrinterSettingActivity. When
 * PayActivity returns result code 100, onActivityResult calls initData again, so the fields and
 * views are refetched and refilled.
 */
package com.dortelor.logistics.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortelor.logistics.BluetoothPrinter.PrinterSettingActivity;
import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.Views.LoadingDialog;

import java.util.Map;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity1 {

    private OrderDetailActivity instance;
    private LoadingDialog loadingDialog;
    private Button btPrint;
    private Button btPay;

    private TextView tvGoodsType;
    private TextView tvGoodsName;
    private TextView tvGoodsCount;
    private TextView tvManName;
    private TextView tvManPhone;
    private TextView tvRecName;
    private TextView tvRecPhone;
    private TextView tvToCity;
    private TextView tvTime;
    private TextView tvMessage;
    private TextView tvCode;

    /**
     * Comes from the or_id extra. When it is absent, initData does nothing and both buttons pass
     * null on.
     */
    private String orderId;

    private String goodsType;
    private String toCity;
    private String goodsName;
    private String goodsCount;
    private String atName;
    private String atPhone;
    private String destName;
    private String destPhone;
    /**
     * orderCode keeps at_code, but no view displays it; the order-number view shows at_billcode
     * instead.
     */
    private String orderCode;
    private String orderBillcode;

    private String createTime;
    private String atPrice;
    /**
     * Stays null until a detail load succeeds. onClick treats "01" as already paid.
     */
    private String payStatus;

    @Override
    public void initTitleBar() {
        setTitle("订单详情");
        showBackwardView(true);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.order_detail_activity);

        instance = this;
        assignViews();
    }

    private void assignViews() {

        loadingDialog = new LoadingDialog(instance);

        tvToCity = (TextView) findViewById(R.id.tv_to_city);//目的地
        tvTime = (TextView) findViewById(R.id.tv_create_time);//创建时间
        tvGoodsType = (TextView) findViewById(R.id.tv_goods_type);//货物类型
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);//货物名称
        tvCode = (TextView) findViewById(R.id.tv_order_no);//订单编号
        tvGoodsCount = (TextView) findViewById(R.id.tv_goods_count);//货物件数
        tvManName = (TextView) findViewById(R.id.tv_man_name);//发货人姓名
        tvManPhone = (TextView) findViewById(R.id.tv_man_phone);//发货人电话
        tvRecName = (TextView) findViewById(R.id.tv_receiver_name);//收货人姓名
        tvRecPhone = (TextView) findViewById(R.id.tv_receiver_phone);//收货人电话
        tvMessage = (TextView) findViewById(R.id.tv_message);//留言
        btPrint = (Button) findViewById(R.id.bt_print_encode);
        btPay = (Button) findViewById(R.id.bt_pay);
        // orderId is read here, so initData has to run after initViews.
        orderId = getIntent().getStringExtra("or_id");//订单列表id
    }

    @Override
    public void initData() {
        // Returns without any request or message when there is no order id. It also skips the
        // request when checkNetwork fails.
        if (orderId == null) {
            return;
        }
        if (checkNetwork()) {
            loadingDialog.show("加载中...");
            LogUtils.i(HttpUrlUtils.getHttpUrl().getOrderDetail() + orderId);

            // orderId is appended directly to the detail path, followed by the stored access_token
            // as a query parameter.
            QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getOrderDetail() + orderId + "?access_token="
                    + SPUtils.get(instance, "access_token", ""), null, new QBCallback() {
                @Override
                public void doWork(Map<?, ?> map) {
                    try {
                        loadingDialog.dismiss();
                        LogUtils.i(map.toString());
                        if (map.get("state").toString().equals(Globals.httpSuccessState)) {
                            // Every key except ha_name is required. If one is missing, the
                            // exception is caught and a message shown; the fields read so far keep
                            // their values, and no view is updated.
                            goodsType = map.get("at_type").toString();
                            goodsName = map.get("at_name").toString();
                            orderCode = map.get("at_code").toString();
                            orderBillcode = map.get("at_billcode").toString();
                            atName = map.get("at_manname").toString();
                            atPhone = map.get("at_manphone").toString();
                            destName = map.get("at_destname").toString();
                            destPhone = map.get("at_destphone").toString();
                            atPrice = map.get("at_price").toString();
                            // ha_name is optional. When it is absent, toCity keeps its earlier
                            // value, which is null on the first load.
                            if (map.get("ha_name") != null) {
                                toCity = map.get("ha_name").toString();
                            }
                            goodsCount = map.get("at_number").toString();
                            createTime = ProcUnit.getStrTime(map.get("at_createtime").toString());
                            payStatus = map.get("at_paystatus").toString();
                            tvGoodsType.setText(ProcUnit.getGoodsType(goodsType));
                            tvGoodsName.setText(goodsName);
                            tvCode.setText(orderBillcode);
                            tvManName.setText(atName);
                            // The phone views show ProcUnit.phoneNumEncryption output, while the
                            // raw numbers stay in atPhone and destPhone.
                            tvManPhone.setText(ProcUnit.phoneNumEncryption(atPhone));
                            tvRecName.setText(destName);
                            tvRecPhone.setText(ProcUnit.phoneNumEncryption(destPhone));
                            tvToCity.setText(toCity);
                            tvTime.setText(createTime);
                            tvGoodsCount.setText(goodsCount);

                        } else {
                            showToast(map.get("mess").toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("数据异常，请稍后再试");
                    }
                }

                // Every error shows the same generic message; neither the exception nor the map is
                // inspected.
                @Override
                public void doError(Exception e, Map<?, ?> map) {
                    loadingDialog.dismiss();
                    showToast("网络异常，请稍后再试");
                }

                @Override
                public void reDoWork() {

                }
            });
        }
    }

    @Override
    public void addListener() {
        // The activity itself is the click listener, and onClick routes by view id.
        btPrint.setOnClickListener(instance);
        btPay.setOnClickListener(instance);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pay:
                // textNotEmpty guards the comparison, so before any successful load the payment
                // screen still opens. In that case at_price is passed as null.
                if (textNotEmpty(payStatus) && payStatus.equals("01")) {
                    showToast("此订单已经支付过");
                } else {
                    Intent i = new Intent(instance, PayActivity.class);
                    i.putExtra("or_id", orderId);
                    i.putExtra("at_price", atPrice);
                    // PayActivity is started with request code 0 so that its result reaches
                    // onActivityResult.
                    startActivityForResult(i, 0);
                }
                break;
            case R.id.bt_print_encode:
                // isDetail is set to true, and no result is awaited from the printer screen.
                Intent printerSet = new Intent(instance, PrinterSettingActivity.class);
                printerSet.putExtra("or_id", this.orderId);
                printerSet.putExtra("isDetail", true);
                startActivity(printerSet);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, whatever the request code. Code 100 reloads the detail,
        // so payStatus and the views are fetched afresh.
        switch (resultCode) {
            case 100:
                initData();
                break;
            default:
                break;
        }
    }
}
