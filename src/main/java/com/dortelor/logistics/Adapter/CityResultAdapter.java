package com.dortelor.logistics.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortelor.logistics.Entity.Area;

import java.util.List;

/** 城市搜索结果的适配器，每行显示匹配到的市或区县名称
 */

public class CityResultAdapter extends BaseAdapter {
    private List<Area> areas;
    private LayoutInflater mInflater;

    public CityResultAdapter(List<Area> areas, Context context) {
        this.areas = areas;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int i) {
        return areas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View cview, ViewGroup viewGroup) {
        if (cview == null) {
            cview = mInflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        ((TextView) cview.findViewById(android.R.id.text1)).setText(areas.get(i).getCity());
        return cview;
    }
}
