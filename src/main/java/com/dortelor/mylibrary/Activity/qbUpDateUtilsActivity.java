/*
 * Shows an app-update screen that downloads a new APK and hands it to the system package
 * installer. It reads the version, update notes, download URL and APK file name from the launching
 * Intent, and it can restyle the title bar, icon, texts, progress bar and buttons from further
 * extras. The APK is saved into GlobalConstants.filePath through the DownloadManager singleton,
 * keyed by the URL. Progress comes back through a DownloadListner to the progress bar and message
 * text, and when the download finishes the installer is launched. A second, OkHttpUtils-based
 * download path shares the same views and file location; it is guarded by fbRun and isStop and
 * stopped through a confirmation dialog.
 */
package com.dortelor.mylibrary.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelor.mylibrary.Download.DownloadListner;
import com.dortelor.mylibrary.Download.DownloadManager;
import com.dortelor.mylibrary.Global.GlobalConstants;
import com.dortelor.mylibrary.R;
import com.dortelor.mylibrary.Utils.PxToDp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

public class qbUpDateUtilsActivity extends AppCompatActivity {

    private Button cancel;
    private TextView tv_title;
    private Button buttonok;
    private ImageView iv_backward;
    private TextView tv_forward;
    /**
     * Set true at the end of initData whether or not a download started; quit() reads it to decide
     * between asking for confirmation and finishing directly, and the OkHttp path clears it on
     * error or completion.
     */
    private boolean fbRun;
    private ProgressBar pbprogress;
    private TextView tvmessage;
    /**
     * Selects what dialogOk does when the positive button is pressed; only the value 1 (stop the
     * OkHttp download) has a branch.
     */
    private int fiDialogType;
    /**
     * Set only by dialogOk; once true, the OkHttp progress callback shows the stop message instead
     * of updating the bar.
     */
    private boolean isStop;
    private FrameLayout fl_title_bg;
    private ImageView iv_icon;
    /**
     * Doubles as the DownloadManager key: every add, download, pause, cancel and isDownloading
     * call passes this same string.
     */
    private String url;
    /**
     * Bare file name under GlobalConstants.filePath, used both as the save target and to build the
     * installer Uri.
     */
    private String apkName;
    /**
     * The title*, logo*, text*, pbprogress* and buttonok* fields hold styling extras; each revise*
     * flag gates one group and is reset to false once that group is applied, and a zero or empty
     * value means keep the layout's own value.
     */
    private boolean reviseTitle = false;
    private String titleN = "";
    private int titleM = 0;
    private String titleF = "";
    private int titleBg = 0;
    private boolean reviseBarWH;
    private int titleWidth = 0;
    private int titleHeight = 0;
    private float titleTextSize = 0;
    private int titleTextColor = 0;
    private float titleForwardSize = 0;
    private int titleForwardColor = 0;
    private boolean reviseTitleForward;
    private boolean reviseTitleSize;
    private boolean reviseTitleImage;
    private int titleImageWidth = 0;
    private int titleImageHeight = 0;
    private int logo = 0;
    private boolean reviseLogo;
    private boolean reviseLogoWH;
    private int logoWidth = 0;
    private int logoHeight = 0;
    private boolean reviseTextContent;
    private float textContentSize = 0;
    private int textContentColor = 0;
    private boolean reviseTextPbprogress;
    private float textPbprogressSize = 0;
    private int textPbprogressColor = 0;
    private boolean revisePbprogress;
    private int pbprogressWidth = 0;
    private int pbprogressHeight = 0;
    private int pbprogressColor = 0;
    private boolean reviseButtonok;
    private String buttonokText;
    private float buttonokTextSize = 0;
    private int buttonokTextColor = 0;
    private int buttonokBgColor = 0;
    private TextView tv_updateinfo;
    private String mVersion;
    private String avContent;
    /**
     * When true, initData ignores every styling extra and keeps the layout as inflated.
     */
    private boolean noModification;
    private boolean concealButton;
    private String buttonokTextCancel;
    /**
     * Stays null until initDownloads runs, which only happens when url and apkName pass the checks
     * in initData; both button listeners test for null.
     */
    private DownloadManager mDownloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qb_updateutils_activity_up_date);
        // initView must run first because initData writes straight into the views it looks up; in
        // the other order those calls would throw NullPointerException.
        initView();
        initData();

    }

    /**
     * Reads all Intent extras, applies the optional styling groups in a fixed order, fills the
     * update-info text, starts the download when possible and wires the two bottom buttons.
     */
    private void initData() {
        mVersion = getIntent().getStringExtra("mVersion");
        avContent = getIntent().getStringExtra("av_content");
        url = getIntent().getStringExtra("url");
        apkName = getIntent().getStringExtra("apk_name");
        noModification = getIntent().getBooleanExtra("NoModification", false);
        if (noModification) {

        } else {
            //标题栏修改内容
            reviseTitle = getIntent().getBooleanExtra("bTitleBar", false);
            titleN = getIntent().getStringExtra("titleName");
            titleF = getIntent().getStringExtra("tForward");
            titleM = getIntent().getIntExtra("tImage", 0);
            titleBg = getIntent().getIntExtra("tBg", 0);
            // Turning this group on also makes tv_forward visible even when no tForward text is
            // given; tImage and tBg are used as drawable resource ids, and 0 leaves the layout's
            // image and background.
            if (reviseTitle) {
                tv_forward.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(titleN)) {
                    tv_title.setText(titleN);
                }
                if (!TextUtils.isEmpty(titleF)) {
                    tv_forward.setText(titleF);
                }
                if (titleM != 0) {
                    iv_backward.setImageResource(titleM);
                }
                if (titleBg != 0) {
                    fl_title_bg.setBackgroundResource(titleBg);
                }
                reviseTitle = false;
            }

            //标题栏宽高
            reviseBarWH = getIntent().getBooleanExtra("bTitleBarWH", false);
            titleWidth = getIntent().getIntExtra("titleW", 0);
            titleHeight = getIntent().getIntExtra("titleH", 0);
            // Width and height extras are treated as dp and converted with PxToDp.dip2px. Width
            // only, e.g. 200: params become (dip2px(200), WRAP_CONTENT). Height only, e.g. 48:
            // (MATCH_PARENT, dip2px(48)). Both set: the width block first applies the raw height,
            // then the height block replaces the params with both converted, so the result is
            // (dip2px(200), dip2px(48)).
            if (reviseBarWH) {

                if (titleWidth != 0) {
                    int titleW = PxToDp.dip2px(this, titleWidth);
                    if (titleHeight != 0) {
                        LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(titleW, titleHeight);
                        fl_title_bg.setLayoutParams(fllp);
                    } else {
                        LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(titleW, FrameLayout.LayoutParams.WRAP_CONTENT);
                        fl_title_bg.setLayoutParams(fllp);
                    }
                }

                if (titleHeight != 0) {
                    int titleH = PxToDp.dip2px(this, titleHeight);
                    if (titleWidth != 0) {
                        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(PxToDp.dip2px(this, titleWidth), titleH);
                        fl_title_bg.setLayoutParams(lllp);
                    } else {
                        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleH);
                        fl_title_bg.setLayoutParams(lllp);
                    }

                }

                reviseBarWH = false;
            }
            //标题栏字体
            reviseTitleSize = getIntent().getBooleanExtra("bTitleName", false);
            titleTextSize = getIntent().getFloatExtra("titleSize", 0);
            titleTextColor = getIntent().getIntExtra("titleColor", 0);
            // setTextSize(float) takes sp; because 0 means unset, a fully transparent colour value
            // (0) can never be applied.
            if (reviseTitleSize) {
                if (titleTextSize != 0) {
                    tv_title.setTextSize(titleTextSize);
                }
                if (titleTextColor != 0) {
                    tv_title.setTextColor(titleTextColor);
                }
                reviseTitleSize = false;
            }

            //1标题栏右侧文字
            reviseTitleForward = getIntent().getBooleanExtra("bTitleForward", false);
            titleForwardSize = getIntent().getFloatExtra("forwardSize", 0);
            titleForwardColor = getIntent().getIntExtra("forwardColor", 0);
            // As with the title group, enabling this group forces the right-hand title text
            // visible.
            if (reviseTitleForward) {
                tv_forward.setVisibility(View.VISIBLE);
                if (titleForwardSize != 0) {
                    tv_forward.setTextSize(titleForwardSize);
                }
                if (titleForwardColor != 0) {
                    tv_forward.setTextColor(titleForwardColor);
                }
                reviseTitleForward = false;
            }

            //2标题栏左侧图片
            reviseTitleImage = getIntent().getBooleanExtra("bTitleImage", false);
            titleImageWidth = getIntent().getIntExtra("imageW", 0);
            titleImageHeight = getIntent().getIntExtra("imageH", 0);
            // Same two-step width/height logic as the title bar, but with FrameLayout.LayoutParams
            // on the back image; when only the height is set, the image width becomes
            // MATCH_PARENT.
            if (reviseTitleImage) {
                if (titleImageWidth != 0) {
                    int ImageWidth = PxToDp.dip2px(this, titleImageWidth);
                    if (titleImageHeight != 0) {
                        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(ImageWidth, titleImageHeight);
                        iv_backward.setLayoutParams(fllp);
                    } else {
                        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(ImageWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                        iv_backward.setLayoutParams(fllp);
                    }
                }
                if (titleImageHeight != 0) {
                    int ImageHeight = PxToDp.dip2px(this, titleImageHeight);
                    if (titleImageWidth != 0) {
                        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(PxToDp.dip2px(this, titleImageWidth), ImageHeight);
                        iv_backward.setLayoutParams(fllp);
                    } else {
                        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ImageHeight);
                        iv_backward.setLayoutParams(fllp);
                    }

                }
                reviseTitleImage = false;
            }

            //图标
            reviseLogo = getIntent().getBooleanExtra("bLogo", false);
            logo = getIntent().getIntExtra("logo", 0);
            // logo is a drawable resource id; 0 keeps the layout icon.
            if (reviseLogo) {
                if (logo != 0) {
                    iv_icon.setImageResource(logo);
                }
                reviseLogo = false;
            }

            //图标宽高
            reviseLogoWH = getIntent().getBooleanExtra("bLogoWH", false);
            logoWidth = getIntent().getIntExtra("logoW", 0);
            logoHeight = getIntent().getIntExtra("logoH", 0);
            // Same width/height resolution as above: when both values are set, the later height
            // block wins with both converted to px.
            if (reviseLogoWH) {
                if (logoWidth != 0) {
                    int logoW = PxToDp.dip2px(this, logoWidth);
                    if (logoHeight != 0) {
                        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(logoW, logoHeight);
                        iv_icon.setLayoutParams(lllp);
                    } else {
                        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(logoW, LinearLayout.LayoutParams.WRAP_CONTENT);
                        iv_icon.setLayoutParams(lllp);
                    }

                }
                if (logoHeight != 0) {
                    int logoH = PxToDp.dip2px(this, logoHeight);
                    if (logoWidth != 0) {
                        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(PxToDp.dip2px(this, logoWidth), logoH);
                        iv_icon.setLayoutParams(lllp);
                    } else {
                        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, logoH);
                        iv_icon.setLayoutParams(lllp);
                    }
                }
                reviseLogoWH = false;
            }

            //更新内容
            reviseTextContent = getIntent().getBooleanExtra("bTextContent", false);
            textContentSize = getIntent().getFloatExtra("ContentSize", 0);
            textContentColor = getIntent().getIntExtra("ContentColor", 0);
            // Styles the update-notes text filled in further down; only the size and colour
            // change, not the text itself.
            if (reviseTextContent) {
                if (textContentSize != 0) {
                    tv_updateinfo.setTextSize(textContentSize);
                }
                if (textContentColor != 0) {
                    tv_updateinfo.setTextColor(textContentColor);
                }
                reviseTextContent = false;
            }

            //进度条提示字
            reviseTextPbprogress = getIntent().getBooleanExtra("bTextPbprogress", false);
            textPbprogressSize = getIntent().getFloatExtra("textPbprogressSize", 0);
            textPbprogressColor = getIntent().getIntExtra("textPbprogressColor", 0);
            // Styles tvmessage, which later shows download percentages and pause, cancel or stop
            // messages.
            if (reviseTextPbprogress) {
                if (textPbprogressSize != 0) {
                    tvmessage.setTextSize(textPbprogressSize);
                }
                if (textPbprogressColor != 0) {
                    tvmessage.setTextColor(textPbprogressColor);
                }
                reviseTextPbprogress = false;
            }

            //进度条
            revisePbprogress = getIntent().getBooleanExtra("bPbprogress", false);
            pbprogressWidth = getIntent().getIntExtra("PbprogressW", 0);
            pbprogressHeight = getIntent().getIntExtra("PbprogressH", 0);
            pbprogressColor = getIntent().getIntExtra("PbprogressC", 0);
            // Width and height follow the same dp resolution as the other views; PbprogressC is
            // passed to getDrawable, so it must be a drawable resource id, not a colour value.
            if (revisePbprogress) {
                if (pbprogressWidth != 0) {
                    int pbprogressW = PxToDp.dip2px(this, pbprogressWidth);
                    if (pbprogressHeight != 0) {
                        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(pbprogressW, pbprogressHeight);
                        pbprogress.setLayoutParams(lllp);
                    } else {
                        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(pbprogressW, LinearLayout.LayoutParams.WRAP_CONTENT);
                        pbprogress.setLayoutParams(lllp);
                    }

                }
                if (pbprogressHeight != 0) {
                    int pbprogressH = PxToDp.dip2px(this, pbprogressHeight);
                    if (pbprogressWidth != 0) {
                        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(PxToDp.dip2px(this, pbprogressWidth), pbprogressH);
                        pbprogress.setLayoutParams(lllp);
                    } else {
                        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pbprogressH);
                        pbprogress.setLayoutParams(lllp);
                    }
                }
                if (pbprogressColor != 0) {
                    pbprogress.setProgressDrawable(getResources().getDrawable(pbprogressColor));
                }

                revisePbprogress = false;
            }

            //按钮
            reviseButtonok = getIntent().getBooleanExtra("bButtonok", false);
            buttonokText = getIntent().getStringExtra("ButtonokText");
            buttonokTextCancel = getIntent().getStringExtra("buttonokTextCancel");
            buttonokTextSize = getIntent().getFloatExtra("ButtonokTextSize", 0);
            buttonokTextColor = getIntent().getIntExtra("ButtonokTextColor", 0);
            buttonokBgColor = getIntent().getIntExtra("ButtonokTextBgColor", 0);
            // One size, colour and background apply to both buttons, and ButtonokTextBgColor is
            // used as a background resource id. The OK label set here is replaced as soon as a
            // download starts or is paused.
            if (reviseButtonok) {
                if (!TextUtils.isEmpty(buttonokText)) {
                    buttonok.setText(buttonokText);
                }
                if (!TextUtils.isEmpty(buttonokTextCancel)) {
                    cancel.setText(buttonokTextCancel);
                }
                if (buttonokTextSize != 0) {
                    buttonok.setTextSize(buttonokTextSize);
                    cancel.setTextSize(buttonokTextSize);
                }
                if (buttonokTextColor != 0) {
                    buttonok.setTextColor(buttonokTextColor);
                    cancel.setTextColor(buttonokTextColor);
                }
                if (buttonokBgColor != 0) {
                    buttonok.setBackgroundResource(buttonokBgColor);
                    cancel.setBackgroundResource(buttonokBgColor);
                }
                reviseButtonok = false;
            }

            //隐藏按钮
            concealButton = getIntent().getBooleanExtra("concealButton", false);
            int concealBut = getIntent().getIntExtra("concealBut", 0);
            int concealBut2 = getIntent().getIntExtra("concealBut2", 0);
            // concealBut and concealBut2 are only tested for non-zero: any non-zero value hides
            // buttonok or cancel respectively.
            if (concealButton) {
                if (concealBut != 0) {
                    buttonok.setVisibility(View.GONE);
                }
                if (concealBut2 != 0) {
                    cancel.setVisibility(View.GONE);
                }
                concealButton = false;
            }
        }


        // The text is set only when avContent is non-empty, so a version without notes shows
        // nothing. Example: mVersion "2.1" and av_content "fixes" give the version header, a blank
        // line, the notes header, then "fixes".
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(mVersion)) {
            sb = new StringBuffer("当前版本：" + mVersion + "\n\n");
        }
        if (sb != null && !TextUtils.isEmpty(avContent)) {
            sb.append("更新内容：\n" + avContent + "\n\n");
            tv_updateinfo.setText(sb);
        }
        //地址和文件名齐全时开始下载
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(apkName) && isInDownloadFolder(apkName)) {
            initDownloads();
        }

        fbRun = true;
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No download was registered, so there is nothing to pause or resume.
                if (mDownloadManager == null) {
                    return;
                }
                // The label always names the next action: while running it reads pause, and after
                // pausing it reads download again.
                if (mDownloadManager.isDownloading(url)) {
                    buttonok.setText("下载");
                    mDownloadManager.pause(url);
                } else {
                    mDownloadManager.download(url);
                    buttonok.setText("暂停");
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.but_cancel) {
                    // An active download is cancelled but the screen stays open, and the
                    // listener's onCancel resets the bar and label. A second tap, with nothing
                    // downloading, finishes the activity.
                    if (mDownloadManager != null && mDownloadManager.isDownloading(url)) {
                        mDownloadManager.cancel(url);
                    } else {
                        finish();
                    }
                }

            }
        });
    }

    /**
     * Resolves the folder and folder-plus-name to canonical files, then walks the target's parents
     * looking for the folder. For example "app.apk" has the folder as its direct parent, giving
     * true; "sub/app.apk" matches one level higher; "../app.apk" resolves outside the folder and
     * gives false. An IOException during resolution also gives false.
     */
    private boolean isInDownloadFolder(String name) {
        try {
            File base = new File(GlobalConstants.filePath).getCanonicalFile();
            File target = new File(GlobalConstants.filePath + "/" + name).getCanonicalFile();
            File parent = target.getParentFile();
            while (parent != null) {
                if (parent.equals(base)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Registers the URL with the shared DownloadManager, together with the target folder, file
     * name and a listener that drives the UI. It then starts the download at once and labels the
     * OK button for pausing.
     */
    private void initDownloads() {
        mDownloadManager = DownloadManager.getInstance();
        mDownloadManager.add(url, GlobalConstants.filePath, apkName, new DownloadListner() {
            @Override
            public void onFinished() {
                Toast.makeText(qbUpDateUtilsActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                finish();
                Intent oInt = new Intent(Intent.ACTION_VIEW);
                oInt.setDataAndType(Uri.fromFile(new File(GlobalConstants.filePath + "/" + apkName)), "application/vnd.android.package-archive");
                oInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(oInt);
            }

            @Override
            public void onProgress(float progress) {
                // progress is a 0 to 1 fraction: 0.4567 sets the bar to 45 (truncated) and the
                // text to "45.67%".
                pbprogress.setProgress((int) (progress * 100));
                tvmessage.setText(String.format("%.2f", progress * 100) + "%");
            }

            @Override
            public void onPause() {
                tvmessage.setText("下载已暂停");
            }

            @Override
            public void onCancel() {
                // Resets the bar and restores the download label so the OK button can restart from
                // the beginning.
                tvmessage.setText("下载已取消");
                pbprogress.setProgress(0);
                buttonok.setText("下载");
            }
        });
        // download() must follow add(), since the manager identifies the task only by the URL
        // registered there.
        mDownloadManager.download(url);
        buttonok.setText("暂停");
    }

    /**
     * Asks for confirmation while fbRun is true; confirming reaches dialogOk with fiDialogType 1,
     * which stops the OkHttp request.
     */
    private void quit() {
        if (fbRun) {
            //让用户做一次确认
            fiDialogType = 1;
            showDialog("确认信息", "将要终止文件下载，是否确定？", "确定", "取消", 0);
        } else {
            finish();
        }
    }

    //下载
    private void download() {
        // Uses the same folder check as initData; a null or outside name clears fbRun and makes no
        // request.
        if (apkName == null || !isInDownloadFolder(apkName)) {
            fbRun = false;
            return;
        }
        try {
            // The request is tagged with this activity, so cancelTag(this) from the back image or
            // from dialogOk aborts it; FileCallBack writes the body to the folder under apkName.
            OkHttpUtils.get().url(url).tag(this).build().execute(new FileCallBack(GlobalConstants.filePath, apkName) {
                @Override
                public void onError(Call call, Exception e, int i) {
                    e.printStackTrace();
                    fbRun = false;
                }

                @Override
                public void onResponse(File file, int i) {

                    // Replaces the OK listener so later taps reopen the installer for the saved
                    // file, clears fbRun so quit() no longer asks, and launches the installer once
                    // right away.
                    buttonok.setText("立即安装");
                    buttonok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent oInt = new Intent(Intent.ACTION_VIEW);
                            oInt.setDataAndType(Uri.fromFile(new File(GlobalConstants.filePath + "/" + apkName)), "application/vnd.android.package-archive");
                            oInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(oInt);
                        }
                    });
                    fbRun = false;

                    Intent oInt = new Intent(Intent.ACTION_VIEW);
                    oInt.setDataAndType(Uri.fromFile(new File(GlobalConstants.filePath + "/" + apkName)), "application/vnd.android.package-archive");
                    oInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(oInt);
                }

                @Override
                public void inProgress(float progress, long total, int id) {

                    // After the user confirms a stop, any late progress callbacks only repeat the
                    // stop message.
                    if (isStop) {
                        tvmessage.setText("终止下载");
                    } else {
                        if (pbprogress != null) {
                            pbprogress.setProgress((int) (progress * 100));
                        }
                        if (tvmessage != null) {
                            tvmessage.setText("下载进度：" + String.format("%.2f", progress * 100) + "%");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            fbRun = false;
        }
    }

    /**
     * Looks up every view that initData and the download callbacks write to, and wires the back
     * image to abort and close the screen.
     */
    private void initView() {
        fl_title_bg = (FrameLayout) findViewById(R.id.fl_title_bg);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_backward = (ImageView) findViewById(R.id.iv_backward);
        tv_forward = (TextView) findViewById(R.id.tv_forward);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_updateinfo = (TextView) findViewById(R.id.tv_updateinfo);
        tvmessage = (TextView) findViewById(R.id.tvmessage);
        pbprogress = (ProgressBar) findViewById(R.id.pbprogress);
        buttonok = (Button) findViewById(R.id.buttonok);
        cancel = (Button) findViewById(R.id.but_cancel);
        iv_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only aborts OkHttpUtils requests tagged with this activity; the DownloadManager
                // task is not touched here.
                OkHttpUtils.getInstance().cancelTag(qbUpDateUtilsActivity.this);
                finish();
            }
        });
    }

    /**
     * 显示提示框
     *
     * @param sCaption 标题
     * @param sText    内容
     * @param sOk      确定按钮
     * @param sCancel  取消按钮
     * @param iLayout  布局文件
     * @return 显示的对话框
     */
    protected AlertDialog showDialog(String sCaption, String sText, String sOk, String sCancel, int iLayout) {
        // A positive iLayout is inflated as the dialog body and then sText is ignored; 0 shows
        // sText as a plain message. The dialog is already shown when returned.
        AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
        // 加载用户自定义视图
        if (iLayout > 0) {
            View oLayout = this.getLayoutInflater().inflate(iLayout, null, false);
            oBuilder.setView(oLayout);
        } else {
            oBuilder.setMessage(sText);
        }
        oBuilder.setTitle(sCaption);

        // 处理确定按钮消息
        if (sOk.length() > 0) {
            oBuilder.setPositiveButton(sOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogOk();
                    dialog.dismiss();    // 关闭对话框
                }
            });
        }
        // 处理取消按钮消息
        if (sCancel.length() > 0) {
            oBuilder.setNegativeButton(sCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogCancel();
                    dialog.dismiss();   // 关闭对话框
                }
            });
        }

        // 显示对话框消息
        AlertDialog oDialog = oBuilder.create();
        oDialog.show();
        return oDialog;
    }

    /**
     * 取消按钮消息处理
     */
    private void dialogCancel() {

    }

    /**
     * 确定按钮消息处理
     */
    private void dialogOk() {
        // Acts on whichever dialog quit() last opened: type 1 marks the stop, updates the message
        // and aborts the tagged OkHttp request.
        switch (fiDialogType) {
            case 1:
                //停止下载
                isStop = true;
                tvmessage.setText("终止下载");
                OkHttpUtils.getInstance().cancelTag(this);
                break;
        }
    }
}
