/*
 * Start screen that lists four areas and saves the chosen code to shared preferences and
 * ExpressApp.area before opening MainActivity. initData skips the list when an area is already
 * saved, unless isSetting is true or the one-shot secondChooseArea flag is set. isSetting decides
 * both that skip and the intent flags used after a choice.
 */
package com.dortelor.logistics.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.ExpressApp;
import com.dortelor.logistics.Utils.SPUtils;

/**
 * 选择地区（启动页）
 */
public class ChooseAreaActivity extends BaseActivity1 {
    private static final String[] AREA_NAMES = {"陕西", "铜川", "新疆", "全国"};
    /**
     * Indexed by the list position the user taps, so this array must match AREA_NAMES in order and
     * length.
     */
    private static final String[] AREA_CODES = {"xian", "tongchuan", "xinjiang", "quanguo"};

    private ListView lvArea;

    @Override
    public void initTitleBar() {
        setTitle("选择地区");
        showBackwardView(true);
    }

    @Override
    public void initViews() throws Exception {
        setContentView(R.layout.activity_choose_area);
        lvArea = (ListView) findViewById(R.id.lv_area);
        lvArea.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, AREA_NAMES));
    }

    @Override
    public void initData() throws Exception {
        // 已选过地区且不是从登录页重新选择时，直接进入登录页
        String area = SPUtils.get(this, "area", "").toString();
        // The cast expects a Boolean to be stored under this key; false is used when nothing is
        // stored.
        boolean second = (Boolean) SPUtils.get(this, "secondChooseArea", false);
        if (!isSetting() && !area.equals("") && !second) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (second) {
            // 标记只用一次，未选择就返回时下次启动仍直接进入登录页
            SPUtils.put(this, "secondChooseArea", false);
        }
    }

    @Override
    public void addListener() throws Exception {
        lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseArea(AREA_CODES[position]);
            }
        });
    }

    /**
     * 设置页进入时为true（SettingAreaActivity）
     */
    protected boolean isSetting() {
        return false;
    }

    private void chooseArea(String code) {
        SPUtils.put(this, "area", code);
        ExpressApp.area = code;
        // Cleared here as well, so the next normal start goes straight to MainActivity.
        SPUtils.put(this, "secondChooseArea", false);
        Intent intent = new Intent(this, MainActivity.class);
        if (isSetting()) {
            // 地区对应的服务器已变，回到登录页重新登录
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            // 从登录页进入时替换原登录页，使其按新地区重新显示
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }
}
