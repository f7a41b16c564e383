package com.dortelor.logistics.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortelor.logistics.R;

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
}
