/*
 * Checks one activity's window for a screen cutout; systems older than API 28 always answer false.
 */
package com.brimemex.lingxiao.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public class NotchScreenTool {

    /**
     * True when the activity's window reports a display cutout (API 28 and up).
     */
    public static boolean isNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // This is null until the view is attached to a window, so a check made before the window
        // shows returns false.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
