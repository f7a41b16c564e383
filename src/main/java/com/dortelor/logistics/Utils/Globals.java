/*
 * Holds app-wide string constants: reply state codes, staff real-name verification states and an
 * external storage folder path.
 */
package com.dortelor.logistics.Utils;

import android.os.Environment;

/**
 * 全局变量
 */
public class Globals {

    /**
     * FileService compares a reply's "state" field to this value to decide whether to delete an
     * uploaded file.
     */
    public static String httpSuccessState = "0"; //访问成功状态
    public static String httpFaildState = "1";   //访问失败状态
    public static String httpTokenFailure = "10";//token过期

    public static String staffIsRealNo = "0";//未实名制
    public static String staffIsRealSuc  = "1";//成功实名制
    public static String staffIsRealIng  = "2";//申请实名制中
    public static String staffIsRealFaild  = "3";//实名制失败

    /**
     * The path is resolved once, when the class is first loaded.
     */
    public static String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fireControlFile/";

}
