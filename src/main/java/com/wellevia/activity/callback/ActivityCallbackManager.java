/*
 * Pairs each show-activity-list request with its listener until an outcome arrives. register
 * stores the listener under its ActivityConfig, matched by that class's equals and hashCode.
 * onSuccess or onFail removes the listener through take and calls it outside the lock, so each
 * listener hears at most one outcome, and a second report for the same config finds nothing.
 */
package com.wellevia.activity.callback;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.ActivitySDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the listener of a pending "show activity list" request under the config it was made with,
 * and hands it the outcome once. A later request with the same config replaces the listener.
 */
public class ActivityCallbackManager {

    private final Map<ActivityConfig, ActivitySDK.OnShowActivityListByTypeListener> listeners = new HashMap<>();

    private static class Holder {
        private static final ActivityCallbackManager INSTANCE = new ActivityCallbackManager();
    }

    public static ActivityCallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void register(ActivityConfig config, ActivitySDK.OnShowActivityListByTypeListener listener) {
        listeners.put(config, listener);
    }

    public void onSuccess(ActivityConfig config) {
        ActivitySDK.OnShowActivityListByTypeListener listener = take(config);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void onFail(ActivityConfig config, int code, String msg) {
        ActivitySDK.OnShowActivityListByTypeListener listener = take(config);
        if (listener != null) {
            listener.onFail(code, msg);
        }
    }

    /**
     * Removing under the lock keeps the answer-once rule even when success and failure race.
     */
    private synchronized ActivitySDK.OnShowActivityListByTypeListener take(ActivityConfig config) {
        return listeners.remove(config);
    }
}
