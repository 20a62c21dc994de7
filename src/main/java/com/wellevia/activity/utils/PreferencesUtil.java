/*
 * Keeps one process-wide wrapper around the SDK's private preferences file and reads and writes
 * ints in it.
 */
package com.wellevia.activity.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file, "wp_act_preferences".
 */
public class PreferencesUtil {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile PreferencesUtil instance;

    private final SharedPreferences preferences;

    private PreferencesUtil(Context context) {
        // The application context is used, so the singleton holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences("wp_act_preferences", Context.MODE_PRIVATE);
    }

    public static PreferencesUtil getInstance(Context context) {
        // The context matters only on the first call; later calls return the same instance
        // whatever context they pass.
        if (instance == null) {
            synchronized (PreferencesUtil.class) {
                if (instance == null) {
                    instance = new PreferencesUtil(context);
                }
            }
        }
        return instance;
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, and the new value can be read at once.
        preferences.edit().putInt(key, value).apply();
    }

    /** 0 when the key is absent. */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }
}
