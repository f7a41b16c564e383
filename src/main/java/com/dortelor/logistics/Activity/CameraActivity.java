/*
 * Hands off to the system camera app to take one photo into a fixed file in external storage. It
 * then finishes with RESULT_OK or RESULT_CANCELED, so the caller knows whether a photo was taken.
 * If no camera app exists, it cancels at once.
 */
package com.dortelor.logistics.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.dortelor.logistics.Utils.ToastUtil;

import java.io.File;

/**
 * 调用系统相机拍照，照片保存为 <外部存储>/photo.jpg
 */
public class CameraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation launches the camera. After the activity is recreated, for
        // example on rotation, the pending result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "photo.jpg")));
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showShort(this, "未找到相机");
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK is passed back as cancelled.
        setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
