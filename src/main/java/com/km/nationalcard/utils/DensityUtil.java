package com.km.nationalcard.utils;

import android.content.Context;

/**
 * Screen sizes in pixels and dp conversion, from the context's display metrics.
 */
public class DensityUtil {

    /** dp to whole pixels, rounded: 30 dp at density 3 gives 90. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
