/*
 * Ends one upload, keyed by taskId, with the resulting URL or an error code.
 */
package com.wellevia.activity.cos.callback;

/**
 * Result of a file upload or a signed upload: the task id and the access URL.
 */
public interface ICosUploadCallback {
    void onSuccess(String taskId, String url);

    void onFail(String taskId, int code, String msg);
}
