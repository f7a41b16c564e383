/*
 * Encodes a Bitmap as JPEG at a clamped quality and returns the Base64 text, or an empty string
 * when the bitmap is null or encoding fails.
 */
package com.dortelor.logistics.Utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Utils {
    /**
     * 从源中获取base64图片字符串
     *
     * @param oSrc     源图
     * @param iQuality 图片压缩质量: 0-100 0:最差质量 100:最好质量
     * @return 图片的base64字符串
     */
    public static String photoToBase64(Bitmap oSrc, int iQuality) {
        String sReturn = "";

        // Quality is clamped to 0–100. Example: 150 becomes 100 and -5 becomes 0.
        if (iQuality > 100) {
            iQuality = 100;
        }

        if (iQuality < 0) {
            iQuality = 0;
        }

        if (oSrc != null) {
            ByteArrayOutputStream oBuffer = null;

            try {
                // 内存图片输出流
                oBuffer = new ByteArrayOutputStream();

                // 把图片压缩到输出流
                oSrc.compress(Bitmap.CompressFormat.JPEG, iQuality, oBuffer);

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // data. With Base64.DEFAULT, Android inserts line breaks into the output.
                oBuffer.flush();
                oBuffer.close();

                // 转换到base64
                sReturn = Base64.encodeToString(oBuffer.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {

            } finally {
                // The stream is flushed and closed a second time. A failure here replaces any
                // result with an empty string.
                if (oBuffer != null) {
                    try {
                        oBuffer.flush();
                        oBuffer.close();
                    } catch (Exception e2) {
                        sReturn = "";
                    }
                }
            }
        }

        return sReturn;
    }
}
