package com.dortelor.logistics.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dortelor.logistics.Fragment.OtherNewsFragment;

import java.util.List;

/**
 *   按分类 id 创建 OtherNewsFragment 的分页适配器
 */

public class SendDataPageAdapter extends FragmentStatePagerAdapter {

    /*
        成员变量  分类 id
    */
    private List<String>    mClassIds;
    private FragmentManager mFragmentManager;


    /**
     * The class id list is kept by reference, and its size sets the page count.
     */
    public SendDataPageAdapter(FragmentManager fm, List<String> classIds) {
        super(fm);
        mFragmentManager = fm;
        mClassIds = classIds;
    }

    /**
     * Called only when a page is needed; the state adapter may destroy off-screen pages and
     * recreate them here.
     */
    @Override
    public Fragment getItem(int position) {
        return OtherNewsFragment.getInstance(mClassIds.get(position),position);
    }


    @Override
    public int getCount() {
        return mClassIds.size();
    }


}
