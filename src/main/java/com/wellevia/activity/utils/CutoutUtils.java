/*
 * Reports whether an activity's window is set to draw into the display cutout on the short edges,
 * as one static check that keeps no state.
 */
package com.wellevia.activity.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Display-cutout state of an activity window.
 */
public final class CutoutUtils {

    private CutoutUtils() {
    }

    /**
     * @return true when the activity lays out into the cutout on the short edges (API 28+)
     */
    public static boolean isCutoutModeEdges(Activity activity) {
        // The version test comes first, so the cutout field, which exists only from API 28, is
        // never read on older systems; a null activity or window also gives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null || activity.getWindow() == null) {
            return false;
        }
        return activity.getWindow().getAttributes().layoutInDisplayCutoutMode
                == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
