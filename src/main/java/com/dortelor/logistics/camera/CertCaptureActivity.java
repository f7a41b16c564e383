/*
 * Launches the system camera to save a photo as photo.jpg at the root of external storage, then
 * runs Tesseract OCR on it on a background thread with the "number" data under logistics/ on
 * external storage. The first 18-character run in any text line that matches the ID-number pattern
 * and passes ProcUnit.checkCertNo is returned as extra "no" with RESULT_OK. A cancelled capture, a
 * missing photo or no match gives RESULT_CANCELED. The loading dialog covers recognition and is
 * dismissed on the UI thread before the activity finishes.
 */
package com.dortelor.logistics.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.dortelor.logistics.Activity.BaseActivity;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.ToastUtil;
import com.dortelor.logistics.Views.LoadingDialog;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;

/**
 * 身份证识别：拍照到 <外部存储>/photo.jpg，用识别数据读出身份证号，返回 "no"
 */
public class CertCaptureActivity extends BaseActivity {
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        // The camera is launched only on a fresh start; after recreation the pending result still
        // arrives in onActivityResult.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the full image to this fixed path, so
            // onActivityResult checks the file rather than the returned data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile()));
            try {
                // onActivityResult does not check request code 1 and treats any result as the
                // capture.
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showShort(this, "未找到相机");
                finish();
            }
        }
    }

    private static File photoFile() {
        return new File(Environment.getExternalStorageDirectory(), "photo.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing photo is treated as a cancel even when resultCode is RESULT_OK.
        if (resultCode != RESULT_OK || !photoFile().exists()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        loadingDialog.show("正在识别身份证号");
        // OCR runs off the main thread, and the result comes back through runOnUiThread because
        // the dialog must be touched on the UI thread.
        new Thread() {
            @Override
            public void run() {
                final String no = readCertNo(photoFile());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (no == null) {
                            ToastUtil.showShort(CertCaptureActivity.this, "未识别到身份证号，请重新拍照或手动输入");
                            setResult(RESULT_CANCELED);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("no", no);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                });
            }
        }.start();
    }

    /**
     * 识别图片中的文字，取第一个校验通过的18位身份证号；没有则返回null
     */
    private static String readCertNo(File photo) {
        String text = null;
        TessBaseAPI api = new TessBaseAPI();
        try {
            // If init returns false, text stays null and the method returns null; end() in finally
            // releases the engine whether init, setImage or recognition succeeds or fails.
            if (api.init(Environment.getExternalStorageDirectory().getAbsolutePath() + "/logistics/", "number")) {
                api.setImage(photo);
                text = api.getUTF8Text();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            api.end();
        }
        if (text == null) {
            return null;
        }
        // Spaces are removed and letters upper-cased so a lowercase x check digit can match; a
        // 20-character line is tried at start positions 0, 1 and 2.
        for (String line : text.split("\n")) {
            String s = line.replace(" ", "").toUpperCase();
            for (int i = 0; i + 18 <= s.length(); i++) {
                String no = s.substring(i, i + 18);
                // The regex requires 17 digits then a digit or X before the checksum test in
                // checkCertNo.
                if (no.matches("\\d{17}[0-9X]") && ProcUnit.checkCertNo(no)) {
                    return no;
                }
            }
        }
        return null;
    }
}
