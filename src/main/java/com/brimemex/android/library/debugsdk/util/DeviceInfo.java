/*
 * Builds one device label from two build constants, fit for use inside a file or folder name.
 */
package com.brimemex.android.library.debugsdk.util;

import android.os.Build;

public class DeviceInfo {

    /**
     * Names the device in upload paths: manufacturer and model, e.g. "Google_Pixel_7", with
     * anything but letters, digits, '.', '-' and '_' turned into '_'.
     */
    public static String getInfo() {
        return (Build.MANUFACTURER + "_" + Build.MODEL).replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
