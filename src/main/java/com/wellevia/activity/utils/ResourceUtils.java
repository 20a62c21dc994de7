/*
 * Resolves resource ids by name and type through Resources.getIdentifier in the context's own
 * package, so each public method is one lookup with a fixed type.
 */
package com.wellevia.activity.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's package. An unknown name gives 0 (or "" for a
 * string).
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getIdResId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableResId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        int id = getResId(context, name, "string");
        // getIdentifier gives 0 for an unknown name, so a missing string resource yields an empty
        // string instead of a lookup failure.
        return id == 0 ? "" : context.getString(id);
    }

    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
