// Stand-in for LRecyclerView's LuRecyclerView (com.github.jdsjlzx, not served): a RecyclerView that
// calls its OnLoadMoreListener when the user scrolls down to the last list item.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

public class LuRecyclerView extends RecyclerView {
    private OnLoadMoreListener loadMoreListener;

    public LuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0) checkLoadMore();
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                if (state == SCROLL_STATE_IDLE) checkLoadMore();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    private void checkLoadMore() {
        if (loadMoreListener == null || !(getLayoutManager() instanceof LinearLayoutManager)) return;
        // the callers always set a LuRecyclerViewAdapter; count its list without the footer
        int items = ((LuRecyclerViewAdapter) getAdapter()).getInnerAdapter().getItemCount();
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (items > 0 && last >= items - 1) loadMoreListener.onLoadMore();
    }
}
