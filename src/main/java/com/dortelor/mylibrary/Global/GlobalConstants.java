/*
 * Holds static, mutable settings: two update-service endpoints and a folder path under external
 * storage, resolved once when the class loads.
 */
package com.dortelor.mylibrary.Global;

import android.os.Environment;

public class GlobalConstants {
    public static String URL_appGetVERSIONNUM = "http://update.appvendor.example/api/newVersion";//获取最新版本!!!!!!!
    public static String URL_appGetVERSIONCONTENT = "http://update.appvendor.example/api/version";//获取最新版本内容!!!!!!!!!
    public static String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/fireControlFile";
}
