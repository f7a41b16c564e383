// Stand-in for LRecyclerView's OnItemClickListener (com.github.jdsjlzx, not served).
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    /** position indexes the wrapped adapter's own list. */
    void onItemClick(View view, int position);
}
