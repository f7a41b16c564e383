/*
 * Takes payment for one order whose id, and optionally price, come from the starting intent. Cash
 * goes through a confirm dialog whose OK button posts to the cash endpoint. Online payment fetches
 * a URL, shows it with a QR code, and reveals a check button that asks for the payment result.
 * Either kind of success sets result code 100 and finishes. When no price was passed, initData
 * loads it from the order detail endpoint; price is shared by the display, the dialog text and the
 * cash request.
 */
package com.dortelor.logistics.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.ZXingUtils;
import com.dortelor.logistics.Views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单缴费：现金或在线支付，支付成功后 setResult(100)
 */
public class PayActivity extends BaseActivity1 {
    private PayActivity instance;
    private LoadingDialog loadingDialog;
    private TextView tvPrice, tvPayUrl;
    private ImageView ivPayQr;
    private Button btCash, btOnline, btCheck;
    /**
     * Taken from the or_id extra. When it is null, every button only shows an error toast.
     */
    private String orderId;
    /**
     * Taken from the at_price extra or filled later by getPrice, and it may stay null.
     */
    private String price;

    @Override
    public void initTitleBar() {
        setTitle("缴费");
        showBackwardView(true);
    }

    @Override
    public void initViews() throws Exception {
        setContentView(R.layout.activity_pay);
        instance = this;
        loadingDialog = new LoadingDialog(instance);
        tvPrice = (TextView) findViewById(R.id.tv_pay_price);
        tvPayUrl = (TextView) findViewById(R.id.tv_pay_url);
        ivPayQr = (ImageView) findViewById(R.id.iv_pay_qr);
        btCash = (Button) findViewById(R.id.bt_pay_cash);
        btOnline = (Button) findViewById(R.id.bt_pay_online);
        btCheck = (Button) findViewById(R.id.bt_pay_check);
        orderId = getIntent().getStringExtra("or_id");
        price = getIntent().getStringExtra("at_price");
    }

    @Override
    public void initData() throws Exception {
        if (textNotEmpty(price)) {
            tvPrice.setText("应付金额：" + price + "元");
        } else if (orderId != null && checkNetwork()) {
            getPrice();
        }
    }

    @Override
    public void addListener() throws Exception {
        btCash.setOnClickListener(instance);
        btOnline.setOnClickListener(instance);
        btCheck.setOnClickListener(instance);
    }

    @Override
    public void onClick(View v) {
        // Checked before the network, so a missing order is reported even when offline.
        if (orderId == null) {
            showToast("订单不存在");
            return;
        }
        if (!checkNetwork()) {
            showToast(getResources().getString(R.string.network_not_alive));
            return;
        }
        switch (v.getId()) {
            case R.id.bt_pay_cash:
                // The amount appears only when known; for a price of 12.5 the question ends with
                // 12.5元？. Pressing OK runs dialogOk.
                showDialog("现金缴费", "确认已收取现金" + (textNotEmpty(price) ? price + "元" : "") + "？", "确定", "取消", 0);
                break;
            case R.id.bt_pay_online:
                payOnline();
                break;
            case R.id.bt_pay_check:
                checkPayResult();
                break;
        }
    }

    private void getPrice() {
        // The order id is placed in the path and the token after it, giving endpoint + id +
        // ?access_token=... No loading dialog is shown for this request.
        QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getOrderDetail() + orderId + token(), null, new StateCallback() {
            @Override
            public void onSuccess(Map<?, ?> map) {
                if (map.get("at_price") != null) {
                    price = map.get("at_price").toString();
                    tvPrice.setText("应付金额：" + price + "元");
                    // A status of 01 means the order is already paid, and the price line is
                    // rewritten with a paid note.
                    if ("01".equals(String.valueOf(map.get("at_paystatus")))) {
                        tvPrice.setText("应付金额：" + price + "元（已支付）");
                    }
                } else {
                    showToast(String.valueOf(map.get("mess")));
                }
            }
        });
    }

    /**
     * 确认收取现金
     */
    @Override
    protected void dialogOk() {
        loadingDialog.show("正在提交");
        Map<String, Object> params = new HashMap<String, Object>();
        // An unknown price is sent as an empty string rather than left out.
        params.put("at_price", price == null ? "" : price);
        QBHttp.post(instance, HttpUrlUtils.getHttpUrl().getPayCash() + orderId + token(), params, new StateCallback(loadingDialog) {
            @Override
            public void onSuccess(Map<?, ?> map) {
                showToast("缴费成功");
                setResult(100);
                finish();
            }
        });
    }

    private void payOnline() {
        loadingDialog.show("正在获取支付链接");
        QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getPayOnline() + orderId + token(), null, new StateCallback(loadingDialog) {
            @Override
            public void onSuccess(Map<?, ?> map) {
                if (map.get("url") != null) {
                    String url = map.get("url").toString();
                    tvPayUrl.setText("请客户扫码支付：\n" + url);
                    // Renders the URL as a 400 by 400 pixel QR image for the customer to scan.
                    ivPayQr.setImageBitmap(ZXingUtils.createQRImage(url, 400, 400));
                    ivPayQr.setVisibility(View.VISIBLE);
                    // The check button appears only after a link has been fetched.
                    btCheck.setVisibility(View.VISIBLE);
                } else {
                    showToast(String.valueOf(map.get("mess")));
                }
            }
        });
    }

    private void checkPayResult() {
        QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getPayResult() + orderId + token(), null, new StateCallback() {
            @Override
            public void onSuccess(Map<?, ?> map) {
                // Uses the same 01 paid status as getPrice; any other value leaves the screen
                // open.
                if ("01".equals(String.valueOf(map.get("at_paystatus")))) {
                    showToast("支付成功");
                    setResult(100);
                    finish();
                } else {
                    showToast("尚未支付");
                }
            }
        });
    }
}
