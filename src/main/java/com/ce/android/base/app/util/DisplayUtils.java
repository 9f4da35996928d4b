/*
 * Converts dp to pixels by multiplying by the display density: 10dp at density 1.5 is 15px,
 * unrounded.
 */
package com.ce.android.base.app.util;

import android.content.Context;

/**
 * Screen-density conversions.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
