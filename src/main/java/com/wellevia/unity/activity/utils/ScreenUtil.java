/*
 * Both getters fill fresh DisplayMetrics from the activity's default display on every call, so the
 * results follow rotation. The activity must be non-null.
 */
package com.wellevia.unity.activity.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the activity's display, in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
