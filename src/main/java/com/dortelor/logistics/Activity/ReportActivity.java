/*
 * Collects a report on suspicious goods and a person, with up to three camera photos and the
 * current address, and posts it to the server. Location updates start on each resume through
 * checkPer(6) and stop on pause, and each fix fills the address field. Tapping a photo slot
 * records its number in requestCoede and calls checkPer(4), the code of the camera branch in
 * requestPerPass. The camera writes to a fixed file, returns through onActivityResult with code 2,
 * and checkPer(8) then decodes that file into the chosen slot. sendReport reads and checks the
 * fields and asks for confirmation, dialogOk posts them with the photos as comma-joined Base64,
 * and clearInfo resets the form after a response.
 */
package com.dortelor.logistics.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.Views.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//线索上报
public class ReportActivity extends BaseActivity1 implements AMapLocationListener
{
    /**
     * Set in initViews and used as the Context and click listener throughout.
     */
    private ReportActivity instance;//上下文对象
    private LoadingDialog loadingDialog;

    private EditText etSusGood, etSusPerson, etSusTel, etSusAddress, etSusMessage;
    private ImageView ivAddPic;//添加照片
    private ImageView iv1, iv2, iv3;//照片0-2
    private Button btUpload;//上传
    /**
     * Photo slot 1 to 3 of the last tapped image view; getImage reads it when the photo comes back
     * to choose which bitmap field gets it.
     */
    private int requestCoede;//请求代码
    /**
     * The camera writes here; the same path is set again before each capture, and the file is
     * deleted after a successful decode.
     */
    private File temp = new File(Environment.getExternalStorageDirectory(),
            PHOTO_FILE_NAME);
    /**
     * Each photo stays null until taken; sendReport encodes only the non-null ones, in slot order
     * 1, 2, 3.
     */
    protected Bitmap pic1 = null;
    protected Bitmap pic2 = null;
    protected Bitmap pic3 = null;
    private List<String> images = new ArrayList<>();

    /**
     * Base64 photos joined by commas, built in sendReport and sent by dialogOk.
     */
    private String img = "";
    /**
     * Copied from the input fields in sendReport and read later by dialogOk; address is also set
     * by each location fix.
     */
    private String goods, people, mp, address = "", sketch = "";
    /**
     * Created in initData; onPause, onDestroy and the code-6 branch of requestPerPass all use it.
     */
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;

    @Override
    public void initViews() {
        setContentView(R.layout.report_activity);
        instance = this;
        assignViews();
    }

    //绑定视图
    private void assignViews() {
        loadingDialog = new LoadingDialog(instance);
        etSusGood = (EditText) findViewById(R.id.et_suspicious_good);
        etSusPerson = (EditText) findViewById(R.id.et_suspicious_person);
        etSusTel = (EditText) findViewById(R.id.et_suspicious_tel);
        etSusAddress = (EditText) findViewById(R.id.et_suspicious_address);
        etSusMessage = (EditText) findViewById(R.id.et_suspicious_message);
        ivAddPic = (ImageView) findViewById(R.id.iv_add_pic);
        iv1 = (ImageView) findViewById(R.id.iv_addpic1);
        iv2 = (ImageView) findViewById(R.id.iv_addpic2);
        iv3 = (ImageView) findViewById(R.id.iv_addpic3);
        btUpload = (Button) findViewById(R.id.bt_send);
    }

    //初始化标题栏
    @Override
    public void initTitleBar() {
        setTitle("线索上报");
        showBackwardView(true);
    }

    @Override
    public void initData() {
        // The contact phone is prefilled from the stored "staff_mp", or left empty if nothing is
        // stored.
        etSusTel.setText(SPUtils.get(instance, "staff_mp", "").toString());
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        // High-accuracy mode with 10000 ms between location updates.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(10000);
        mlocationClient.setLocationOption(mLocationOption);
        if (!checkNetwork()) {
        }
    }

