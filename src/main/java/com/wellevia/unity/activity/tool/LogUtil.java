/*
 * Gates every log call on one volatile flag that can only be switched on, so a setDebug on any
 * thread is seen by later calls. Messages pass through String.valueOf, so a null message logs as
 * "null".
 */
package com.wellevia.unity.activity.tool;

import android.util.Log;

/**
 * Logcat wrapper for the engine layer. Nothing is written until setDebug has been called.
 */
public class LogUtil {

    private static final String TAG = "wp_log_console_wellevia";

    private static volatile boolean debug = false;

    /** Turns logging on for the rest of the process. */
    public static void setDebug() {
        debug = true;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
