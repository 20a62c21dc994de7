package com.wellevia.activity.manager;

import android.app.Activity;

import com.wellevia.activity.models.ChangeDatabaseActIdStatusInfo;
import com.wellevia.jsbridge.JsCallback;

/**
 * Status of activity ids kept on the device, changed by the page's changeDatabaseActIdStatus.
 */
public final class ActIdStatusManager {

    private ActIdStatusManager() {
    }

    public static void changeStatus(Activity activity, ChangeDatabaseActIdStatusInfo info, JsCallback callback) {
        throw new UnsupportedOperationException("group C: changeDatabaseActIdStatus");
    }
}
