/*
 * Shares one static Context that any code may read or replace; it is null until assigned.
 */
package com.brimemex.android.library.debugsdk.core.context;

import android.content.Context;

/**
 * The application context for the debug SDK's classes, set when the program starts.
 */
public class AppContextHolder {
    public static Context context;
}
