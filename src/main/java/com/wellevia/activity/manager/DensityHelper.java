/*
 * One shared instance keeps the application context given to init and reads screen size from it.
 * The dp methods use the context passed to them instead, and any null context falls back to system
 * metrics.
 */
package com.wellevia.activity.manager;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and dp-to-pixel conversion. Before {@link #init(Context)} the system
 * display metrics are used.
 */
public final class DensityHelper {

    private static final DensityHelper INSTANCE = new DensityHelper();

    private Context context;

    private DensityHelper() {
    }

    public static DensityHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            // The application context is kept rather than the one passed in; a null argument
            // leaves the earlier one in place.
            this.context = context.getApplicationContext();
        }
    }

    public int getScreenWidth() {
        return metrics(context).widthPixels;
    }

    public int getScreenHeight() {
        return metrics(context).heightPixels;
    }

    public int dp2px(Context context, int dp) {
        // Example: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * metrics(context).density);
    }

    public int dpToPx(Context context, float dp) {
        return Math.round(dp * metrics(context).density);
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }
}
