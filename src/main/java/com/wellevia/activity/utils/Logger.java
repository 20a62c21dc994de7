/*
 * Static pass-throughs to android.util.Log; the one-argument forms use the fixed tag and the
 * two-argument forms take their own.
 */
package com.wellevia.activity.utils;

import android.util.Log;

/**
 * Logcat wrapper of the SDK layer. Messages without a tag go under "wp_log_console_wellevia".
 */
public class Logger {

    private static final String TAG = "wp_log_console_wellevia";

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** String.format style, e.g. d("size %d x %d", w, h). */
    public static void d(String format, Object... args) {
        // A call with exactly two strings picks d(tag, msg) over this varargs form, so d("x %s",
        // "y") logs "y" under the tag "x %s".
        Log.d(TAG, String.format(format, args));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
