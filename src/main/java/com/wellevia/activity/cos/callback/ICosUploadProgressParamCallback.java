/*
 * Progress hook for upload callbacks; complete and target are byte counts of one upload.
 */
package com.wellevia.activity.cos.callback;

/**
 * Optional: an image or file upload callback that also implements this interface is told the
 * upload progress in bytes.
 */
public interface ICosUploadProgressParamCallback {
    void onProgress(long complete, long target);
}
