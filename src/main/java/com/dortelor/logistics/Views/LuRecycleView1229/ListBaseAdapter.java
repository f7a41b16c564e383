/*
 * A generic RecyclerView adapter base keeping its items in one list: the item count follows the
 * list, addAll appends and notifies the inserted range, and clear empties it and refreshes
 * everything; subclasses create and bind view holders.
 */
package com.dortelor.logistics.Views.LuRecycleView1229;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类：数据保存在mDataList中，子类负责创建和绑定ViewHolder
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mDataList = new ArrayList<T>();

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns the live list, so changes made through it are not notified to the RecyclerView.
     */
    public List<T> getDataList() {
        return mDataList;
    }

    public void addAll(Collection<? extends T> list) {
        // start is read before appending, so 10 existing items plus 5 new ones notify the range
        // starting at 10 with count 5. A null or empty list notifies nothing.
        int start = mDataList.size();
        if (list != null && mDataList.addAll(list)) {
            notifyItemRangeInserted(start, list.size());
        }
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }
}
