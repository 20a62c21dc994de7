/*
 * Callback for an UnzipManager unzip: exactly one of the two methods is called per unzip.
 */
package com.wellevia.activity.offline.callback;

/**
 * Outcome of an UnzipManager unzip, called on the thread that ran it.
 */
public interface OnUnzipListener {

    void onUnzipSuccess();

    void onUnzipFail(String message);
}
