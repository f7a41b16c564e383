/*
 * Downloads an update APK from the URL passed in the intent into Globals.filePath, shows progress,
 * and then offers to install it through an ACTION_VIEW intent for the package-archive type.
 * initViews reads the intent extras. initData builds the version text and either offers an already
 * downloaded package whose stored fileVersion matches au_version or starts the download, which
 * requestPerPass runs as an OkHttp file request tagged with this activity. Every prompt goes
 * through showDialog, and FiDialogType and cancleCode record which prompt is open, so dialogOk and
 * dialogCancel know whether to install, stop the download or download again. FbRun marks a running
 * download and decides what quit does.
 */
package com.dortelor.logistics.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.Utils.ToolsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class UpdateActivity extends BaseActivity1 {
    private UpdateActivity instance;
    protected ProgressBar FoBar;
    protected Button FoBtn;
    protected TextView FoText;
    protected String FsUrl = "";
    protected String FsPath = "";
    protected String FsFile = "";
    protected String versionInfo = "";
    protected String au_version = "";
    protected String updateTime = "";
    /**
     * Selects what dialogOk does: 0 installs, 1 only clears FbRun, and 2 cancels the tagged
     * download.
     */
    protected int FiDialogType = 0;// 0-确定安装，1-下载出错，2-取消更新
    /**
     * True while a download runs; quit then asks for confirmation before leaving instead of
     * finishing.
     */
    protected boolean FbRun = false;
    /**
     * Read from the forceUpdate extra; when it is set, leaving the screen finishes with result
     * code 888.
     */
    protected boolean forceUpdate = false;
    /**
     * Set to 11 by the existing-package prompt and back to 0 by the install and stop prompts;
     * while it is non-zero, dialogCancel starts a new download.
     */
    private int cancleCode;

    protected TextView tvUpdateInfo;

    /**
     * 初始进度条处理程序
     */
    Handler FoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries a percent from 0 to 100, which goes to both the progress bar and
                // the text.
                case 10://  正在下载 文件
                    int iPercent = msg.arg1;
                    if (FoBar != null) FoBar.setProgress(iPercent);
                    if (FoText != null)
                        FoText.setText("下载进度：" + Integer.toString(iPercent) + "%");
                    break;
                // Download finished: the button becomes an install button, and the install prompt
                // opens with FiDialogType 0 so that confirming installs.
                case 0:// 下载完成
                    FoBtn.setText("立即安装");
                    FoBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent oInt = new Intent(Intent.ACTION_VIEW);
                            oInt.setDataAndType(Uri.fromFile(new File(FsPath + "/" + FsFile)), "application/vnd.android.package-archive");
                            oInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(oInt);
                        }
                    });
                    FiDialogType = 0;
                    showDialog("确认信息", "将要安装app，是否确定？", "确定", "取消", 0);
                    FbRun = false;
                    break;
                // Download error: msg.obj holds the error text, which is shown both in a dialog
                // and under the progress bar.
                case 1://下载出错
                    FiDialogType = 1;
                    String sError = (String) msg.obj;
                    showDialog("错误信息", sError, "确定", "", 0);
                    FbRun = false;
                    FoText.setText(sError);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void initTitleBar() {
        setTitle("检查更新");
        showBackwardView(true);
    }

    @Override
    public void initViews() throws Exception {
        setContentView(R.layout.activity_update);
        instance = UpdateActivity.this;
        Intent oInt = getIntent();
        this.FsUrl = oInt.getStringExtra("url");
        this.FsFile = oInt.getStringExtra("file");
        this.versionInfo = oInt.getStringExtra("versionInfo");
        this.updateTime = oInt.getStringExtra("time");
        this.au_version = oInt.getStringExtra("au_version");
        this.forceUpdate = oInt.getBooleanExtra("forceUpdate", false);
    }

    @Override
    public void onBackward(View backwardView) {
        quit();
    }

    @Override
    public void initData() throws Exception {
        // Keeps only the last name part of the file extra so the download always lands directly in
        // FsPath; for example "apk/app.apk" becomes "app.apk", and an empty, "." or ".." name
        // falls back to "down.apk".
        FsFile = new File(FsFile).getName();
        if (FsFile.length() == 0 || FsFile.equals(".") || FsFile.equals("..")) FsFile = "down.apk";
        FsPath = Globals.filePath;

        File oFile = new File(FsPath);
        // mkdir creates only the last directory level, not any missing parents.
        if (!oFile.exists()) oFile.mkdir();

        FoBar = (ProgressBar) findViewById(R.id.pbprogress);
        FoBar.setMax(100);
        FoText = (TextView) findViewById(R.id.tvmessage);
        tvUpdateInfo = (TextView) findViewById(R.id.tv_updateinfo);
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        FoBtn = (Button) findViewById(R.id.buttonok);
        // The info text always starts with the installed version, then adds the change notes and
        // the update time only when those extras are non-empty.
        StringBuffer update = new StringBuffer("当前版本：" + getVersionName() + "\n\n");
        if (!(versionInfo == null || versionInfo.equals(""))) {
            update.append("更新内容：\n" + versionInfo + "\n\n");
        }
        if (!(updateTime == null || updateTime.equals(""))) {
            update.append("更新时间：\n" + ToolsUtils.getStrTime(updateTime) + "\n");
        }
        tvUpdateInfo.setText(update);

        if (FoBtn != null) {
            // Until a download finishes, the button only leaves the screen through quit;
            // onResponse later swaps in the install action.
            FoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View oView) {
                    quit();
                }
            });
        }

        String fileVersion = SPUtils.get(instance, "fileVersion", "").toString();
        // Reuses a package only when ToolsUtils.getFilePath reports the file for FsFile and the
        // version saved after the last completed download equals au_version; cancleCode 11 lets
        // the cancel choice download again.
        if (ToolsUtils.getFilePath(Globals.filePath, FsFile) && fileVersion.equals(au_version)) {
            cancleCode = 11;
            FiDialogType = 0;
            FbRun = false;
            showDialog("提示", "本地已经存在安装包，请选择？", "直接安装", "重新下载", 0);
        } else {
            //开始下载
            FbRun = true;
            // FbRun is set before the download is requested, so leaving the screen during it asks
            // for confirmation.
            checkPer(8);
        }
    }

    @Override
    protected void requestPerPass(int requestCode) {
        // requestCode is not read, so the same download runs for every code.
        LogUtils.i("FsUrl", FsUrl);
        try {
            // Tagging the request with this activity lets dialogOk stop it with
            // cancelTag(instance).
            OkHttpUtils
                    .get()
                    .tag(instance)
                    .url(FsUrl)
                    .build()
                    .execute(new FileCallBack(Globals.filePath, FsFile) {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            e.printStackTrace();
                            FbRun = false;
                            // A cancelled call had its stop confirmed already, so only other
                            // failures post message 1 to FoHandler with the error text.
                            if (!call.isCanceled()) FoHandler.obtainMessage(1, e.toString()).sendToTarget();
                        }

                        @Override
                        public void onResponse(File response, int i) {
                            FoBtn.setText("立即安装");
                            FoBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent oInt = new Intent(Intent.ACTION_VIEW);
                                    oInt.setDataAndType(Uri.fromFile(new File(FsPath + "/" + FsFile)), "application/vnd.android.package-archive");
                                    oInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(oInt);
                                }
                            });
                            FiDialogType = 0;
                            cancleCode = 0;
                            // Saving au_version marks the downloaded file as that version so a
                            // later visit can offer it without downloading; cancleCode 0 keeps
                            // cancel from restarting the download.
                            SPUtils.put(instance, "fileVersion", au_version);
                            showDialog("确认信息", "将要安装app，是否确定？", "确定", "取消", 0);
                            FbRun = false;
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            // progress is a fraction of 1, scaled to a percent and truncated; for
                            // example 0.426 shows as 42%.
                            if (FoBar != null) FoBar.setProgress((int) (100 * progress));
                            if (FoText != null)
                                FoText.setText("下载进度：" + Integer.toString((int) (100 * progress)) + "%");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while setting up the request only clears FbRun, and no message is shown.
            FbRun = false;
        }
    }

    @Override
    public void addListener() throws Exception {

    }

    /**
     * 获取当前客户端版本信息
     */
    public String getVersionName() {
        // Returns an empty string if the package info cannot be read.
        String sName = "";
        try {
            PackageInfo oInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            sName = oInfo.versionName;
        } catch (Exception e) {

        }

        return sName;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu oMenu) {
        // Returns true without adding any menu items.
        return true;
    }

    @Override
    public boolean onKeyDown(int iCode, KeyEvent oEvent) {
        boolean bRet = true;
        // Back, Home and Menu all go through quit, and returning false reports the key as not
        // handled.
        if (iCode == KeyEvent.KEYCODE_BACK || iCode == KeyEvent.KEYCODE_HOME || iCode == KeyEvent.KEYCODE_MENU) {
            quit();
            bRet = false;
        } else {
            bRet = super.onKeyDown(iCode, oEvent);
        }
        return bRet;
    }

    /**
     * 查询是否继续
     */
    protected void quit() {
        if (FbRun) {
            // cancleCode 0 means that cancelling this prompt leaves the download running.
            FiDialogType = 2;
            cancleCode = 0;
            showDialog("确认信息", "将要终止文件下载，是否确定？", "确定", "取消", 0);
        } else {
            if (forceUpdate) {
                // A forced update finishes with result code 888 instead of the default result.
                setResult(888);
            }
            finish();
        }
    }

    @Override
    protected void dialogOk() {
        switch (FiDialogType) {
            case 0://安装apk
                Intent oInt = new Intent(Intent.ACTION_VIEW);
                oInt.setDataAndType(Uri.fromFile(new File(Globals.filePath + "/" + FsFile)), "application/vnd.android.package-archive");
                oInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(oInt);
                break;
            case 1:
                FbRun = false;
                break;
            case 2:
                // Stops every request tagged with this activity, which is the running download.
                OkHttpUtils.getInstance().cancelTag(instance);
                FoText.setText("终止下载");
                break;
            case 5:
                Intent oInt2 = new Intent(Intent.ACTION_VIEW);
                oInt2.setDataAndType(Uri.fromFile(new File(Globals.filePath + "/" + FsFile)), "application/vnd.android.package-archive");
                oInt2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(oInt2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void dialogCancel() {
        // Only the existing-package prompt sets a non-zero code, so only there does cancel start a
        // fresh download.
        if (cancleCode != 0) {
            FbRun = true;
            checkPer(8);
        }
    }
}
