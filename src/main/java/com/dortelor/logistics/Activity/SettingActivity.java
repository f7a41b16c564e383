/*
 * Runs a settings screen with rows for area selection, the default Bluetooth device and password
 * change; it also shows the app version and runs an update check. The update check goes through an
 * Update object in two callback steps. onGetVsersion takes the version reply and requests the
 * version content, and onGetVsersionContent passes the new version's details and dialog text back
 * to the Update object. dialogOk opens UpdateActivity with download extras. All four rows share
 * one click handler, the activity itself.
 */
package com.dortelor.logistics.Activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelor.logistics.BluetoothPrinter.BluetoothUtil;
import com.dortelor.logistics.BluetoothPrinter.BondBtActivity;
import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.CheckNetwork;
import com.dortelor.logistics.Utils.GsonUtil;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.mylibrary.Utils.Update;

import java.util.Map;

/**
 * 设置主页面
 */
public class SettingActivity extends BaseActivity1 implements Update.OnGetVsersion {


    /**
     * Holds this activity and is used wherever a Context or a click listener is passed.
     */
    private SettingActivity instance;
    private LinearLayout llSelectArea,llBluetooth,llCheckVersion,llResetPsw;
    private BluetoothAdapter adapter;
    private int mSelectedPosition = -1;
    private TextView tvBluetooth,tvVersionName;

    private Update updata;
    private String fileName;

    @Override
    public void initTitleBar() {
        setTitle("设置");
        showBackwardView(true);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.setting_activity);
        instance = this;
        assignViews();
    }

    private void assignViews() {
        llSelectArea = (LinearLayout) findViewById(R.id.ll_select_area);
        llBluetooth = (LinearLayout) findViewById(R.id.ll_bluetooth);
        llCheckVersion = (LinearLayout) findViewById(R.id.ll_check_version);
        llResetPsw = (LinearLayout) findViewById(R.id.ll_reset_psw);

        tvBluetooth = (TextView) findViewById(R.id.tv_bluetooth);
        tvVersionName = (TextView) findViewById(R.id.tv_versionname);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty name means no default device is saved. Reading it in onResume keeps the label
        // current after returning from BondBtActivity.
        String blueDevice = BluetoothUtil.getDefaultBluetoothDeviceName(instance);
        if (blueDevice.equals("")) {
            tvBluetooth.setText("选择默认蓝牙设备");
        }else {
            tvBluetooth.setText("已选择默认蓝牙设备" + blueDevice + ",点击更换");
        }
    }

    @Override
    public void initData() {
        tvVersionName.setText("千百物流业治安管理信息系统\n版本信息 V"+ getVersionName());
    }


    @Override
    public void addListener() {
        // All four rows share onClick below, which dispatches on the view id.
        llSelectArea.setOnClickListener(instance);
        llBluetooth.setOnClickListener(instance);
        llCheckVersion.setOnClickListener(instance);
        llResetPsw.setOnClickListener(instance);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_select_area:
                startActivity(new Intent(instance,SettingAreaActivity.class));
                break;
            case R.id.ll_bluetooth:
                startActivity(new Intent(instance,BondBtActivity.class));
                break;
            case R.id.ll_check_version:
                getVersion();
                break;
            case R.id.ll_reset_psw:
                startActivity(new Intent(instance,ModiPassActivity.class));
                break;

        }

    }

    public void getVersion() {
        // Without a network the check stops here with a toast, no Update object is created and no
        // version callback follows this tap.
        if (!CheckNetwork.isNetworkAvailable(instance)){
            showToast("网络未连接");
            return;
        }
        // A new Update is created for each tap and stored in the field, so both callbacks below
        // act on the latest check.
        updata = new Update(instance,7);
        updata.clikCheck(true);
        updata.setOnReturnedValue(instance);
    }


    /**
     * 更新新版app
     */
    protected void dialogOk() {
        // The download URL joins the service base URL and fileName with a slash; the file name,
        // version text and time are passed as extras too.
        Intent intent =  new Intent(instance,UpdateActivity.class);
        intent.putExtra("url", HttpUrlUtils.getHttpUrl().getBaseUrl() +"/" + fileName);
        intent.putExtra("file", fileName);
        intent.putExtra("versionInfo", versionInfo);
        intent.putExtra("time", versionTime);
        startActivity(intent);
    }

    private String versionInfo , versionTime ;
    /**
     * 获取版本信息
     */
    public String getVersionName() {
        // Returns an empty string if the package lookup fails, whereas the static overload below
        // returns null.
        String s = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            s = info.versionName;
        } catch (Exception e) {}
        return s;
    }
    private String updateType;
    @Override
    public void onGetVsersion(String value) {
        Map<String,Object> map = GsonUtil.JsonToMap(value);
        Log.i("map",map.toString());
        // Only a reply whose mess field equals "success" moves on to the content request, which is
        // given the installed version name and the data field as text.
        if (map.get("mess").equals("success")) {
            updata.checkVerdionContent(getVersionName(instance), map.get("data").toString());
        }
    }


    @Override
    public void onGetVsersionContent(String value) {
        Map<String,Object> map = GsonUtil.JsonToMap(value);
        Log.i("map",map.toString());
        if (map.get("mess").equals("success")) {
            // The av_content field is used twice: as the dialog text, passed with 16.0f and 0, and
            // in the version record along with name, download URL, force flag, file name and id.
            updata.setDialogContent(16.0f, 0, map.get("av_content").toString());
            updata.setVersionNewContent(map.get("av_name").toString(), map.get("av_content").toString(), map.get("av_downurl").toString(), map.get("av_is_force").toString(), map.get("av_file_name").toString(), map.get("av_id").toString());
        }
    }

    /**
     * Static form that takes any Context and returns null if the package is not found;
     * onGetVsersion uses this one.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
