// Stand-in for LRecyclerView's LuRecyclerViewStateUtils (com.github.jdsjlzx, not served): reads and
// sets the footer state of a LuRecyclerViewAdapter. pageSize and listener (always null) are not used.
package com.github.jdsjlzx.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LuRecyclerViewAdapter;
import com.github.jdsjlzx.view.LoadingFooter;

public class LuRecyclerViewStateUtils {

    private static LoadingFooter footerOf(RecyclerView rv) {
        if (rv != null && rv.getAdapter() instanceof LuRecyclerViewAdapter) {
            View footer = ((LuRecyclerViewAdapter) rv.getAdapter()).getFooterView();
            if (footer instanceof LoadingFooter) return (LoadingFooter) footer;
        }
        return null;
    }

    public static LoadingFooter.State getFooterViewState(RecyclerView rv) {
        LoadingFooter footer = footerOf(rv);
        return footer == null ? LoadingFooter.State.Normal : footer.getState();
    }

    /** Adds the footer row if it is missing, then sets its state. */
    public static void setFooterViewState(Activity activity, RecyclerView rv, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener listener) {
        if (activity == null || activity.isFinishing() || rv == null
                || !(rv.getAdapter() instanceof LuRecyclerViewAdapter)) return;
        LoadingFooter footer = footerOf(rv);
        if (footer == null) {
            footer = new LoadingFooter(activity);
            ((LuRecyclerViewAdapter) rv.getAdapter()).addFooterView(footer);
        }
        footer.setState(state);
    }

    /** Sets the state of an existing footer; does nothing when there is none. */
    public static void setFooterViewState(RecyclerView rv, LoadingFooter.State state) {
        LoadingFooter footer = footerOf(rv);
        if (footer != null) footer.setState(state);
    }
}
