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

    public LuRecyclerView(Context context) {
        this(context, null);
    }

    public LuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
        Adapter adapter = getAdapter();
        if (adapter == null) return;
        int items = adapter instanceof LuRecyclerViewAdapter
                ? ((LuRecyclerViewAdapter) adapter).getInnerAdapter().getItemCount() : adapter.getItemCount();
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (items > 0 && last >= items - 1) loadMoreListener.onLoadMore();
    }
}
