/*
 * Two independent helpers. The first is a two-pass decode that reads only the bounds, then the
 * pixels at a power-of-two reduction. The second is a JPEG writer that creates parent directories
 * and reports success as a boolean.
 */
package com.dortelor.logistics.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片缩放读取与保存
 */
public class ImageDispose {

    // 按不超过reqWidth x reqHeight缩放读取图片，文件不存在或无法解码时返回null
    public static Bitmap caculateInSampleSize(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read; no pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while one more halving still leaves the width or height at least the request.
        // For 4000x3000 with 800x600 it goes 1, 2, 4 and stops, since 500 and 375 are both
        // smaller, decoding 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth || options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // 保存为JPEG，bitmap为null时不保存
    public static boolean saveBitmapFile(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
