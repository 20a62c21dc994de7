/*
 * Gets told when the web dialog closes; through its single eagerly made instance it only logs the
 * event.
 */
package com.wellevia.activity.core;

import com.wellevia.activity.utils.Logger;

/**
 * Told when the web dialog closes.
 */
public final class ActivityController {

    private static final ActivityController INSTANCE = new ActivityController();

    private ActivityController() {
    }

    public static ActivityController getInstance() {
        return INSTANCE;
    }

    public void onDialogClosed() {
        Logger.d("ActivityController onDialogClosed");
    }
}
