/*
 * Shows sent data as two swipeable pages with a sliding tab strip above them, one page per
 * category key. initViews inflates the layout and finds the pager and tab views, and initData uses
 * those views, so it must run after initViews. The title array and the key list are parallel:
 * index 0 pairs the first title with "post" and index 1 pairs the second with "deliver". The
 * adapter receives only the keys, and the tab strip receives only the titles.
 */
package com.dortelor.logistics.Activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.dortelor.logistics.Adapter.SendDataPageAdapter;
import com.dortelor.logistics.R;

import java.util.ArrayList;
import java.util.List;

public class SendActivity0329 extends BaseActivity1 {
    private String[] mTitles = new String[0];
    private ViewPager viewpager;
    private SlidingTabLayout slidingTab;
    private SendActivity0329 instance;
    private SendDataPageAdapter mAdapter;
    private List<String> classIds;

    @Override
    public void initTitleBar() {
        setTitle("已发数据");
        showBackwardView(true);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.senddata_activity);
        instance = this;
        assignViews();
    }

    private void assignViews() {
        viewpager =  (ViewPager) findViewById(R.id.viewpager);
        slidingTab = (SlidingTabLayout) findViewById(R.id.sliding_tab);
    }

    @Override
    public void initData() {
        mTitles = new String[2];
        classIds = new ArrayList<>();
        mTitles[0] = "揽货数据";
        mTitles[1] = "派货数据";

        classIds.add("post");
        classIds.add("deliver");
        // With two pages, a limit equal to the title count keeps both pages alive, so neither is
        // torn down while the other is shown.
        viewpager.setOffscreenPageLimit(mTitles.length);
        mAdapter = new SendDataPageAdapter(getSupportFragmentManager(), classIds );
        viewpager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Bound after setAdapter because the tab strip takes its page count from the pager's
        // adapter, and the titles array needs one entry per page.
        slidingTab.setViewPager(viewpager, mTitles);
    }

    @Override
    public void addListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

}
