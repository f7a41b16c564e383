/*
 * Logs at info level with tag "logistics" unless one is passed; String.valueOf turns a null msg
 * into the text "null".
 */
package com.dortelor.logistics.Utils;

import android.util.Log;

/**
 * 日志工具，msg可为null
 */
public class LogUtils {

    private static final String TAG = "logistics";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
