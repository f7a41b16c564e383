/*
 * area is read once at startup; a later change to the stored value reaches this field only when
 * code assigns it.
 */
package com.dortelor.logistics.Utils;

import android.app.Application;

/**
 * 应用入口：启动时读取已选地区(SP "area"，默认西安)，HttpUrlUtils据此选服务器。
 * 没有Bugly的应用ID，所以不初始化Bugly(不联网)，CrashReport.postCatchedException此时不上报。
 */
public class ExpressApp extends Application {

    public static String area = "xian";

    @Override
    public void onCreate() {
        super.onCreate();
        area = SPUtils.get(this, "area", "xian").toString();
    }
}
