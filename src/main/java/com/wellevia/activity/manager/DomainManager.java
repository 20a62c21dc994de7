/*
 * Reads the activity host from the SDK's current config on each call, so later config changes are
 * seen.
 */
package com.wellevia.activity.manager;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.ActivitySDK;

/**
 * Host of the activity server, taken from the config's mActivityHost (init JSON key
 * "activityHost"), without a trailing "/". "" when none was given.
 */
public class DomainManager {

    private static class Holder {
        private static final DomainManager INSTANCE = new DomainManager();
    }

    public static DomainManager getInstance() {
        return Holder.INSTANCE;
    }

    public String getActivityHost() {
        ActivityConfig config = ActivitySDK.getInstance().getConfig();
        String host = config == null || config.mActivityHost == null ? "" : config.mActivityHost;
        // Strips every trailing slash, e.g. "host//" becomes "host", so appending a path that
        // starts with "/" gives a single slash.
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }
}
