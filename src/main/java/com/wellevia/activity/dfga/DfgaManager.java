/*
 * Holds one eagerly built instance reached through getInstance; initAppInfo takes a Context and an
 * SDK version but only writes the version to the debug log and keeps no state.
 */
package com.wellevia.activity.dfga;

import android.content.Context;

import com.wellevia.activity.utils.Logger;

/**
 * Usage analytics. Its outside reporting service is not in this build, so nothing is reported.
 */
public final class DfgaManager {

    private static final DfgaManager INSTANCE = new DfgaManager();

    private DfgaManager() {
    }

    public static DfgaManager getInstance() {
        return INSTANCE;
    }

    public void initAppInfo(Context context, String sdkVersion) {
        Logger.d("DfgaManager initAppInfo sdkVersion = " + sdkVersion);
    }
}
