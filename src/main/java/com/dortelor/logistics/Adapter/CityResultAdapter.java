/*
 * Adds nothing to AreaAdapter: the constructor only hands over the list and context, so rows show
 * getCity() the same way.
 */
package com.dortelor.logistics.Adapter;

import android.content.Context;

import com.dortelor.logistics.Entity.Area;

import java.util.List;

/** 城市搜索结果的适配器，每行显示匹配到的市或区县名称（与AreaAdapter相同）
 */

public class CityResultAdapter extends AreaAdapter {

    public CityResultAdapter(List<Area> areas, Context context) {
        super(areas, context);
    }
}
