/*
 * Static helpers that read navigation bar facts from system resources or from window insets,
 * choosing the source by API level. Also converts dp to px through DimenUtils.
 */
package com.wellevia.activity.panel.view.panel.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;

import com.wellevia.activity.utils.DimenUtils;

/**
 * Screen facts for the panel: navigation bar and dp conversion.
 */
public class ScreenUtils {

    /**
     * Whether the device shows a software navigation bar (the system's config_showNavigationBar).
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // Looks the system boolean up by name; an id of 0 means the device does not define it, and
        // that is read as no bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int dp2px(Context context, float dp) {
        return DimenUtils.dp2px(context, dp);
    }

    /**
     * Thickness in px of the navigation bar the window shows now, at the bottom or at a side; 0 when
     * it is hidden or the window is not attached yet (from API 23; before, see below).
     */
    public static int getNavigationBarHeight(Activity activity, Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // No window insets to read before API 23: the system's bar height when there is a bar.
            Resources resources = activity.getResources();
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            return id > 0 && hasNavigationBar(activity) ? resources.getDimensionPixelSize(id) : 0;
        }
        // getRootWindowInsets is null until the decor view is attached, so a window that is not
        // shown yet gives 0.
        WindowInsets insets = window == null ? null : window.getDecorView().getRootWindowInsets();
        if (insets == null) return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets bar = insets.getInsets(WindowInsets.Type.navigationBars());
            // The largest side is taken so that a bar on the left or right in landscape still
            // counts; bottom 0 and right 126 give 126.
            return Math.max(bar.bottom, Math.max(bar.left, bar.right));
        }
        // From API 23 to 29 the stable insets are read instead, with the same largest-side rule.
        return Math.max(insets.getStableInsetBottom(), Math.max(insets.getStableInsetLeft(), insets.getStableInsetRight()));
    }
}
