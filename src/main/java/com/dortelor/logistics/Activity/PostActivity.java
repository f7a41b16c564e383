/*
 * Runs a pickup-registration screen that collects goods, shipper and receiver details, scanned
 * codes and photos, checks them, and after a confirm dialog posts them to the server or writes
 * them to a local JSON file when offline or when the request fails. Icon clicks store
 * permissionCode (and pictureCode for photos) and call checkPer(4); requestPerPass then opens the
 * scanner, camera or certificate-capture screen, whose results come back to onActivityResult under
 * request codes 1, 2, 99, 100 and 101. Submitting goes uploadOrder, then the confirm dialog, then
 * dialogOk with dialogType 0. After a successful upload, the plain send opens printer settings and
 * closes this screen. A send-more instead offers a QR print that runs through genarationEncoding,
 * then printEncoding, then the print queue. entrustCertNum keeps the unmasked certificate number
 * while etCertNum only shows a masked form.
 */
package com.dortelor.logistics.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelor.logistics.BluetoothPrinter.GPrinterCommand;
import com.dortelor.logistics.BluetoothPrinter.PrintMsgEvent;
import com.dortelor.logistics.BluetoothPrinter.PrintPic;
import com.dortelor.logistics.BluetoothPrinter.PrintQueue;
import com.dortelor.logistics.BluetoothPrinter.PrinterMsgType;
import com.dortelor.logistics.BluetoothPrinter.PrinterSettingActivity;
import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.GsonUtil;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.ImageDispose;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.Utils.ZXingUtils;
import com.dortelor.logistics.Views.LoadingDialog;
import com.dortelor.logistics.camera.CertCaptureActivity;
import com.dortelor.logistics.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostActivity extends BaseActivity1 {
    private EditText etGoodsName, etCertNum, etGoodsCount, etGoodsWeight, etEntrustCom, etEntrustPhone, etOrderNum,
            etReceiverCom, etReceiverPhone, etMark, etXScan;
    private TextView etCity;
    private Spinner spCertType, spGoodsType;
    private ImageView ivCertScan, ivOrderScan, ivCertPic, ivGoodsPic, ivOrderPic, ivCity, ivTelSearch, ivXScan;
    private LinearLayout llMain;
    private Button btSend, btSendMore;
    private List<EditText> editTexts = new ArrayList<EditText>();
    /**
     * Snapshot of the form, filled by uploadOrder just before it validates and read again by
     * dialogOk, saveJson and printEncoding. Only xScan starts as an empty string. entrustCertNum
     * is set from focus changes, the phone lookup or certificate capture rather than read from its
     * field. toCity is set only by the city picker result.
     */
    private String goodsType, goodsName, orderNum, entrustPhone, entrustCertType, entrustCertNum, entrustName,
            receiverName, receiverPhone, goodsCount, goodsWeight, orderCode, toCity, mark, xScan = "";
    private LoadingDialog loadingDialog;
    /**
     * Each stays null until its photo is taken; a null bitmap is sent as an empty string in the
     * payload.
     */
    private Bitmap certPicBm = null, goodsPicBm = null, orderPicBm = null;
    private PostActivity instance;
    private File temp;

    /**
     * Chooses what requestPerPass opens for permission request 4: 0 waybill scanner, 1 camera, 2
     * certificate capture, 3 X-ray code scanner.
     */
    private int permissionCode;
    /**
     * Chooses which photo slot getImage fills: 0 certificate, 1 waybill, 2 goods; any other value
     * leaves all three unchanged.
     */
    private int pictureCode;
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

    @Override
    public void initTitleBar() {
        setTitle("揽货登记");
        showForwardView(false, "");
        showBackwardView(true);
    }

    @Override
    public void initViews() throws Exception {
        // Set first because the loading dialog below and every listener registered in addListener
        // use it; if it were still null there, registering them would fail.
        instance = this;
        setContentView(R.layout.activity_post);
        loadingDialog = new LoadingDialog(instance);
        etGoodsName = (EditText) findViewById(R.id.et_goods_name);
        etCertNum = (EditText) findViewById(R.id.et_cert_num);
        etGoodsCount = (EditText) findViewById(R.id.et_goods_count);
        etGoodsWeight = (EditText) findViewById(R.id.et_goods_weight);
        etEntrustCom = (EditText) findViewById(R.id.et_entrust_company);
        etEntrustPhone = (EditText) findViewById(R.id.et_entrust_num);
        etOrderNum = (EditText) findViewById(R.id.et_order_num);
        etReceiverCom = (EditText) findViewById(R.id.et_receiver_company);
        etXScan = (EditText) findViewById(R.id.et_x_machine);
        etReceiverPhone = (EditText) findViewById(R.id.et_receiver_num);
        etCity = (TextView) findViewById(R.id.et_city);
        ivCertScan = (ImageView) findViewById(R.id.iv_cert_scan);
        ivCertPic = (ImageView) findViewById(R.id.iv_cert_pic);
        ivGoodsPic = (ImageView) findViewById(R.id.iv_goods_pic);
        ivOrderPic = (ImageView) findViewById(R.id.iv_order_pic);
        ivOrderScan = (ImageView) findViewById(R.id.iv_order_scan);
        ivXScan = (ImageView) findViewById(R.id.iv_x_scan);
        ivTelSearch = (ImageView) findViewById(R.id.iv_tel_search);
        btSend = (Button) findViewById(R.id.bt_send);
        btSendMore = (Button) findViewById(R.id.bt_send_more);
        etMark = (EditText) findViewById(R.id.et_mark);
        ivCity = (ImageView) findViewById(R.id.btncity);
        spCertType = (Spinner) findViewById(R.id.sp_cert_type);
        spGoodsType = (Spinner) findViewById(R.id.sp_goods_type);
        llMain = (LinearLayout) findViewById(R.id.ll_main);

    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void addListener() throws Exception {
        ivCertScan.setOnClickListener(instance);
        ivOrderScan.setOnClickListener(instance);
        btSend.setOnClickListener(instance);
        btSendMore.setOnClickListener(instance);
        ivCertPic.setOnClickListener(instance);
        ivOrderPic.setOnClickListener(instance);
        ivGoodsPic.setOnClickListener(instance);
        ivCity.setOnClickListener(instance);
        ivTelSearch.setOnClickListener(instance);
        ivXScan.setOnClickListener(instance);
        etCity.setOnClickListener(instance);
        // Leaving the field stores the typed number as the real value and replaces the text with
        // its masked form. Entering the field clears the text so the full number is typed again,
        // while entrustCertNum keeps the old value until focus leaves. If the field is left empty,
        // the empty string becomes the stored number.
        etCertNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.i("certnum执行一次焦点变化");
                if (!hasFocus) {
                    // Text containing '*' is already the masked form, so storing it would
                    // overwrite the real number with the mask.
                    if (!etCertNum.getText().toString().contains("*")) {
                        entrustCertNum = etCertNum.getText().toString();
                        etCertNum.setText(ProcUnit.certNumEncryption(entrustCertNum));
                    }
                } else {
                    etCertNum.setText("");
                }
            }
        });
        etGoodsWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Trims a third decimal digit. Example: "12.345" gives posDot 2 and 6 - 2 - 1 = 3
            // digits after the dot, so delete(5, 6) removes the '5' to leave "12.34". Changing the
            // Editable re-runs this watcher, so a longer tail is cut one character per pass.
            @Override
            public void afterTextChanged(Editable s) {
                // 重量最多保留两位小数
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // -1 means there is no dot and 0 means a leading dot; in both cases the text is
                // left as typed, so ".123" is not trimmed.
                if (posDot <= 0) {
                    return;
                }
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cert_scan:
                permissionCode = 2;
                checkPer(4);
                break;
            case R.id.iv_order_scan:
                permissionCode = 0;
                checkPer(4);
                break;
            // isSendMore decides what follows a successful upload: staying here to register
            // another parcel and offer a QR print, or going on to printer settings. It also
            // decides whether saveJson closes the screen.
            case R.id.bt_send_more:
                isSendMore = true;
                uploadOrder();
                break;
            case R.id.bt_send:
                isSendMore = false;
                uploadOrder();
                break;
            case R.id.iv_cert_pic:
                pictureCode = 0;
                permissionCode = 1;
                checkPer(4);
                break;
            case R.id.iv_order_pic:
                pictureCode = 1;
                permissionCode = 1;
                checkPer(4);
                break;
            case R.id.iv_goods_pic:
                pictureCode = 2;
                permissionCode = 1;
                checkPer(4);
                break;
            case R.id.et_city:
                // The text field and the icon both open the picker with code 99, so
                // onActivityResult handles them the same way.
                startActivityForResult(new Intent(this, SelectCityActivity.class), 99);
                break;
            case R.id.btncity:
                startActivityForResult(new Intent(this, SelectCityActivity.class), 99);
                break;
            // The lookup needs the shipper phone, so it is read from the field here instead of
            // waiting for uploadOrder.
            case R.id.iv_tel_search:
                entrustPhone = etEntrustPhone.getText().toString();
                if (textNotEmpty(entrustPhone)) {
                    searchTel();
                } else {
                    showToast("请先输入托运人电话");
                }
                break;
            case R.id.iv_x_scan:
                permissionCode = 3;
                checkPer(4);
                break;
        }
    }

    /**
     * Looks up a shipper by phone: the number is appended to the lookup URL and the stored access
     * token is added as a query parameter, with an empty token when none is saved. A matching
     * record fills the shipper name and the certificate number, storing the raw number and showing
     * a masked one. If a key is missing, toString throws and the catch only prints the trace, so
     * fields filled before that point stay filled.
     */
    private void searchTel() {
        String url = HttpUrlUtils.getHttpUrl().getCheckUserInfo() + entrustPhone + "?access_token=" + SPUtils.get(instance, "access_token", "");
        QBHttp.get(instance, url, null, new QBCallback() {
            @Override
            public void doWork(Map<?, ?> map) {
                LogUtils.i(map.toString());
                try {
                    // equals is called on the returned value, so this matches only when the
                    // server's state is the string "0".
                    if (map.get("state").equals("0")) {
                        //成功
                        if (textNotEmpty(map.get("pop_name").toString())) {
                            etEntrustCom.setText(map.get("pop_name").toString());
                        }
                        if (textNotEmpty(map.get("pop_code").toString())) {
                            entrustCertNum = map.get("pop_code").toString();
                            etCertNum.setText(ProcUnit.phoneNumEncryption(entrustCertNum));
                        }
                    } else {
                        showToast("未查询到有效数据");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request gets the same toast as an empty result, so the user cannot tell the
            // two apart.
            @Override
            public void doError(Exception e, Map<?, ?> map) {
                showToast("未查询到有效数据");
            }

            @Override
            public void reDoWork() {

            }
        });
    }

    /**
     * Request 4 is the launch step chosen by permissionCode. Request 7 comes after the camera
     * returns and reads the photo it left on external storage.
     */
    @Override
    protected void requestPerPass(int requestCode) {
        if (requestCode == 4) {
            switch (permissionCode) {
                case 0:
                    // 采用zxing方式扫描条码
                    Intent oInt = new Intent(this,
                            CaptureActivity.class);
                    startActivityForResult(oInt, 1);
                    break;
                case 1:
                    // The previous photo.jpg is removed before the camera opens, so a leftover
                    // from an earlier shot is not read back as the new one.
                    File oFile = new File(
                            Environment.getExternalStorageDirectory(),
                            "photo.jpg");
                    if (oFile.exists()) {
                        oFile.delete();
                    }
                    oInt = new Intent(this,
                            CameraActivity.class);
                    startActivityForResult(oInt, 2);
                    break;
                case 2:
                    Intent intent = new Intent(instance, CertCaptureActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                case 3:
                    // 采用zxing方式扫描条码
                    oInt = new Intent(this,
                            CaptureActivity.class);
                    startActivityForResult(oInt, 101);
                    break;

            }
        } else if (requestCode == 7) {
            saveImage();
        }

    }

    /**
     * Loads photo.jpg scaled by ImageDispose with bounds 480 and 800, hands it to getImage for the
     * slot in pictureCode, then deletes the file. The file is deleted only when decoding gave a
     * bitmap. Any exception is shown to the user with its message.
     */
    private void saveImage() {
        try {
            String sPath = Environment.getExternalStorageDirectory()
                    + "/photo.jpg";
            // 进行缩放
            Bitmap bitmap = ImageDispose.caculateInSampleSize(sPath, 480, 800);
            if (bitmap != null) {
                getImage(bitmap);
                File oFile = new File(sPath);
                if (oFile.exists()) {
                    oFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("获取照片时候发生错误" + e.getMessage());
        }

    }

    /**
     * All three slots get the same R.string.photoword stamp with argument 20, and the stamped copy
     * is both shown and kept for upload.
     */
    public void getImage(Bitmap bitmap) {
        switch (pictureCode) {
            case 0:
                certPicBm = ProcUnit.drawText(bitmap, getString(R.string.photoword), 20);
                ivCertPic.setImageBitmap(certPicBm);
                break;
            case 1:
                orderPicBm = ProcUnit.drawText(bitmap, getString(R.string.photoword), 20);
                ivOrderPic.setImageBitmap(orderPicBm);
                break;
            case 2:
                goodsPicBm = ProcUnit.drawText(bitmap, getString(R.string.photoword), 20);
                ivGoodsPic.setImageBitmap(goodsPicBm);
                break;
        }
    }

    /**
     * resultCode is not checked in any branch; each branch relies on data being present or, for
     * the camera, on saveImage's null check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Waybill scan: a non-empty "result" replaces the waybill number field, and an empty
            // one leaves it unchanged.
            case 1:
                //获取运单信息
                if (data != null) {
                    orderCode = data.getStringExtra("result");
                    if (orderCode.length() > 0) {
                        etOrderNum.setText(orderCode);
                    }
                }
                break;
            // The camera screen returns no data here. The photo is read from external storage
            // through permission request 7, which requestPerPass routes to saveImage.
            case 2:
                // 拍照返回后，有存储卡时申请权限并读取照片
                if (hasSdcard()) {
                    checkPer(7);
                } else {
                    Toast.makeText(instance, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
                break;
            // The displayed name and the code are kept apart. Validation and upload use only
            // toCity, so the text shown in etCity is never sent.
            case 99:
                if (data != null) {
                    LogUtils.i("city == ", data.getStringExtra("city") + "");
                    LogUtils.i("cityCode == ", data.getStringExtra("cityCode") + "");
                    etCity.setText(data.getStringExtra("city"));
                    toCity = data.getStringExtra("cityCode");
                }
                break;
            // Certificate capture returns the number in "no" and leaves its photo as photo.jpg on
            // external storage. That photo is decoded at full size, unlike the camera path.
            case 100:
                if (data != null) {
                    Bitmap oCert = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/"
                            + "photo.jpg");
                    String sNo = data.getStringExtra("no");
                    onReadCert(sNo, oCert);
                }
                break;
            // X-ray scan: a non-empty "result" becomes both the field text and xScan, though
            // uploadOrder re-reads the field anyway.
            case 101:
                if (data != null) {
                    xScan = data.getStringExtra("result");
                    if (xScan.length() > 0) {
                        etXScan.setText(xScan);
                    }
                }
                break;
        }
    }

    /**
     * Returns true only for MEDIA_MOUNTED, so a read-only or missing card counts as no card.
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void savaImage(String path) {
        String fileName = getMyFileNameDate();
        String PHOTO_COMM_NAME = Environment.getExternalStorageDirectory() + "/logistics/" + fileName + ".jpg";

        File dir = new File(Environment.getExternalStorageDirectory() + "/logistics/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // 进行缩放
        Bitmap bitmap = ImageDispose.caculateInSampleSize(path, 480, 800);
        if (bitmap != null) {
            ImageDispose.saveBitmapFile(PHOTO_COMM_NAME, bitmap);
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(PHOTO_COMM_NAME));
            intent.setData(uri);
            instance.sendBroadcast(intent);
            if (bitmap != null)
                bitmap.recycle();
            File oldFile = new File(path);
            if (oldFile.exists()) {
                Intent intent_delete = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri_delete = Uri.fromFile(oldFile);
                intent_delete.setData(uri_delete);
                instance.sendBroadcast(intent_delete);
            }

            certPicBm = BitmapFactory.decodeFile(PHOTO_COMM_NAME);
            certPicBm = ProcUnit.drawText(certPicBm, getString(R.string.photoword), 50);
            File oFile = new File(PHOTO_COMM_NAME);
            if (oFile.exists()) {
                oFile.delete();
            }
            ivCertPic.setImageBitmap(certPicBm);
        }
    }

    /**
     * Formats the current time as yyyyMMdd_HHmmss with the default locale and time zone, so two
     * calls within the same second return the same string.
     */
    public String getMyFileNameDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(new Date());
    }

    /**
     * Stores the raw number for upload, shows only its masked form, and stamps the captured photo
     * with argument 50, unlike the 20 used by getImage.
     */
    public void onReadCert(final String sNo, Bitmap oCert) {
        entrustCertNum = sNo;
        LogUtils.i(entrustCertNum);
        etCertNum.setText(ProcUnit.certNumEncryption(entrustCertNum));
        certPicBm = ProcUnit.drawText(oCert, getString(R.string.photoword), 50);
        ivCertPic.setImageBitmap(certPicBm);
    }

    /**
     * Set by each send path before uploadOrder and read later by the upload callback and by
     * saveJson.
     */
    private boolean isSendMore;

    /**
     * Behaves like the plain send button.
     */
    @Override
    public void onForward(View forwardView) {
        isSendMore = false;
        uploadOrder();
    }

    /**
     * Validates the form and, if every check passes, opens the confirm dialog; each failing check
     * shows one toast and stops.
     */
    private void uploadOrder() {
        // Turning focusability off and back on takes focus away from etCertNum. Its focus listener
        // then stores and masks a number still being typed; without this, entrustCertNum would
        // miss it.
        etCertNum.setFocusable(false);
        etCertNum.setFocusableInTouchMode(false);
        etCertNum.setFocusableInTouchMode(true);
        etCertNum.setFocusable(true);

        goodsType = spGoodsType.getSelectedItem().toString();
        // The spinner label is converted by ProcUnit.getGoodType, and the converted value is what
        // gets sent.
        goodsType = ProcUnit.getGoodType(goodsType);
        goodsCount = etGoodsCount.getText().toString();
        goodsWeight = etGoodsWeight.getText().toString();
        goodsName = etGoodsName.getText().toString();
        orderNum = etOrderNum.getText().toString();
        entrustCertType = spCertType.getSelectedItem().toString();
        // Only the text before the first '-' is kept, so a label like "11-xxx" yields the code
        // "11" that the checks below compare against.
        entrustCertType = entrustCertType.split("-")[0];
        entrustPhone = etEntrustPhone.getText().toString();
        entrustName = etEntrustCom.getText().toString();
        receiverPhone = etReceiverPhone.getText().toString();
        receiverName = etReceiverCom.getText().toString();
        mark = etMark.getText().toString();
        xScan = etXScan.getText().toString();
        // Only the first failing check is reported. Lengths are counted in Java chars, and count
        // and weight are only checked for being non-empty.
        if (!textNotEmpty(goodsName)) {
            showToast("请输入货物名称");
        } else if (goodsName.length() < 2) {
            showToast("货物名称长度过短");
        } else if (!textNotEmpty(orderNum)) {
            showToast("请输入运单编号");
        } else if (orderNum.length() < 2) {
            showToast("运单编号长度过短");
        } else if (orderNum.length() > 49) {
            showToast("运单编号过长");
        } else if (!textNotEmpty(goodsCount)) {
            showToast("请输入货物件数");
        } else if (!textNotEmpty(goodsWeight)) {
            showToast("请输入货物重量");
        } else if (!textNotEmpty(entrustName)) {
            showToast("请输入托运人姓名");
        } else if (entrustName.length() < 2) {
            showToast("托运人姓名长度过短");
        } else if (!textNotEmpty(entrustPhone)) {
            showToast("请输入托运人电话");
        } else if (entrustPhone.length() > 20) {
            showToast("托运人电话过长");
        } else {
            // The number is checked only for the listed type codes; any other non-empty code
            // passes with no number at all. Each failure returns at once, so the receiver checks
            // below are skipped.
            if (textNotEmpty(entrustCertType)) { //证件类型;11身份证,13户口本,90军官证，91警官证，92士兵证99其它，93护照，94驾驶证，95港澳通行证，
                if (entrustCertType.equals("11")) {
                    if (!textNotEmpty(entrustCertNum)) {
                        showToast("请输入身份证号码");
                        return;
                    } else if (!ProcUnit.checkCertNo(entrustCertNum)) {
                        LogUtils.i(entrustCertNum);
                        showToast("身份证号码格式有误");
                        return;
                    }
                } else if (entrustCertType.equals("13")) {
                    if (!textNotEmpty(entrustCertNum)) {
                        showToast("请输入户口本号码");
                        return;
                    } else if (entrustCertNum.length() > 18 || entrustCertNum.length() < 15) {
                        showToast("户口本号码长度必须在15-18位");
                        return;
                    }
                } else if (entrustCertType.equals("90")) {
                    if (!textNotEmpty(entrustCertNum)) {
                        showToast("请输入军官证号码");
                        return;
                    } else if (entrustCertNum.length() > 8 || entrustCertNum.length() < 6) {
                        showToast("军官证号码长度必须在6-8位");
                        return;
                    }
                } else if (entrustCertType.equals("91")) {
                    if (!textNotEmpty(entrustCertNum)) {
                        showToast("请输入警官证号码");
                        return;
                    } else if (entrustCertNum.length() > 8 || entrustCertNum.length() < 4) {
                        showToast("警官证号码长度必须在4-8位");
                        return;
                    }

                } else if (entrustCertType.equals("92")) {
                    if (!textNotEmpty(entrustCertNum)) {
                        showToast("请输入士兵证号码");
                        return;
                    } else if (entrustCertNum.length() > 8 || entrustCertNum.length() < 6) {
                        showToast("士兵证号码长度必须在6-8位");
                        return;
                    }

                } else if (entrustCertType.equals("93")) {
                    if (!textNotEmpty(entrustCertNum)) {
                        showToast("请输入护照证号码");
                        return;
                    } else if (entrustCertNum.length() > 20) {
                        showToast("护照证号码长度不能大于20位");
                        return;
                    }
                } else if (entrustCertType.equals("94")) {
                    if (!textNotEmpty(entrustCertNum)) {
                        showToast("请输入驾照证号码");
                        return;
                    } else if (entrustCertNum.length() > 18 || entrustCertNum.length() < 12) {
                        showToast("驾照证号码长度必须在12-18位");
                        return;
                    }
                } else if (entrustCertType.equals("95")) {
                    if (!textNotEmpty(entrustCertNum)) {
                        showToast("请输入港澳通行证号码");
                        return;
                    } else if (entrustCertNum.length() > 10) {
                        showToast("港澳通行证号码长度不能大于10位");
                        return;
                    }
                } else if (entrustCertType.equals("99")) {
                    if (!textNotEmpty(entrustCertNum)) {
                        showToast("请输入其他证号码");
                        return;
                    } else if (entrustCertNum.length() > 20) {
                        showToast("其他证号码长度不能大于20位");
                        return;
                    }
                }
            }

            // Reached only once the shipper and certificate checks pass. The X-ray code may be
            // empty but is capped at 28 characters.
            if (!textNotEmpty(receiverName)) {
                showToast("请输入提货人姓名");
            } else if (receiverName.length() < 2) {
                showToast("提货人姓名长度过短");
            } else if (!textNotEmpty(receiverPhone)) {
                showToast("请输入提货人电话");
            } else if (receiverPhone.length() > 20) {
                showToast("提货人电话过长");
            } else if (!textNotEmpty(toCity)) {
                showToast("请选择发往城市");
            } else if (xScan.length() > 28) {
                showToast("X光机编码过长");
            } else {
                // dialogType 0 makes dialogOk treat this confirmation as the upload.
                dialogType = 0;
                showDialog("提示信息", "确定发送信息吗？", "确定", "取消", 0);
            }
        }
    }

    /**
     * Set when the upload is confirmed and written into both the server payload and the saved
     * JSON.
     */
    private String createTime;

    /**
     * 0 means upload, 1 means fetch and print the QR code, and 2 is the print-finished notice, for
     * which dialogOk has no branch.
     */
    private int dialogType = 0;

    @Override
    protected void dialogOk() {
        switch (dialogType) {
            case 0:
                // Taken before the network check so that a record saved offline carries the same
                // creation time.
                createTime = "" + ProcUnit.getUnixTimeByCalendar();
                // 无网络时先保存到本地，等待上传
                if (!checkNetwork()) {
                    // With no network, nothing is sent; the record goes straight to a local file.
                    saveJson();
                    return;
                }
                loadingDialog.show("正在上传信息");
                // Same keys as saveJson except "ispost". Photos are sent as Base64 with argument
                // 60, and missing photos as empty strings.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("type", goodsType);
                map.put("name", goodsName);
                map.put("billcode", orderNum);
                map.put("mancerttype", entrustCertType);
                map.put("mancertcode", entrustCertNum);
                map.put("manname", entrustName);
                map.put("manphone", entrustPhone);
                map.put("destname", receiverName);
                map.put("destphone", receiverPhone);
                map.put("createtime", createTime);
                map.put("number", goodsCount);
                map.put("weight", goodsWeight);
                map.put("xray_record", xScan);
                map.put("time", "0");
                if (certPicBm != null)
                    map.put("imgcert", ProcUnit.photoToBase64(certPicBm, 60));
                else
                    map.put("imgcert", "");
                if (goodsPicBm != null)
                    map.put("img", ProcUnit.photoToBase64(goodsPicBm, 60));
                else
                    map.put("img", "");
                if (orderPicBm != null)
                    map.put("imgbill", ProcUnit.photoToBase64(orderPicBm, 60));
                else
                    map.put("imgbill", "");
                if (mark != null) {
                    map.put("mark", mark);
                } else
                    map.put("mark", "");
                map.put("destcity", toCity);
                LogUtils.i("params", map.toString());
                // The token comes from SPUtils with "" as the default, so a missing token still
                // produces a request.
                String url = HttpUrlUtils.getHttpUrl().getAcceptance() + "?access_token=" +
                        SPUtils.get(instance, "access_token", "");
                QBHttp.post(instance, url, map, new QBCallback() {
                    @Override
                    public void doWork(Map<?, ?> map) {
                        LogUtils.i(map.toString());
                        loadingDialog.dismiss();
                        try {
                            // The state is compared as a string against Globals.httpSuccessState.
                            // On success, the returned id and code are kept for the QR request and
                            // the printed label.
                            if (map.get("state").toString().equals(Globals.httpSuccessState)) {
                                showToast("上传成功");
                                orderId = map.get("id").toString();
                                billCode = map.get("code").toString();
                                // For send-more, only the waybill number is cleared and every
                                // other field is kept for the next parcel, then the QR print is
                                // offered.
                                if (isSendMore) {
                                    etOrderNum.setText("");
                                    dialogType = 1;
                                    showDialog("提示", "打印此订单二维码信息吗？",
                                            "确定", "取消", 0);
                                } else {
                                    // Printer settings get the new order id with isDetail false,
                                    // and this screen closes.
                                    Intent i = new Intent(instance, PrinterSettingActivity.class);
                                    i.putExtra("or_id", orderId);
                                    i.putExtra("isDetail", false);
                                    startActivity(i);
                                    instance.finish();
                                }
                            } else {
                                // A rejection by the server is only shown to the user; no local
                                // copy is written in this case.
                                showToast(map.get("mess").toString());
                            }
                        } catch (Exception e) {
                            // An exception while reading the response saves the record locally,
                            // even when the failure came after the success toast.
                            saveJson();
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void doError(Exception e, Map<?, ?> map) {
                        loadingDialog.dismiss();
                        try {
                            // A failed request stores the record locally so it can be uploaded
                            // later.
                            saveJson();
                            if (e != null)
                                e.printStackTrace();
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }

                    @Override
                    public void reDoWork() {

                    }
                });
                break;
            case 1:
                genarationEncoding();
                break;
        }
    }

    /**
     * Builds the same payload as the upload plus "ispost" set to "true" and writes it as JSON.
     * Example: shipper "a/b" gives "物流管理 -a_b-" followed by the current milliseconds and ".json".
     * On success the screen closes unless send-more is active; on failure it stays open with the
     * form intact.
     */
    private void saveJson() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ispost", "true");
        map.put("type", goodsType);
        map.put("name", goodsName);
        map.put("billcode", orderNum);
        map.put("mancerttype", entrustCertType);
        map.put("mancertcode", entrustCertNum);
        map.put("manname", entrustName);
        map.put("manphone", entrustPhone);
        map.put("destname", receiverName);
        map.put("destphone", receiverPhone);
        map.put("createtime", createTime);
        map.put("number", goodsCount);
        map.put("weight", goodsWeight);
        map.put("xray_record", xScan);
        map.put("time", "0");
        if (certPicBm != null)
            map.put("imgcert", ProcUnit.photoToBase64(certPicBm, 60));
        else
            map.put("imgcert", "");
        if (goodsPicBm != null)
            map.put("img", ProcUnit.photoToBase64(goodsPicBm, 60));
        else
            map.put("img", "");
        if (orderPicBm != null)
            map.put("imgbill", ProcUnit.photoToBase64(orderPicBm, 60));
        else
            map.put("imgbill", "");
        if (mark != null) {
            map.put("mark", mark);
        } else
            map.put("mark", "");
        map.put("destcity", toCity);
        String jsonStr = GsonUtil.GsonString(map);
        LogUtils.i(jsonStr);
        // Kept in app-private storage. The millisecond timestamp separates records with the same
        // shipper name. A '/' in the name would point into a folder that doesn't exist.
        String fileName = "物流管理 -" + entrustName.replace("/", "_") + "-" + System.currentTimeMillis() + ".json";
        if (ProcUnit.writeNewFile(instance.getFilesDir().getAbsolutePath()
                + "/" + fileName, jsonStr)) {
            showToast("保存数据成功，等待上传");
            if (!isSendMore) {
                finish();
            }
        } else {
            showToast("保存数据失败");
        }
    }

    /**
     * Set only by a successful upload and read by the QR request and the printed label.
     */
    private String orderId, billCode;

    /**
     * Printer messages: a toast event shows its text, and completion shows a one-button notice
     * under dialogType 2.
     */
    public void onEventMainThread(PrintMsgEvent event) {
        if (event.type == PrinterMsgType.MESSAGE_TOAST) {
            showToast(event.msg);
        } else if (event.type == PrinterMsgType.PRINT_COMPLETE) {
            dialogType = 2;
            showDialog("提示", "打印指令已执行完毕，请查看打印设备", "确定", "", 0);
        }
    }

    /**
     * Asks the server for a URL for the stored orderId and renders it as a 200 by 200 QR bitmap,
     * then prints it. Unlike the other requests, the token is joined with '&'. A failed request or
     * a missing "url" does nothing visible.
     */
    private void genarationEncoding() {
        QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getGenarationEncoding() +
                orderId + "&access_token=" +
                SPUtils.get(instance, "access_token", ""), null, new QBCallback() {
            @Override
            public void doWork(Map<?, ?> map) {
                try {
                    String encodingUrl = map.get("url").toString();
                    bitmapPrint = ZXingUtils.createQRImage(encodingUrl, 200, 200);
                    printEncoding();
                } catch (Exception e) {
                    e.printStackTrace();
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

    /**
     * QR bitmap from genarationEncoding, read by printEncoding right after it is set.
     */
    private Bitmap bitmapPrint;

    // 发送打印的文字和二维码图片
    private void printEncoding() {
        // The label uses the orderNum field, which still holds the submitted number after
        // send-more clears etOrderNum. The other lines read fields that were left filled, and both
        // phone numbers are masked.
        try {
            ArrayList<byte[]> bytes = new ArrayList<byte[]>();
            StringBuffer sb = new StringBuffer();
            sb.append("物流编码：" + billCode + "\n");
            sb.append("运单号：" + orderNum + "\n");
            sb.append("发货人：" + etEntrustCom.getText().toString() + "\n");
            sb.append("发货电话：" + ProcUnit.phoneNumEncryption(etEntrustPhone.getText().toString()) + "\n");
            sb.append("收货人：" + etReceiverCom.getText().toString() + "\n");
            sb.append("收货电话：" + ProcUnit.phoneNumEncryption(etReceiverPhone.getText().toString()) + "\n");
            bytes.add(GPrinterCommand.reset);
            bytes.add(GPrinterCommand.print);
            //加入2个换行
            bytes.add(GPrinterCommand.print);
            bytes.add(GPrinterCommand.print_text);
            // The text is encoded as GBK so the printer receives the Chinese labels; if that
            // encoding is unavailable, the exception is only logged and nothing is queued.
            bytes.add(sb.toString().getBytes("gbk"));
            // PrintPic is obtained through getInstance and is given the QR bitmap with init before
            // printDraw is asked for the raster bytes, so the two calls must stay in this order.
            PrintPic printPic = PrintPic.getInstance();
            printPic.init(bitmapPrint);
            byte[] bytesImage = printPic.printDraw();
            ArrayList<byte[]> printBytes = new ArrayList<byte[]>();
            printBytes.add(bytesImage);
            Log.e("BtService", "image bytes size is :" + bytesImage.length);
            printBytes.add(GPrinterCommand.print);
            bytes.add(GPrinterCommand.print);
            bytes.add(GPrinterCommand.print);
            bytes.add(GPrinterCommand.print);
            bytes.add(GPrinterCommand.print);
            // Final order: reset, feeds, text mode, the text, four feeds, the QR raster, three
            // feeds; the whole list is queued as one job.
            bytes.add(bytesImage);
            bytes.add(GPrinterCommand.print);
            bytes.add(GPrinterCommand.print);
            bytes.add(GPrinterCommand.print);
            //往打印的队列中加入多个指令
            PrintQueue.getQueue(getApplicationContext()).add(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
