/*
 * Drives an app-update check from a two-button screen, using Update as the engine and this
 * activity as its callback target. Each button builds a new Update for
 * GlobalConstants.URL_appGetVERSIONNUM and registers the activity as its listener. The first
 * button also passes an IntentUtils to set the dialog style, and the second sets download style 1.
 * Update's JSON replies come back through two stages: onGetVsersion hands the local version name
 * and the reply's "data" to checkVerdionContent, and onGetVsersionContent hands the server version
 * fields to setVersionNewContent. The setDownloadUI style hooks are all left empty.
 */
package com.dortelor.mylibrary.Activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dortelor.mylibrary.Global.GlobalConstants;
import com.dortelor.mylibrary.Implements.setDownloadUI;
import com.dortelor.mylibrary.R;
import com.dortelor.mylibrary.Utils.GsonUtil;
import com.dortelor.mylibrary.Utils.IntentUtils;
import com.dortelor.mylibrary.Utils.Update;

import java.util.Map;

/**
 * Both callbacks read the updata field, so they only work after a click has created an Update, and
 * they act on whichever Update the latest click built.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,Update.OnGetVsersion,setDownloadUI{
    private Button but,but2;
    /**
     * Replaced on every click, so a reply from an earlier check still runs against the newest
     * Update object.
     */
    private Update updata;
    /**
     * Set once when the view is built; stays null if the package lookup in getVersionName fails.
     */
    private String versionName;
    private IntentUtils intentUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qb_updateutils_activity_main);
        initView();
    }

    private void initView() {
        but = (Button) findViewById(R.id.but);
        but2 = (Button) findViewById(R.id.but2);
        but.setOnClickListener(this);
        but2.setOnClickListener(this);
        // Read once up front so the first callback can compare against it without another package
        // lookup.
        versionName = getVersionName(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but){
            // A fresh Update per click, so style settings from an earlier click never carry over
            // to this check.
            updata = new Update(MainActivity.this, GlobalConstants.URL_appGetVERSIONNUM,4);
            //true表示 在界面点击后直接弹出
            updata.clikCheck(true);
            updata.setOnReturnedValue(this);
            // A new IntentUtils is handed to setUpDateActivityStyles below; without that call the
            // dialog keeps its default style.
            intentUtils = new IntentUtils();

            //设置点击弹框的样式，如果不设置按照默认样式弹框
            updata.setUpDateActivityStyles(intentUtils);
        }

        if (v.getId() == R.id.but2){
            // Same setup as the first button, except it picks a download style instead of passing
            // dialog styles.
            updata = new Update(MainActivity.this, GlobalConstants.URL_appGetVERSIONNUM,4);
            //true表示 在界面点击后直接弹出
            updata.clikCheck(true);
            updata.setOnReturnedValue(this);
            //设置后台下载样式
            updata.setDownStyle(1);
        }

    }

    /**
     * Looks up this app's own package with flags 0 and returns its versionName; on
     * NameNotFoundException it prints the stack trace and returns null.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取到本地版本号
     * @param value
     */
    @Override
    public void onGetVsersion(String value) {
        Log.i("value", value);
        // The reply must contain a "mess" key, because equals is called on its value. Only the
        // exact value "success" moves on to the next stage.
        Map<String, Object> map = GsonUtil.JsonToMap(value);
        Log.i("map", map.toString());
        if (map.get("mess").equals("success")){

            //判断本地与服务器版本（请求获取到本地版本并判断正误后去获取服务器版本号）
            updata.checkVerdionContent(versionName,map.get("data").toString());
        }
    }

    /**
     * 获取到服务器版本信息
     * @param value
     */
    @Override
    public void onGetVsersionContent(String value) {
        Log.i("value", value);
        Map<String, Object> map = GsonUtil.JsonToMap(value);
        Log.i("map", map.toString());
        // As in the first stage, anything other than "success" leaves the update content unset.
        if (map.get("mess").equals("success")){
            // The six values are passed in this fixed order: name, content, download URL, force
            // flag, file name, id. toString is called on each one, so every key must be present in
            // the reply.
            updata.setVersionNewContent(map.get("av_name").toString(),
                    map.get("av_content").toString(),
                    map.get("av_downurl").toString(),
                    map.get("av_is_force").toString(),
                    map.get("av_file_name").toString(),
                    map.get("av_id").toString());
        }
    }

    /*******************************************************************************************
     *                                                                                         *
     *                                                                                         *
     *                            以下为设置自定义弹框样式所用方法                                                                             *
     *           如不需设置，Update 中 setUpDateActivityStyles 里不需要传递                                                                              *
     *                                                                                         *
     *                                                                                         *
     */

    //初始化标题栏背景（必选）
    @Override
    public void initTitleBar(String titleName, int image, String forward, int bg) {

    }

    /**
     * 初始化标题栏长宽（可选）
     * @param titleW
     * @param titleH
     */
    @Override
    public void initTitleBar(int titleW, int titleH) {

    }

    /**
     * 初始化标题栏文字样式（可选）
     * @param titleSize
     * @param color
     */
    @Override
    public void initTitleName(int titleSize, int color) {

    }

    /**
     * 初始化标题栏返回样式(可选)
     * @param forwardSize
     * @param color
     */
    @Override
    public void initTitleForward(int forwardSize, int color) {

    }


    /**
     * 初始化标题栏图片大小(可选)
     * @param imageW
     * @param imageH
     */
    @Override
    public void initTitleImage(int imageW, int imageH) {

    }

    /**
     * 初始化标题栏图标（可选）
     * @param lg
     */
    @Override
    public void setLogo(int lg) {

    }

    /**
     * 设置图标大小
     * @param logoW
     * @param logoH
     */
    @Override
    public void setLogo(int logoW, int logoH) {

    }

    /**
     * 设置文字内容大小（可选）
     * @param size
     * @param color
     */
    @Override
    public void setTextContent(int size, int color) {

    }

    /**
     * 设置进度文字样式（可选）
     * @param size
     * @param color
     */
    @Override
    public void setTextPbprogress(int size, int color) {

    }

    /**
     * 设置进度条样式（可选）
     * @param PbprogressW
     * @param PbprogressH
     * @param PbprogressC
     */
    @Override
    public void setPbprogress(int PbprogressW, int PbprogressH, int PbprogressC) {

    }

    /**
     * 设置按钮样式
     * @param text
     * @param size
     * @param color
     * @param bgColor
     */
    @Override
    public void setButtonok(String text, int size, int color, int bgColor) {

    }

}
