/*
 * Opens the back camera in onResume and releases it in onPause, starting the preview as soon as
 * both the camera and the SurfaceView holder exist, whichever comes second. Each preview frame
 * goes to onPreviewFrame, which decodes its luminance plane with a MultiFormatReader limited to QR
 * and seven 1D formats, first as captured and then rotated 90 degrees. The first decoded text is
 * returned as extra "result" with RESULT_OK, and the done flag stops further frames from being
 * processed.
 */
package com.dortelor.logistics.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dortelor.logistics.Activity.BaseActivity1;
import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码/条码：相机预览帧用 zxing 解码，结果放在 "result" 中返回
 */
public class CaptureActivity extends BaseActivity1 implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * One reader serves every frame: hints are set once in initData, and decode resets it after
     * each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set on the first success so that frames arriving between finish() and onPause are ignored.
     */
    private boolean done = false;

    @Override
    public void initTitleBar() {
        setTitle("扫一扫");
        showBackwardView(true);
    }

    @Override
    public void initViews() throws Exception {
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
    }

    @Override
    public void initData() throws Exception {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Limits the decoders tried on each frame to these eight formats.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.ITF));
        reader.setHints(hints);
    }

    @Override
    public void addListener() throws Exception {
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A RuntimeException here, for example when the camera is in use, and a null return
            // both end in the toast and finish below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtil.showShort(this, "无法打开相机");
            finish();
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Continuous-picture focus is applied only when supported; a parameter failure is
            // logged and the default focus is kept.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            LogUtils.i("camera parameters: " + e.getMessage());
        }
        // Rotates only the on-screen preview for portrait; the frame bytes stay in sensor
        // orientation, hence the rotated retry in onPreviewFrame.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // On the first resume the surface usually does not exist yet and surfaceCreated starts the
        // preview; on later resumes the holder is kept, so the preview starts here.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.i("camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored for onResume, and cleared in surfaceDestroyed so that the preview is not attached
        // to a destroyed surface.
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /**
     * 预览帧为 NV21，前 width*height 字节是亮度；先按原方向解码，再按竖屏旋转90度解码
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null) {
            return;
        }
        Camera.Size size = null;
        try {
            size = (cam != null ? cam : camera).getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            LogUtils.i("preview size: " + e.getMessage());
        }
        // Only the first w*h bytes, the luminance plane of an NV21 frame (w*h*3/2 bytes), are
        // read, so shorter buffers are skipped.
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        int w = size.width, h = size.height;
        Result result = decode(new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false));
        if (result == null) {
            byte[] rotated = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Rotates clockwise: pixel (x, y) goes to row x, column h-1-y of an image h
                    // wide. With w=4 and h=3, (0,0) moves to index 0*3+2 = 2, the top-right
                    // corner.
                    rotated[x * h + h - 1 - y] = data[y * w + x];
                }
            }
            // The rotated buffer is h wide and w tall, so width and height are swapped.
            result = decode(new PlanarYUVLuminanceSource(rotated, h, w, 0, 0, h, w, false));
        }
        if (result != null) {
            done = true;
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private Result decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reader is reset after every attempt, decoded or not, so the next frame starts
            // from a clean state.
            reader.reset();
        }
    }
}
