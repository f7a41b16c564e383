/*
 * Wraps every subclass screen in a shared layout with a title bar above a content frame. onCreate
 * inflates that layout, wires the back and right-hand title buttons, and then runs the four
 * abstract setup steps in order. setContentView is overridden so that a subclass layout is placed
 * in the frame under the title bar. StateCallback turns a QBCallback response into either
 * onSuccess or a toast of the server message, and closes an optional loading dialog first.
 */
package com.dortelor.logistics.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.Views.LoadingDialog;

import java.util.Map;

/**
 * 带标题栏的基础Activity：标题栏(返回、标题、右侧按钮)在上，子类布局放入下方容器。
 * onCreate中依次调用 initTitleBar、initViews、initData、addListener
 */
public abstract class BaseActivity1 extends BaseActivity implements View.OnClickListener {

    private View FoTitleBar;
    private TextView FoBackward, FoTitle, FoForward;
    private FrameLayout FoContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be the superclass call: the override below inflates into FoContent, which is
        // still null at this point.
        super.setContentView(R.layout.base_title_activity);
        FoTitleBar = findViewById(R.id.base_title_bar);
        FoBackward = (TextView) findViewById(R.id.base_tv_backward);
        FoTitle = (TextView) findViewById(R.id.base_tv_title);
        FoForward = (TextView) findViewById(R.id.base_tv_forward);
        FoContent = (FrameLayout) findViewById(R.id.base_content);
        FoBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackward(v);
            }
        });
        FoForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForward(v);
            }
        });
        // The order matters, because initViews sets the content and finds the views that initData
        // and addListener then use. An exception in any step is only printed, so the later steps
        // are skipped and the screen stays as far as it got.
        try {
            initTitleBar();
            initViews();
            initData();
            addListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void initTitleBar();

    public abstract void initViews() throws Exception;

    public abstract void initData() throws Exception;

    public abstract void addListener() throws Exception;

    // 子类布局放入标题栏下方的容器
    @Override
    public void setContentView(int layoutResID) {
        // Clearing the frame first means a second call replaces the subclass layout instead of
        // stacking a new one under it.
        FoContent.removeAllViews();
        getLayoutInflater().inflate(layoutResID, FoContent, true);
    }

    public void setTitle(String title) {
        FoTitle.setText(title);
    }

    // show: 调用方都传true
    public void showBackwardView(boolean show) {
        FoBackward.setVisibility(View.VISIBLE);
    }

    public void showForwardView(boolean show, String text) {
        FoForward.setText(text);
        FoForward.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitleBarVisible(int visibility) {
        FoTitleBar.setVisibility(visibility);
    }

    public void onBackward(View backwardView) {
        finish();
    }

    public void onForward(View forwardView) {
    }

    @Override
    public void onClick(View v) {
    }

    protected String token() {
        // Produces the query start that callers append to endpoint URLs, so any further parameter
        // must be added with &, as in &p=2.
        return "?access_token=" + SPUtils.get(this, "access_token", "");
    }

    protected boolean success(Map<?, ?> map) {
        return Globals.httpSuccessState.equals(String.valueOf(map.get("state")));
    }

    /**
     * 请求回调：state成功时交给onSuccess，否则提示mess；网络异常时提示。传入的dialog先关闭
     */
    protected abstract class StateCallback extends QBCallback {
        /**
         * Null when the no-argument constructor is used, and then no dialog is closed.
         */
        private LoadingDialog dialog;

        public StateCallback() {
        }

        public StateCallback(LoadingDialog dialog) {
            this.dialog = dialog;
        }

        public abstract void onSuccess(Map<?, ?> map);

        @Override
        public void doWork(Map<?, ?> map) {
            // The dialog is dismissed before branching so it closes whether the server accepted or
            // rejected the request.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (success(map)) {
                onSuccess(map);
            } else {
                showToast(String.valueOf(map.get("mess")));
            }
        }

        @Override
        public void doError(Exception e, Map<?, ?> map) {
            if (dialog != null) {
                dialog.dismiss();
            }
            showToast("网络异常，请稍后再试");
        }

        @Override
        public void reDoWork() {
        }
    }
}
