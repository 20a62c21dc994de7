/*
 * Static readers of the app's version name, the package name and the Android release; none of them
 * keeps state.
 */
package com.wellevia.activity.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the app and the device.
 */
public class DeviceUtils {

    /** versionName of the app, "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for no extra package data; a package without a versionName also gives
            // "", so callers never get null.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getOsVersion() {
        // This is the user-visible release string, not the API level.
        return Build.VERSION.RELEASE;
    }

    /** Immersive full-screen mode exists from Android 4.4 (API 19). */
    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
