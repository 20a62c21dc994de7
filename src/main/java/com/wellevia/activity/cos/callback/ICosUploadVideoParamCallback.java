/*
 * Ends one video upload, keyed by taskId, with cover and video URLs plus JSON, or an error code.
 */
package com.wellevia.activity.cos.callback;

/**
 * Result of a video upload: the task id, the cover image URL, the video URL and the extra JSON
 * info.
 */
public interface ICosUploadVideoParamCallback {
    void onSuccess(String taskId, String imageUrl, String videoUrl, String jsonInfo);

    void onFail(String taskId, int code, String msg);
}
