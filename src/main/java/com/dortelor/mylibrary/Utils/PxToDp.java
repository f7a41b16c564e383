/*
 * Converts dp to pixels using the display density.
 */
package com.dortelor.mylibrary.Utils;

import android.content.Context;

/**
 * dp转px
 */
public class PxToDp {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 gives 5, not 4.
        return (int) (dpValue * scale + 0.5f);
    }
}