    @Override
    public void addListener() {
        // The activity handles all five views itself and tells them apart by id in onClick.
        ivAddPic.setOnClickListener(instance);
        iv1.setOnClickListener(instance);
        iv2.setOnClickListener(instance);
        iv3.setOnClickListener(instance);
        btUpload.setOnClickListener(instance);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_pic://增加照片
                break;
            case R.id.iv_addpic1://1号照片空间
                // The slot is remembered before the permission check because getImage reads it
                // only after the camera returns.
                requestCoede = 1;
                checkPer(4);
                break;
            case R.id.iv_addpic2://2号照片空间
                requestCoede = 2;
                checkPer(4);
                break;
            case R.id.iv_addpic3://3号照片空间
                requestCoede = 3;
                checkPer(4);
                break;
            case R.id.bt_send:
                sendReport();
                break;
        }
    }

    private void sendReport() {
        goods = etSusGood.getText().toString();
        people = etSusPerson.getText().toString();
        mp = etSusTel.getText().toString();
        address = etSusAddress.getText().toString();
        sketch = etSusMessage.getText().toString();
        StringBuffer sb = new StringBuffer("");
        if (pic1 != null) {
            // Each photo is encoded at 60 and followed by a comma, so two photos give "A,B,"
            // before the trim below makes it "A,B".
            sb.append(ProcUnit.photoToBase64(pic1, 60)+",");
        }
        if (pic2 != null) {
            sb.append(ProcUnit.photoToBase64(pic2, 60)+",");
        }
        if (pic3 != null) {
            sb.append(ProcUnit.photoToBase64(pic3, 60)+",");
        }
        img = sb.toString();
        // With no photos img stays empty; otherwise the trailing comma is removed.
        if (img.length() > 1){
            img = img.substring(0, img.length() -1);
        }
        // Checks run in order and the first failure shows its toast and stops: names need at least
        // 2 characters and the phone exactly 11; only when all pass is the confirmation dialog
        // shown.
        if (!textNotEmpty(goods)) {
            showToast("请输入可疑物品名称");
        } else if (goods.length() < 2) {
            showToast("可疑物品名称长度过短");
        } else if (!textNotEmpty(people)) {
            showToast("请输入可疑人员姓名");
        } else if (people.length() < 2) {
            showToast("可疑人员姓名长度过短");
        } else if (!textNotEmpty(mp)) {
            showToast("请输入上报人联系电话");
        } else if (mp.length() != 11) {
            showToast("上报人联系电话格式有误");
        } else {
            // The request itself is built in dialogOk, which sends the values captured above.
            showDialog("提示信息", "确定发送信息吗？", "确定", "取消", 0);
        }
    }

    @Override
    protected void dialogOk() {
        // The values sent are those read in sendReport, not the field text at the time of
        // confirming.
        loadingDialog.show("正在上传信息");
        Map<String, Object> param = new HashMap<>();
        param.put("goods", goods);
        param.put("people", people);
        param.put("mp", mp);
        param.put("img", img);
        param.put("address", address);
        param.put("sketch", sketch);
        // Posts to the getReportClue endpoint with the stored access_token in the query string.
        QBHttp.post(instance, HttpUrlUtils.getHttpUrl().getReportClue() +
                "?access_token=" + SPUtils.get(instance, "access_token", ""), param, new QBCallback() {
            @Override
            public void doWork(Map<?, ?> map) {
                LogUtils.i(map.toString());
                loadingDialog.dismiss();
                // Any response that reaches doWork counts as success; its body is only logged.
                showToast("上报成功");
                clearInfo();
            }

            @Override
            public void doError(Exception ex, Map<?, ?> map) {
                loadingDialog.dismiss();
                // The form is kept on error so the same report can be sent again.
                showToast("上报失败，请稍后再试");
            }

            @Override
            public void reDoWork() {
            }
        });
    }

    //清空信息数据
    private void clearInfo() {
        // The phone and address fields are not cleared, so they carry over to the next report.
        etSusMessage.setText("");
        etSusPerson.setText("");
        etSusGood.setText("");
        goods = "";
        people = "";
        sketch = "";
        img = "";
        pic1 = null;
        pic2 = null;
        pic3 = null;
        iv1.setImageResource(R.mipmap.add_pic1);
        iv2.setImageResource(R.mipmap.add_pic1);
        iv3.setImageResource(R.mipmap.add_pic1);
        // Slots 2 and 3 are hidden again; getImage reveals each one only after the one before it
        // is filled.
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 2 is the camera launched in requestPerPass. After RESULT_OK, code 8 decodes the
            // saved file.
            case 2:
                // Only a completed capture goes on to the decode branch, code 8 of requestPerPass.
                if (resultCode == RESULT_OK)
                    checkPer(8);
                break;
        }
        // Every result, handled or not, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void requestPerPass(int requestCode) {
        if (requestCode == 4) {
            //选拍照上传
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The same path is reused each time, so a new capture overwrites any earlier file left
            // there.
            temp = new File(Environment.getExternalStorageDirectory(),
                    PHOTO_FILE_NAME);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(temp));
            // Request code 2 is the one onActivityResult waits for.
            startActivityForResult(intent, 2);

        } else if (requestCode == 8) {
            // The photo is decoded only when external storage is mounted; otherwise a toast is
            // shown and the slot stays as it was.
            if (hasSdcard()) {
                savaImage(temp.getPath());
            } else {
                Toast.makeText(instance, "未找到存储卡，无法存储照片！",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 6) {
            //开始定位
            mlocationClient.startLocation();
        }
    }

    //判断是否有SD卡
    private boolean hasSdcard() {
        // Returns true only when the external storage state is MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decodes the photo at path downscaled by its longer side, hands it to getImage, then deletes
     * the file.
     */
    private void savaImage(String path) {
        try {
            final int IMAGE_MAX_SIZE = 1000;
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inJustDecodeBounds = true;
            // This pass only fills outWidth and outHeight; no pixels are loaded.
            BitmapFactory.decodeFile(path, o);

            // Calculate inSampleSize
            int scale = 1;
            int iWidth = o.outWidth;
            int iHeight = o.outHeight;
            // The scale is the longer side divided by 1000 with integer division: 2500x1800 gives
            // 2, 1999 wide gives 1, and any side of 1000 or less gives 1.
            if (iWidth > iHeight) {
                if (iWidth > IMAGE_MAX_SIZE) {
                    scale = iWidth / IMAGE_MAX_SIZE;
                } else {
                    scale = 1;
                }
            } else {
                if (iHeight > IMAGE_MAX_SIZE) {
                    scale = iHeight / IMAGE_MAX_SIZE;
                } else {
                    scale = 1;
                }
            }
            o.inSampleSize = scale;
            // Decode with inSampleSize
            o.inJustDecodeBounds = false;
            // The real decode reuses the same options, now with the sample size and RGB_565 set.
            Bitmap bm = BitmapFactory.decodeFile(path, o);
            // The file is deleted only when decoding succeeded; a failed decode leaves it on
            // storage.
            if (bm != null) {
                getImage(bm);
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //拿到照片数据
    public void getImage(Bitmap bitmap) {
        // Filling slot 1 reveals slot 2 and filling slot 2 reveals slot 3, so the slots open in
        // order; any other code discards the bitmap.
        switch (requestCoede) {
            default:
                break;
            case 1:
                pic1 = bitmap;
                iv2.setVisibility(View.VISIBLE);
                iv1.setImageBitmap(pic1);
                break;
            case 2:
                pic2 = bitmap;
                iv3.setVisibility(View.VISIBLE);
                iv2.setImageBitmap(pic2);
                break;
            case 3:
                pic3 = bitmap;
                iv3.setImageBitmap(pic3);
                break;
        }
    }

    /**
     * The capture file name, placed at the root of external storage.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

    @Override
    protected void onDestroy() {
        // Each bitmap that is still alive is recycled before the location client is released.
        if (pic1 != null) {
            if (!pic1.isRecycled()) {
                pic1.recycle();
                pic1 = null;
            }
        }
        if (pic2 != null) {
            if (!pic2.isRecycled()) {
                pic2.recycle();
                pic2 = null;
            }
        }
        if (pic3 != null) {
            if (!pic3.isRecycled()) {
                pic3.recycle();
                pic3 = null;
            }
        }
        // Releases the location client created in initData.
        mlocationClient.onDestroy();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop while the screen is paused; onResume restarts them through
        // checkPer(6).
        mlocationClient.stopLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Code 6 is the branch of requestPerPass that starts location updates.
        checkPer(6);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // An error code of 0 means a valid fix; any other code is logged with its info and the
        // address field is left unchanged.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功，填入地址
                Log.i("location = ", amapLocation.getAddress());
                // Each fix overwrites both address and the field, including any text typed there.
                address = amapLocation.getAddress();
                etSusAddress.setText(address);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }
}
