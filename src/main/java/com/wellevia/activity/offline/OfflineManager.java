package com.wellevia.activity.offline;

import android.content.Context;

/**
 * Offline copies of pages. No copy is kept in this build, so pages load online.
 */
public final class OfflineManager {

    private static final OfflineManager INSTANCE = new OfflineManager();

    private OfflineManager() {
    }

    public static OfflineManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the address of the offline copy of url; url itself, as there is none
     */
    public String getOfflineUrl(Context context, String url) {
        return url;
    }

    /** No offline copy is open, so there is nothing to release. */
    public void release(Context context) {
    }
}
