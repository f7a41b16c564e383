package com.dortelor.logistics.Utils;

import android.util.Log;

/**
 * 日志工具，msg可为null
 */
public class LogUtils {

    public static boolean isDebug = true;
    private static final String TAG = "logistics";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag == null ? TAG : tag, String.valueOf(msg));
        }
    }
}
