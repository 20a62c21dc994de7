/*
 * Ends one image upload, keyed by taskId, with its URL and extra JSON, or an error code.
 */
package com.wellevia.activity.cos.callback;

/**
 * Result of an image upload: the task id, the access URL and the extra JSON info.
 */
public interface ICosUploadParamCallback {
    void onSuccess(String taskId, String url, String jsonInfo);

    void onFail(String taskId, int code, String msg);
}
