/*
 * Base for the app's activities. It registers each instance with the default EventBus on create
 * and unregisters it on destroy, and it shows toasts and alert dialogs, checks connectivity and
 * runs runtime permission requests. Subclasses override dialogOk and dialogCancel to react to the
 * dialog buttons, and requestPerPass to continue once a permission type is granted. checkPer and
 * onRequestPermissionsResult both end in requestPerPass with the same type number, which also
 * serves as the permission request code.
 */
package com.dortelor.logistics.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dortelor.logistics.BluetoothPrinter.NoEvent;
import com.dortelor.logistics.Utils.CheckNetwork;

import de.greenrobot.event.EventBus;

/**
 * 基础Activity：对话框、提示、权限、网络检查，以及EventBus的注册
 */
public class BaseActivity extends AppCompatActivity {

    protected int FiDialogType = 0;
    // 定位权限在onResume中申请，被拒绝后本界面不再申请，以免反复弹出
    private boolean FbLocationDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids registering the same instance twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // EventBus 2.x 要求订阅者至少有一个onEvent方法
    public void onEventMainThread(NoEvent e) {
    }

    /**
     * A button is added only when its label is non-null and non-empty, so passing null or "" for
     * sCancel gives a dialog with one button. Each button calls its hook before dismissing. The
     * dialog is always built and returned, but it is shown only while the activity is not
     * finishing.
     */
    protected AlertDialog showDialog(String sCaption, String sText, String sOk, String sCancel, int iLayout) {
        // iLayout: 调用方都传0，只显示文字
        AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
        oBuilder.setMessage(sText);
        oBuilder.setTitle(sCaption);
        if (sOk != null && sOk.length() > 0) {
            oBuilder.setPositiveButton(sOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogOk();
                    dialog.dismiss();
                }
            });
        }
        if (sCancel != null && sCancel.length() > 0) {
            oBuilder.setNegativeButton(sCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogCancel();
                    dialog.dismiss();
                }
            });
        }
        AlertDialog oDialog = oBuilder.create();
        if (!isFinishing()) {
            oDialog.show();
        }
        return oDialog;
    }

    protected void dialogOk() {
    }

    protected void dialogCancel() {
    }

    /**
     * Maps a type number to the permissions it needs. Types other than 4, 6, 7 and 8 get an empty
     * array.
     */
    private String[] permissions(int piType) {
        switch (piType) {
            case 4:
                return new String[]{Manifest.permission.CAMERA};
            case 6:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case 7:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            case 8:
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return new String[0];
        }
    }

    /**
     * 权限已有时直接调用requestPerPass，否则申请权限，通过后再调用
     * 4-相机 6-定位 7-读存储 8-写存储
     */
    protected void checkPer(int piType) {
        String[] oPers = permissions(piType);
        boolean lbGranted = true;
        // Below API 23 permissions are granted at install time, so the loop is skipped and
        // lbGranted stays true. An unknown type has an empty array, so it also goes straight to
        // requestPerPass.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String sPer : oPers) {
                if (ContextCompat.checkSelfPermission(this, sPer) != PackageManager.PERMISSION_GRANTED) {
                    lbGranted = false;
                }
            }
        }
        if (lbGranted) {
            requestPerPass(piType);
        } else if (piType != 6 || !FbLocationDenied) {
            // Location (type 6) is asked for again only if it has not been refused earlier in this
            // activity instance. The other types are asked for every time.
            ActivityCompat.requestPermissions(this, oPers, piType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as refused. Every
        // entry must be granted for the type to pass.
        boolean lbGranted = grantResults.length > 0;
        for (int iResult : grantResults) {
            if (iResult != PackageManager.PERMISSION_GRANTED) lbGranted = false;
        }
        if (lbGranted) {
            requestPerPass(requestCode);
        } else {
            // Recording the refusal here is what stops checkPer, called from onResume, from asking
            // for location again in a loop.
            if (requestCode == 6) FbLocationDenied = true;
            showToast("未获得所需权限，无法使用该功能");
        }
    }

    // 权限通过后的处理，由子类实现
    protected void requestPerPass(int piType) {
    }

    public boolean checkNetwork() {
        return CheckNetwork.isNetworkAvailable(this);
    }

    public void showMess(String sMess, boolean bLong) {
        // Uses the application context so the toast holds no reference to this activity.
        Toast.makeText(getApplicationContext(), sMess, bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showToast(String sMess) {
        Toast.makeText(getApplicationContext(), sMess, Toast.LENGTH_SHORT).show();
    }

    public boolean textNotEmpty(String sText) {
        return sText != null && sText.length() > 0;
    }

    // 本地待发文件所在目录
    public String appPath() {
        return getFilesDir().getAbsolutePath();
    }
}
