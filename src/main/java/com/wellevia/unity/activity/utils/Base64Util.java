/*
 * Wraps android.util.Base64 for byte-to-text calls, e.g. three bytes give four characters with no
 * trailing newline.
 */
package com.wellevia.unity.activity.utils;

import android.util.Base64;

/**
 * Turns bytes into text the engine can receive.
 */
public class Base64Util {

    /** Standard Base64 without line breaks; null or no bytes give "". */
    public static String encode(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
