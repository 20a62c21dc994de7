package com.wellevia.activity.dialog.callback;

import java.util.List;

/**
 * Result of a runtime-permission request made for a dialog.
 */
public interface PermissionResultCallback {

    /**
     * @param granted   permissions held after the request
     * @param denied    permissions refused that may be asked for again
     * @param neverAsk  permissions refused with "don't ask again"
     */
    void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAsk);
}
