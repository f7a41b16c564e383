/*
 * Checks a server for a newer app version and, when one exists, shows a customizable update dialog
 * that either opens qbUpDateUtilsActivity, downloads the APK here with a progress dialog, or
 * installs an APK already saved under GlobalConstants.filePath. Control passes back and forth
 * through the OnGetVsersion listener. checkVerdion fetches the version and hands the raw body to
 * onGetVsersion. The caller parses it and calls checkVerdionContent, whose response goes to
 * onGetVsersionContent. The caller then calls setVersionNewContent, which chooses the dialog.
 * Style setters only record values and raise revise flags, which the dialog builders read once and
 * then clear.
 */
package com.dortelor.mylibrary.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelor.mylibrary.Activity.qbUpDateUtilsActivity;
import com.dortelor.mylibrary.Global.GlobalConstants;
import com.dortelor.mylibrary.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class Update {
    private Context mContext;
    /**
     * Base address for the version lookup; checkVerdion appends "/" and apkID to it as a path
     * segment.
     */
    private String appGetVersionNumUrl = GlobalConstants.URL_appGetVERSIONNUM;
    private int apkID;
    /**
     * Version string supplied by the caller to checkVerdionContent; forwarded to
     * qbUpDateUtilsActivity as the "mVersion" extra.
     */
    private String mVersion = "";
    private String newVersion = "";
    /**
     * When true, a check that finds no newer version shows an "already latest" message instead of
     * staying silent; set through clikCheck.
     */
    protected boolean FbUpdate = false;
    private OnGetVsersion mOnGetVsersion;
    private String mContent = "";
    private String downUrl = "";
    /**
     * Parsed from the server's is_force value; 0 raises noForce so the dialog can be dismissed by
     * touching outside it.
     */
    private int isForce = 0;
    private String fsFile = "";
    /**
     * 0 makes the OK action open qbUpDateUtilsActivity (FiDialogType 1), 1 makes it download in
     * place (FiDialogType 2); setVersionNewContent shows no dialog for any other value.
     */
    private int DOWNSTYLE = 0;
    private int avId;
    private TextView textViewContent;
    private AlertDialog dialog;
    private TextView tvUpdateInfo;
    private ImageView imageTitle;
    private TextView tvUpdate;
    private TextView tvCancle;
    private TextView tvCon;
    private Button btUpdate;
    private Button btClose;
    private ImageView x;
    private boolean noForce;
    /**
     * Each revise flag below is raised by its setter and cleared after the next dialog applies it,
     * so a style change lasts for one dialog unless the setter is called again.
     */
    private boolean reviseContent = false;
    private float contentSize = 0;
    private int contentColor = 0;
    private String contentText = "";
    private boolean reviseButton = false;
    private String buttonOK = "";
    private String buttonNo = "";
    private float buttonSize = 0;
    private int buttonColor = 0;
    private int buttonBackground = 0;
    private boolean reviseImageTitle = false;
    private int imTitle = 0;
    private int wImageTitle = 0;
    private int hImageTitle = 0;
    /**
     * Selects what dialogOk does: 1 launches the update activity, 2 downloads with a progress
     * dialog, 0 does nothing.
     */
    private int FiDialogType = 0;
    private boolean reviseButtonNum = false;
    private int buttonNum = 0;
    private boolean reviseBottomTextView = false;
    private int bottomTextView = 0;
    private boolean reviseTitleTextView = false;
    private int titleTextView = 0;
    private String titleTextViewName = "";
    private float titleTextViewSize = 0;
    private int titleTextViewColor = 0;
    private boolean reviseX = false;
    private int xi = 0;
    private int xp = 0;
    /**
     * Set when the local APK file exists but the package manager cannot read it. While true,
     * setDialogStyle shows nothing in the branches where a readable local APK was found.
     */
    private boolean apkFull = false;
    /**
     * 1 means a local APK exists but is older than the server version; 2 means it matches, so OK
     * installs the local file instead of downloading.
     */
    private int tag = 0;
    private int textViewTextColor;
    private float textViewTextSize;
    private String textViewNo;
    private String textViewOk;
    private Button buttonUpdate;
    private Button buttonClose;
    private LinearLayout llText;
    private LinearLayout llCancle;
    private LinearLayout llRoot;
    /**
     * Background overrides for the dialog root: a color resource, a drawable resource and a plain
     * background resource, applied in that order so the last nonzero one wins.
     */
    private Boolean reviseDialogBg = false;
    private int dialogBg = 0;
    private int dDialogBg = 0;
    private int pDialogBg = 0;

    /**
     * Stores the context only; no request is made until setDate is called.
     */
    public Update(Context context) {
        mContext = context;

    }

    /**
     * Uses the default lookup URL and starts the version request at once, so the listener must be
     * registered before the response arrives.
     */
    public Update(Context context, int AvId) {
        mContext = context;
        apkID = AvId;
        checkVerdion();
    }

    /**
     * Like the two-argument constructor, but with a caller-supplied base URL; the request also
     * starts immediately.
     */
    public Update(Context context, String url, int AvId) {
        mContext = context;
        appGetVersionNumUrl = url;
        apkID = AvId;
        checkVerdion();
    }

    /**
     * Replaces the lookup URL and app id and starts a new version request with them.
     */
    public void setDate(String url, int AvId) {
        appGetVersionNumUrl = url;
        apkID = AvId;
        checkVerdion();
    }

    /**
     * Sends GET base/apkID. A non-empty body goes unparsed to onGetVsersion; an empty body is
     * dropped without notice, and a failure only logs and shows a toast. mOnGetVsersion is
     * dereferenced without a null check, so setOnReturnedValue must already have been called.
     */
    private void checkVerdion() {
        OkHttpUtils
                .get()
                .url(appGetVersionNumUrl+"/"+apkID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "获取版本号时网络访问异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Log.i("verdion", s);
                        if (!TextUtils.isEmpty(s)) {
                            mOnGetVsersion.onGetVsersion(s);
                        }
                    }
                });
    }

    /**
     * Fetches update details only when the server version is strictly higher. For example, "1.10"
     * against "1.2" gives 1 because segments compare as integers, so the request goes to
     * content/apkID/1.10. Equal or lower versions end here, with a message only when FbUpdate is
     * set.
     */
    public void checkVerdionContent(String versionNum, String NewVersionNum) {
        mVersion = versionNum;
        newVersion = NewVersionNum;
        if (compareVersion(newVersion, mVersion) == 1) {
            OkHttpUtils
                    .get()
                    .url(GlobalConstants.URL_appGetVERSIONCONTENT+"/"+apkID + "/" + newVersion)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "获取apk更新信息时网络访问异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            Log.i("verdion", s);
                            if (!TextUtils.isEmpty(s)) {
                                mOnGetVsersion.onGetVsersionContent(s);
                            }
                        }
                    });
        } else {
            if (FbUpdate) {
                // Layout 0 makes showDialog use a plain message with one OK button; FiDialogType
                // is still 0 here unless setVersionNewContent ran before, so OK usually does
                // nothing.
                showDialog("提示", "已经是最新版本", "确定", "", 0);
            }
        }
    }

    /**
     * Stores the update details parsed by the caller and shows the update dialog. is_force and aId
     * go through Integer.parseInt, so null or non-numeric strings throw NumberFormatException
     * before any dialog appears. FiDialogType starts at 1 and becomes 2 for DOWNSTYLE 1. The two
     * isForce branches differ only in raising noForce.
     */
    public void setVersionNewContent(String avName, String content, String url, String is_force, String fileName, String aId) {
        newVersion = avName;
        mContent = content;
        downUrl = url;
        isForce = Integer.parseInt(is_force);
        fsFile = fileName;
        avId = Integer.parseInt(aId);
        FiDialogType = 1;
        if (isForce == 0) {
            noForce = true;
            if (DOWNSTYLE == 0) {
                setDialogStyle();
            } else if (DOWNSTYLE == 1) {
                FiDialogType = 2;
                setDialogStyle();
            }
        } else {
            if (DOWNSTYLE == 0) {
                setDialogStyle();
            } else if (DOWNSTYLE == 1) {
                FiDialogType = 2;
                setDialogStyle();
            }
        }
    }

    /**
     * Decides which dialog to show from the file at filePath/fsFile. If it is absent or its
     * version cannot be read, the dialog offers a download. If it is older than newVersion, the
     * dialog offers a download with tag 1. If it is equal, the dialog offers a local install with
     * tag 2. If the local file is newer (compareVersion gives -1), no dialog is shown.
     */
    private void setDialogStyle() {
        File appFile = new File(GlobalConstants.filePath + "/" + fsFile);
        if (appFile.exists()) {
            // This call may raise apkFull when the archive cannot be parsed; that case returns ""
            // and falls to the download branch below.
            String versionNameFromApk = getVersionNameFromApk(mContext, GlobalConstants.filePath + "/" + fsFile);
            Log.i("versionNameFromApk",versionNameFromApk);
            if (!TextUtils.isEmpty(versionNameFromApk)) {
                if (compareVersion(newVersion, versionNameFromApk) == 1) {
                    if (!apkFull) {
                        tag = 1;
                        setShowDialog("", mContent, "立刻下载", "");
                    }
                } else if (compareVersion(newVersion, versionNameFromApk) == 0) {
                    if (!apkFull) {
                        tag = 2;
                        setShowDialog("", mContent, "本地安装", "");
                    }
                }
            } else {
                setShowDialog("", mContent, "立刻下载", "");
            }
        } else {
            setShowDialog("", mContent, "立刻下载", "");
        }
    }

    /**
     * Must be called before checkVerdionContent runs for the "already latest" message to appear.
     */
    public void clikCheck(boolean b) {
        FbUpdate = b;
    }

    public void setDownStyle(int style) {
        DOWNSTYLE = style;
    }

    /**
     * Raises isForce to 1; setVersionNewContent later overwrites it with the server's value.
     */
    public void setnoForce() {

        isForce = 1;
    }

    /**
     * Returns 1 if version1 is higher, -1 if it is lower and 0 if they are equal, comparing
     * dot-separated integer segments. Trailing segments count only when nonzero, so "1.3.0" equals
     * "1.3" while "1.3.3" beats "1.3". A non-numeric segment throws NumberFormatException, and a
     * null version1 throws NullPointerException.
     */
    public static int compareVersion(String version1, String version2) {
        //判断版本号是否相等
        if (!version1.equals(version2)) {
            //将两个版本号拆分，并形成列表
            String[] version1Array = version1.split("\\.");
            String[] version2Array = version2.split("\\.");
            int index = 0;
            //取最小长度值
            int minLen = Math.min(version1Array.length, version2Array.length);
            // Holds the difference of the last compared segment pair; it stays 0 if every shared
            // segment matched or if either array is empty.
            int diff = 0;

            //先比较最小长度值，如版本号：1.3.3与1.3相比较
            //最小长度值为version2Array的长度2，则仅比较1.3，并不比较version1Array的3
            //选取两个版本号中较高版的版本号（长度相等则对version1Array进行判断），跳出比较函数
            while (index < minLen &&
                    (diff = Integer.parseInt(version1Array[index])
                    - Integer.parseInt(version2Array[index])) == 0) {
                // For "2.1" against "2.4" the loop passes index 0 (2-2=0) and stops at index 1
                // with diff -3, giving -1.
                index++;
            }

            //如果相等则diff为0
            if (diff == 0) {
                //对长的版本号高位进行判断，若无高位大于零的版本号位，可认为两版本号相等，否则认为较长版本号较高
                for (int i = index; i < version1Array.length; i++) {
                    // After a full match index equals minLen, so only the longer array has
                    // segments left; the other loop does nothing.
                    if (Integer.parseInt(version1Array[i]) > 0) {
                        return 1;
                    }
                }
                for (int i = index; i < version2Array.length; i++) {
                    if (Integer.parseInt(version2Array[i]) > 0) {
                        return -1;
                    }
                }
                //全部位判断完毕，可认为两版本号相等
                return 0;
            } else {
                // Only the sign is kept, so "1.9" against "1.2" returns 1, not 7.
                return diff > 0 ? 1 : -1;
            }
        } else {
            //直接比较字符串是否相同
            return 0;
        }
    }

    /**
     * Overrides the update text's size, color and wording for the next dialog. A size or color of
     * 0 and an empty text each leave the default. The four-argument setShowDialog treats color as
     * a color resource id, while the five-argument overload uses it as a raw color value.
     */
    public void setDialogContent(float size, int color, String text) {
        reviseContent = true;
        contentSize = size;
        contentColor = color;
        contentText = text;
    }

    /**
     * The same size, text color resource and background resource go to both buttons; OK labels the
     * update button and No labels the close button.
     */
    public void setButton(String OK, String No, float size, int color, int bgColor) {
        reviseButton = true;
        buttonOK = OK;
        buttonNo = No;
        buttonSize = size;
        buttonColor = color;
        buttonBackground = bgColor;
    }

    /**
     * Width and height are in dp and are converted with PxToDp.dip2px; 0 keeps the layout's size
     * for that dimension.
     */
    public void setImageTitle(int image, int width, int height) {
        reviseImageTitle = true;
        imTitle = image;
        wImageTitle = width;
        hImageTitle = height;
    }

    /**
     * Only 1 has an effect: it hides the close button and its container, leaving a single action.
     */
    public void setButtonNum(int i) {
        reviseButtonNum = true;
        buttonNum = i;

    }

    /**
     * Swaps the two buttons for the text-view pair tvUpdate/tvCancle and styles them; color is a
     * color resource id.
     */
    public void setBottomTextView(String OK, String No, float size, int color) {
        reviseBottomTextView = true;
        bottomTextView = 1;
        textViewOk = OK;
        textViewNo = No;
        textViewTextSize = size;
        textViewTextColor = color;
    }

    /**
     * Replaces the header image with a text title of the given wording, size and color resource.
     */
    public void setTitleTextView(String name, float size, int color) {
        reviseTitleTextView = true;
        titleTextView = 1;
        titleTextViewName = name;
        titleTextViewSize = size;
        titleTextViewColor = color;
    }

    /**
     * i equal to 1 hides the close icon; a nonzero p replaces its image resource.
     */
    public void setX(int i, int p) {
        reviseX = true;
        xi = i;
        xp = p;
    }

    public void setDialogBg(int i) {
        reviseDialogBg = true;
        dialogBg = i;
    }

    public void setDialogBgDrawable(int d) {
        reviseDialogBg = true;
        dDialogBg = d;

    }

    public void setDialogBgPhotograph(int p) {
        reviseDialogBg = true;
        pDialogBg = p;
    }

    /**
     * The given IntentUtils may add extras to the activity intent in dialogOk; without it the
     * intent carries NoModification=true instead.
     */
    public void setUpDateActivityStyles(IntentUtils utils) {
        intentUtils = utils;
    }

    /**
     * Receives the raw bodies of the version and content requests. The implementer parses them and
     * calls checkVerdionContent and setVersionNewContent in turn.
     */
    public interface OnGetVsersion {
        void onGetVsersion(String s);

        void onGetVsersionContent(String s);
    }

    /**
     * Builds the update dialog from R.layout.qb_updateutil_update_dialog. Casting mContext to
     * Activity means this class must be created with an Activity context. Every action view runs
     * dialogOk or dialogCancel before dismissing, so the chosen action still starts if the dialog
     * is gone.
     */
    protected void setShowDialog(String sCaption, String sText, String sOk, String sCancel) {
        AlertDialog.Builder oBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater oInflater = ((Activity) mContext).getLayoutInflater();
        View view = oInflater.inflate(R.layout.qb_updateutil_update_dialog, null, false);
        oBuilder.setView(view);
        oDialog = oBuilder.create();
        oDialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own background shape show without the
        // default dialog frame.
        oDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        tvUpdateInfo = (TextView) view.findViewById(R.id.tv_updateinfo);
        btUpdate = (Button) view.findViewById(R.id.bt_updata);
        btClose = (Button) view.findViewById(R.id.bt_updata_cancle);
        imageTitle = (ImageView) view.findViewById(R.id.image_title);
        x = (ImageView) view.findViewById(R.id.iv_X);
        tvUpdate = (TextView) view.findViewById(R.id.tv_updata);
        tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        tvCon = (TextView) view.findViewById(R.id.tv_Con);
        llCancle = (LinearLayout) view.findViewById(R.id.ll_cancle);
        llText = (LinearLayout) view.findViewById(R.id.ll_text);
        llRoot = (LinearLayout) view.findViewById(R.id.ll_root);

        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogOk();
                oDialog.dismiss();
            }
        });
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCancel();
                oDialog.dismiss();

            }
        });
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCancel();
                oDialog.dismiss();

            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogOk();
                oDialog.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCancel();
                oDialog.dismiss();

            }
        });

        // The server text is set first so that a contentText override below replaces it.
        tvUpdateInfo.setText(sText);
        if (reviseContent) {

            if (contentSize != 0) {
                tvUpdateInfo.setTextSize(contentSize);
            }
            if (contentColor != 0) {
                tvUpdateInfo.setTextColor(mContext.getResources().getColor(contentColor));
            }
            if (!TextUtils.isEmpty(contentText)) {
                tvUpdateInfo.setText(contentText);
            }

            reviseContent = false;
        }
        if (reviseButton) {

            if (!TextUtils.isEmpty(buttonOK)) {
                btUpdate.setText(buttonOK);
            }
            if (!TextUtils.isEmpty(buttonNo)) {
                btClose.setText(buttonNo);
            }
            if (buttonSize != 0) {
                btUpdate.setTextSize(buttonSize);
            }
            if (buttonSize != 0) {
                btClose.setTextSize(buttonSize);
            }
            if (buttonColor != 0) {
                btUpdate.setTextColor(mContext.getResources().getColor(buttonColor));
                btClose.setTextColor(mContext.getResources().getColor(buttonColor));
            }
            if (buttonBackground != 0) {
                btUpdate.setBackgroundResource(buttonBackground);
            }
            if (buttonBackground != 0) {
                btClose.setBackgroundResource(buttonBackground);
            }
            reviseButton = false;
        }
        if (reviseImageTitle) {
            if (imTitle != 0) {
                imageTitle.setImageResource(imTitle);
            }

            if (wImageTitle != 0) {
                // With only a width, the height wraps content; when a height is also set, the
                // block below replaces these params and keeps the converted width.
                int wImage = PxToDp.dip2px(mContext, wImageTitle);
                FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(wImage, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageTitle.setLayoutParams(fllp);
            }
            if (hImageTitle != 0) {
                int hImage = PxToDp.dip2px(mContext, hImageTitle);
                // Example: width 200 and height 100 end with both converted to pixels, while width
                // 0 and height 100 give a wrap-content width.
                FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(wImageTitle != 0 ? PxToDp.dip2px(mContext, wImageTitle) : ViewGroup.LayoutParams.WRAP_CONTENT, hImage);
                imageTitle.setLayoutParams(fllp);
            }
            reviseImageTitle = false;
        }
        if (reviseButtonNum) {
            if (buttonNum == 1) {
                btClose.setVisibility(View.GONE);
                llCancle.setVisibility(View.GONE);
            }


            reviseButtonNum = false;
        }
        if (reviseBottomTextView) {
            if (bottomTextView == 1) {
                btUpdate.setVisibility(View.GONE);
                btClose.setVisibility(View.GONE);
                tvUpdate.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.VISIBLE);

            }

            if (!TextUtils.isEmpty(textViewOk)) {
                tvUpdate.setText(textViewOk);
            }
            if (!TextUtils.isEmpty(textViewNo)) {
                tvCancle.setText(textViewNo);
            }
            if (textViewTextSize != 0) {
                tvUpdate.setTextSize(textViewTextSize);
                tvCancle.setTextSize(textViewTextSize);
            }
            if (textViewTextColor != 0) {
                tvUpdate.setTextColor(mContext.getResources().getColor(textViewTextColor));
                tvCancle.setTextColor(mContext.getResources().getColor(textViewTextColor));
            }


            reviseBottomTextView = false;
        }
        if (reviseTitleTextView) {
            if (titleTextView == 1) {
                imageTitle.setVisibility(View.GONE);
                tvCon.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(titleTextViewName)) {
                tvCon.setText(titleTextViewName);
            }
            if (titleTextViewSize != 0) {
                tvCon.setTextSize(titleTextViewSize);
            }
            if (titleTextViewColor != 0) {
                tvCon.setTextColor(mContext.getResources().getColor(titleTextViewColor));

            }

            reviseTitleTextView = false;
        }
        if (reviseX) {
            if (xi == 1) {
                x.setVisibility(View.GONE);
            }
            if (xp != 0) {

                x.setImageResource(xp);

            }

            reviseX = false;
        }
        // A matching local APK relabels both action variants, overriding any custom button text
        // set earlier.
        if (tag == 2) {
            btUpdate.setText("本地安装");
            tvUpdate.setText("本地安装");

        }
        if (reviseDialogBg) {
            // If several background overrides are set, each call replaces the previous one, so the
            // resource from setDialogBgPhotograph wins.
            if (dialogBg != 0){
                llRoot.setBackgroundColor(mContext.getResources().getColor(dialogBg));
            }
            if (dDialogBg != 0){
                llRoot.setBackgroundDrawable(mContext.getResources().getDrawable(dDialogBg));
            }
            if (pDialogBg != 0){
                llRoot.setBackgroundResource(pDialogBg);
            }
            reviseDialogBg = false;
        }
        // Non-forced updates may be dismissed by touching outside. The flag is cleared so a later
        // forced dialog keeps the default set above.
        if (noForce) {
            oDialog.setCanceledOnTouchOutside(true);
            noForce = false;
        }

        oDialog.show();

    }

    /**
     * Alternative dialog built in code by setLayouts rather than from XML. Its buttons show toasts
     * only; they neither dismiss the dialog nor run dialogOk. Content color is applied here as a
     * raw color value, and iLayout is not read.
     */
    protected void setShowDialog(String sCaption, String sText, String sOk, String sCancel, int iLayout) {
        View view = setLayouts();
        AlertDialog.Builder oBuilder = new AlertDialog.Builder(mContext);
        oBuilder.setView(view);
        dialog = oBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        textViewContent.setText(sText);
        buttonUpdate.setText(sOk);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "点击了立即下载", Toast.LENGTH_SHORT).show();
            }
        });
        buttonClose.setText(sCancel);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "点击了取消", Toast.LENGTH_SHORT).show();
            }
        });

        if (reviseContent) {
            if (contentSize != 0) {
                textViewContent.setTextSize(contentSize);
            }
            if (contentColor != 0) {
                textViewContent.setTextColor(contentColor);
            }
            if (!TextUtils.isEmpty(contentText)) {
                textViewContent.setText(contentText);
            }
            reviseContent = false;
        }
        dialog.show();
    }

    //动态创建样式
    private View setLayouts() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setLayoutParams(layoutParams);

        //iv_update_top设置
        int leftMargin = PxToDp.dip2px(mContext, 4);
        int topMargin = PxToDp.dip2px(mContext, 100);
        FrameLayout.LayoutParams lP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lP.leftMargin = leftMargin;
        lP.rightMargin = leftMargin;
        lP.topMargin = topMargin;

        LinearLayout layoutRoot = new LinearLayout(mContext);
        layoutRoot.setOrientation(LinearLayout.VERTICAL);
        layoutRoot.setBackgroundResource(R.drawable.qb_updateutils_bg_update_dialog_withe);

        frameLayout.addView(layoutRoot, lP);

        //ScrollView设置
        int h = PxToDp.dip2px(mContext, 150);

        LinearLayout.LayoutParams scLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, h);
        ScrollView scrollView = new ScrollView(mContext);
        layoutRoot.addView(scrollView, scLp);

        FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int madrgin = PxToDp.dip2px(mContext, 36);
        int topPadding = PxToDp.dip2px(mContext, 40);
        textLp.setMargins(madrgin, madrgin, madrgin, madrgin);//设置间距

        textViewContent = new TextView(mContext);
        textViewContent.setPadding(0, topPadding, 0, 0);
        textViewContent.setTextColor(Color.GRAY);
        textViewContent.setTextSize(18);
        // Default text that the five-argument setShowDialog replaces with its sText argument.
        textViewContent.setText("老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩" +
                "服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩" +
                "服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩" +
                "服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩" +
                "服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩" +
                "服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服老夫佩服");
        scrollView.addView(textViewContent, textLp);

        //底部按钮布局设置
        int margintop = PxToDp.dip2px(mContext, 15);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.topMargin = margintop;
        llp.bottomMargin = margintop;
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        layoutRoot.addView(linearLayout, llp);

        //button设置
        LinearLayout.LayoutParams butLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        butLp.gravity = Gravity.CENTER;
        int textPadding = PxToDp.dip2px(mContext, 4);

        buttonUpdate = new Button(mContext);
        buttonUpdate.setBackgroundResource(R.drawable.qb_updateutils_bg_button_selector);
        buttonUpdate.setPadding(0, 0, 0, textPadding);
        buttonUpdate.setTextColor(Color.WHITE);
        buttonUpdate.setTextSize(14);
        buttonUpdate.setText("现在升级");

        linearLayout.addView(buttonUpdate, butLp);

        //view设置
        int vWidth = PxToDp.dip2px(mContext, 50);
        int vHeight = PxToDp.dip2px(mContext, 1);
        LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(vWidth,
                vHeight);

        // Empty 50dp by 1dp view used only as horizontal spacing between the two buttons.
        View view = new View(mContext);
        linearLayout.addView(view, vLp);

        //button设置
        LinearLayout.LayoutParams butLp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        butLp2.gravity = Gravity.CENTER;

        int padding = PxToDp.dip2px(mContext, 4);
        buttonClose = new Button(mContext);
        buttonClose.setBackgroundResource(R.drawable.qb_updateutils_bg_button_pressed);
        buttonClose.setPadding(0, 0, 0, padding);
        buttonClose.setTextColor(Color.WHITE);
        buttonClose.setTextSize(14);
        buttonClose.setText("以后再说");
        linearLayout.addView(buttonClose, butLp2);

        //iv_update_top设置
        FrameLayout.LayoutParams ivLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.mipmap.qb_updateutils_update_bg111);

        frameLayout.addView(imageView, ivLp);
        return frameLayout;
    }

    /**
     * Standard AlertDialog for short messages. A positive iLayout inflates that layout in place of
     * the message; an empty sOk or sCancel omits that button, and a null one throws on length().
     * Buttons run dialogOk or dialogCancel and then dismiss.
     */
    protected AlertDialog showDialog(String sCaption, String sText, String sOk, String sCancel, int iLayout) {
        AlertDialog.Builder oBuilder = new AlertDialog.Builder(mContext);
        if (iLayout > 0) {
            LayoutInflater oInflater = ((Activity) mContext).getLayoutInflater();
            View oLayout = oInflater.inflate(iLayout, null, false);
            oBuilder.setView(oLayout);
        } else {
            oBuilder.setMessage(sText);
        }
        oBuilder.setTitle(sCaption);
        if (sOk.length() > 0) {
            oBuilder.setPositiveButton(sOk,
                    new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface oDialog, int i) {
                            dialogOk();
                            oDialog.dismiss();
                        }
                    }
            );
        }
        if (sCancel.length() > 0) {
            oBuilder.setNegativeButton(sCancel,
                    new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface oDialog, int i) {
                            dialogCancel();
                            oDialog.dismiss();
                        }
                    }
            );
        }
        AlertDialog oDialog = oBuilder.create();
        oDialog.show();
        return oDialog;
    }

    private void dialogCancel() {
    }

    /**
     * Performs the confirmed action. Type 1 installs the local APK when tag is 2, otherwise it
     * opens qbUpDateUtilsActivity with version, content, URL and file name. Type 2 installs the
     * local APK or shows the progress dialog and downloads. setProgressDialog must run before
     * download because the download callbacks use the views it creates.
     */
    private void dialogOk() {
        switch (FiDialogType) {
            case 1:
                if (tag == 2) {
                    installApk();
                } else {
                    Intent intent = new Intent(mContext, qbUpDateUtilsActivity.class);
                    intent.putExtra("mVersion", mVersion);
                    intent.putExtra("av_content", mContent);
                    intent.putExtra("url", downUrl);
                    intent.putExtra("apk_name", fsFile);
                    if (intentUtils != null) {
                        intentUtils.setUpDateActivity(intent);
                    } else {
                        intent.putExtra("NoModification", true);
                    }
                    mContext.startActivity(intent);
                }

                break;
            case 2:
                if (tag == 2) {
                    installApk();
                } else {
                    setProgressDialog();
                    download();
                }

                break;
            default:

        }
    }

    /**
     * Most recent XML-built update dialog; the click listeners in setShowDialog dismiss it through
     * this field.
     */
    private AlertDialog oDialog;
    private AlertDialog oProgressDialog;
    private ProgressBar progressBarfTwo;
    private TextView tvFileNameTwo;
    private TextView tvProgressTwo;
    private int tvProgressColor;
    private float tvProgressSize;

    private LinearLayout llProgressDialog;
    private IntentUtils intentUtils;

    private boolean progressDialogBg = false;
    private int progressDialogC = 0;
    private int progressDialogD = 0;
    private int progressDialogP = 0;
    private boolean progressDialogName = false;
    private String dialogName;
    private float dialogSize;
    private int dialogColor;
    private int progressDialogIdentical;
    private boolean revisePbprogress;
    private int pbprogressWidth;
    private int pbprogressHeight;
    private int pbprogressColor;


    /**
     * Progress dialog background as a color resource; the three background setters are applied in
     * color, drawable, resource order, so the last nonzero one wins.
     */
    public void setProgressDialogBgC(int c) {
        progressDialogBg = true;
        progressDialogC = c;
    }

    public void setProgressDialogBgD(int d) {
        progressDialogBg = true;
        progressDialogD = d;
    }

    public void setProgressDialogBgP(int p) {
        progressDialogBg = true;
        progressDialogP = p;
    }

    /**
     * Sets the file-name label's text, size and raw color value. i equal to 1 copies the same size
     * and color onto the percentage label.
     */
    public void setProgressDialogName(String name, float size,int color,int i) {
        progressDialogName = true;
        dialogName  =name ;
        dialogSize = size;
        dialogColor = color;
        progressDialogIdentical = i;

    }

    /**
     * Styles the percentage label. It also raises progressDialogName, and its values are applied
     * after the copy from setProgressDialogName, so they take precedence.
     */
    public void setsetProgressDialogName(float size,int color) {
        progressDialogName = true;
        tvProgressSize = size;
        tvProgressColor = color;

    }

    /**
     * Width and height in dp for the progress bar; the third value is a drawable resource id used
     * as the progress drawable, not a plain color.
     */
    public void setProgress(int PbprogressW, int PbprogressH, int PbprogressC) {
        revisePbprogress = true;
        pbprogressWidth = PbprogressW;
        pbprogressHeight = PbprogressH;
        pbprogressColor = PbprogressC;

    }

    /**
     * Inflates and shows the download progress dialog, which requires an Activity context. It must
     * run before download because the download callbacks update progressBarfTwo and tvProgressTwo
     * and dismiss oProgressDialog.
     */
    private void setProgressDialog() {
        AlertDialog.Builder oBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater oInflater = ((Activity) mContext).getLayoutInflater();
        View oLayout = oInflater.inflate(R.layout.qb_updateutils_dialog, null, false);
        tvFileNameTwo = (TextView) oLayout.findViewById(R.id.tv_file_name);
        tvProgressTwo = (TextView) oLayout.findViewById(R.id.tv_progress);
        progressBarfTwo = (ProgressBar) oLayout.findViewById(R.id.progressBar);
        llProgressDialog = (LinearLayout) oLayout.findViewById(R.id.ll_dialog);
        oBuilder.setView(oLayout);
        oProgressDialog = oBuilder.create();
        oProgressDialog.setCanceledOnTouchOutside(false);

        if (progressDialogBg) {
            if (progressDialogC != 0){
                llProgressDialog.setBackgroundColor(mContext.getResources().getColor(progressDialogC));
            }
            if (progressDialogD != 0){
                llProgressDialog.setBackgroundDrawable(mContext.getResources().getDrawable(progressDialogD));
            }
            if (progressDialogP != 0){
                llProgressDialog.setBackgroundResource(progressDialogP);
            }
           progressDialogBg = false;

        }

        if (progressDialogName) {
            if (!TextUtils.isEmpty(dialogName)){
                tvFileNameTwo.setText(dialogName);
            }
            if (dialogSize != 0){
                tvFileNameTwo.setTextSize(dialogSize);
            }
            if (dialogColor != 0){
                tvFileNameTwo.setTextColor(dialogColor);
            }
            if (progressDialogIdentical == 1){
               tvProgressTwo.setTextSize(dialogSize);
                tvProgressTwo.setTextColor(dialogColor);

            }
            if (tvProgressSize != 0){
                tvProgressTwo.setTextSize(tvProgressSize);
            }
            if (tvProgressColor != 0){
                tvProgressTwo.setTextColor(tvProgressColor);
            }


            progressDialogName = false;
         }
        // With width 200 and height 0, the bar gets 200dp and wraps its height. Whenever the
        // height is nonzero, the params set in this block are replaced by the next block, which
        // converts both dimensions.
        if (revisePbprogress) {
            if (pbprogressWidth != 0){
                int pbprogressW = PxToDp.dip2px(mContext, pbprogressWidth);
                if (pbprogressHeight != 0){
                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(pbprogressW, pbprogressHeight );
                    progressBarfTwo.setLayoutParams(lllp);
                }else {
                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(pbprogressW, ViewGroup.LayoutParams.WRAP_CONTENT );
                    progressBarfTwo.setLayoutParams(lllp);
                }
            }
            if (pbprogressHeight != 0){
                int pbprogressH = PxToDp.dip2px(mContext, pbprogressHeight);
                if (pbprogressWidth != 0){
                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(PxToDp.dip2px(mContext, pbprogressWidth), pbprogressH );
                    progressBarfTwo.setLayoutParams(lllp);
                }else {
                    // With only a height set, the bar fills the parent's width.
                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pbprogressH );
                    progressBarfTwo.setLayoutParams(lllp);
                }
            }
            if (pbprogressColor != 0){
                progressBarfTwo.setProgressDrawable(mContext.getResources().getDrawable(pbprogressColor));
            }
            revisePbprogress = false;
        }
        oProgressDialog.show();

    }

    /**
     * Must be called before a version request completes; both request callbacks use this listener
     * without a null check.
     */
    public void setOnReturnedValue(OnGetVsersion onReturnedValue) {
        this.mOnGetVsersion = onReturnedValue;
    }


    /**
     * Reads the versionName from an APK file through PackageManager.getPackageArchiveInfo. A null
     * result means the archive could not be parsed, so the method returns "" and raises apkFull.
     * Any exception is swallowed and also yields "".
     */
    public String getVersionNameFromApk(Context context, String archiveFilePath) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = pm.getPackageArchiveInfo(archiveFilePath,
                    PackageManager.GET_ACTIVITIES);
            if (packInfo != null) {
                versionName = packInfo.versionName;
            } else {
                versionName = "";
                apkFull = true;
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Opens the system installer for filePath/fsFile through ACTION_VIEW with the APK MIME type.
     * FLAG_ACTIVITY_NEW_TASK lets it start from any context.
     */
    private void installApk() {
        File oFile = new File(GlobalConstants.filePath + "/" + fsFile);
        Intent oInt = new Intent(Intent.ACTION_VIEW);
        oInt.setDataAndType(Uri.fromFile(oFile), "application/vnd.android.package-archive");
        oInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(oInt);
    }

    /**
     * Downloads downUrl into filePath/fsFile, the same path that setDialogStyle inspects and
     * installApk opens, so a finished download is later offered as a local install. On success it
     * dismisses the progress dialog and launches the installer; on failure it dismisses it and
     * shows a toast.
     */
    private void download() {
        OkHttpUtils
                .get()
                .url(downUrl)
                .build()
                .execute(new FileCallBack(GlobalConstants.filePath, fsFile) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        oProgressDialog.dismiss();
                        Toast.makeText(mContext, "网络访问异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(final File file, int i) {

                        oProgressDialog.dismiss();
                        Intent oInt = new Intent(Intent.ACTION_VIEW);
                        oInt.setDataAndType(Uri.fromFile(new File(GlobalConstants.filePath + "/" + fsFile)),
                                "application/vnd.android.package-archive");
                        oInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(oInt);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress is a fraction from 0 to 1; 0.4567 sets the bar to 45 and the
                        // label to "45.67%".
                        progressBarfTwo.setProgress((int) (100 * progress));
                        tvProgressTwo.setText(String.format("%.2f", (100 * progress)) + "%");
                    }
                });

    }
}
