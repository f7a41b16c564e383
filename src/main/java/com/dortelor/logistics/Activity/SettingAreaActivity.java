/*
 * Area list opened from settings. It is never skipped, and a choice clears the task before
 * MainActivity opens.
 */
package com.dortelor.logistics.Activity;

/**
 * 设置中切换地区，选择后回到登录页
 */
public class SettingAreaActivity extends ChooseAreaActivity {

    @Override
    protected boolean isSetting() {
        return true;
    }
}
