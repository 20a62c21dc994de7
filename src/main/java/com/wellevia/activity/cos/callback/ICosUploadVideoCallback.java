/*
 * Ends one signed video upload, keyed by taskId, with two URLs or an error code.
 */
package com.wellevia.activity.cos.callback;

/**
 * Result of a signed video upload: the task id, the cover image URL and the video URL.
 */
public interface ICosUploadVideoCallback {
    void onSuccess(String taskId, String coverImgUrl, String videoUrl);

    void onFail(String taskId, int code, String msg);
}
