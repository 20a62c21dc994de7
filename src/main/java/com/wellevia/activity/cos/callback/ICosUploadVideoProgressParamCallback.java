/*
 * Progress hook for video upload callbacks, reporting bytes done against bytes in total.
 */
package com.wellevia.activity.cos.callback;

/**
 * Optional: a video upload callback that also implements this interface is told the upload
 * progress in bytes.
 */
public interface ICosUploadVideoProgressParamCallback {
    void onProgress(long complete, long target);
}
