/*
 * Thin helpers: the network check delegates to CheckNetwork, time text to ProcUnit, and the file
 * test returns false when dir or fileName is null.
 */
package com.dortelor.logistics.Utils;

import android.content.Context;

import java.io.File;

public class ToolsUtils {

    public static boolean checkNetwork(Context context) {
        return CheckNetwork.isNetworkAvailable(context);
    }

    // unix秒转日期文字
    public static String getStrTime(String time) {
        return ProcUnit.getStrTime(time);
    }

    // 文件是否存在
    public static boolean getFilePath(String dir, String fileName) {
        return dir != null && fileName != null && new File(dir, fileName).exists();
    }
}
