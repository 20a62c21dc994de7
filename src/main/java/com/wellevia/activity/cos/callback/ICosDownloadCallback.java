/*
 * Ends one download, keyed by taskId: either its saved file and bytes, or an error code.
 */
package com.wellevia.activity.cos.callback;

/**
 * Result of a download: the task id, the local file path and the downloaded bytes.
 */
public interface ICosDownloadCallback {
    void onSuccess(String taskId, String filePath, byte[] data);

    void onFail(String taskId, int code, String msg);
}
