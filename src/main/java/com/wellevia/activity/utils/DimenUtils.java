/*
 * Two static conversions that scale by the display density and add 0.5 before truncating to an
 * int.
 */
package com.wellevia.activity.utils;

import android.content.Context;

/**
 * dp / px conversion with the context's display density, rounded to the nearest pixel or dp.
 */
public class DimenUtils {

    public static int dp2px(Context context, float dp) {
        // At density 2.75, 10 dp is 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        // At density 2.75, 100 px is 36.36 + 0.5 = 36.86, truncated to 36 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
