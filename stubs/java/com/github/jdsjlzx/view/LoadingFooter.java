// Stand-in for LRecyclerView's LoadingFooter (com.github.jdsjlzx, not served): the list's last row,
// empty in Normal, a spinner and text in Loading, "no more" text in TheEnd.
package com.github.jdsjlzx.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingFooter extends LinearLayout {

    /**
     * This stub has no NetWorkError state, which the real LoadingFooter.State offers for a failed
     * load.
     */
    public enum State {
        Normal, TheEnd, Loading
    }

    private State state = State.Normal;
    private final ProgressBar progress;
    private final TextView text;

    public LoadingFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        addView(progress);
        addView(text);
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        if (state == State.Loading) {
            setVisibility(VISIBLE);
            progress.setVisibility(VISIBLE);
            text.setText("正在加载...");
        } else if (state == State.TheEnd) {
            setVisibility(VISIBLE);
            progress.setVisibility(GONE);
            text.setText("没有更多了");
        } else {
            setVisibility(GONE);
        }
    }
}
