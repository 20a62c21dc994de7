/*
 * Stand-in for the system-info class of an outside video SDK (com.tencent.liteav, not in this
 * repository). Only the member the activity SDK calls: getManufacturer answers Build.MANUFACTURER.
 */
package com.tencent.liteav.base.system;

import android.os.Build;

public class LiteavSystemInfo {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
