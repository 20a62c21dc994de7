/*
 * Returns the fixed OS type code "2" for Android, with no device lookup.
 */
package com.wellevia.activity.utils;

/**
 * The OS type as the servers name it; Android is "2", as in the web view's user agent ("os/2").
 */
public class OsTypeUtils {

    public static String getOsType() {
        return "2";
    }
}
