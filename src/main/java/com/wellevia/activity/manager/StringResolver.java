/*
 * Looks up a string resource by its name rather than by its generated id, passing straight through
 * to ResourceUtils. The class only groups a static call.
 */
package com.wellevia.activity.manager;

import android.content.Context;

import com.wellevia.activity.utils.ResourceUtils;

/**
 * String resources by name (wp_act_* in res/values/strings.xml).
 */
public final class StringResolver {

    private StringResolver() {
    }

    /**
     * @return the string named resName, or "" if there is none
     */
    public static String getString(Context context, String resName) {
        return ResourceUtils.getString(context, resName);
    }
}
