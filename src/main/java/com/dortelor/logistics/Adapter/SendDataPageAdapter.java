package com.dortelor.logistics.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dortelor.logistics.Fragment.OtherNewsFragment;

import java.util.List;

/**
 *   按标题创建 OtherNewsFragment 的分页适配器
 */

public class SendDataPageAdapter extends FragmentStatePagerAdapter {

    /*
        成员变量  标题小签
    */
    private List<String>    mTiltle;
    private FragmentManager mFragmentManager;


    /**
     * The title list is kept by reference, and its size sets the page count.
     */
    public SendDataPageAdapter(FragmentManager fm, List<String> title) {
        super(fm);
        mFragmentManager = fm;
        mTiltle = title;
    }

    /**
     * Called only when a page is needed; the state adapter may destroy off-screen pages and
     * recreate them here.
     */
    @Override
    public Fragment getItem(int position) {
        return OtherNewsFragment.getInstance(mTiltle.get(position),position);
    }


    @Override
    public int getCount() {
        return mTiltle.size();
    }


}
