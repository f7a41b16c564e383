/*
 * A title-less, non-cancelable dialog built in code from a spinner and a text label. show(String)
 * sets the text and shows the dialog unless its Activity is finishing, and dismiss acts only while
 * showing and logs exceptions instead of throwing them.
 */
package com.dortelor.logistics.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加提示文字
 */
public class LoadingDialog extends Dialog {

    private final Context mContext;
    private final TextView mText;

    public LoadingDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16dp to pixels with the screen density; density 3.0 gives 48 px of padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        mText = new TextView(context);
        mText.setPadding(pad, 0, 0, 0);
        layout.addView(mText);
        setContentView(layout);
        // Neither the back key nor touches outside close it, so the owner must call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void show(String msg) {
        mText.setText(msg);
        // The text is set first, so it is updated even when showing is skipped for a finishing
        // Activity.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        // A call while already showing only updates the text.
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
