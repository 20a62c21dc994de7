/*
 * Answers a request for an upload target with one URL string, or an error code.
 */
package com.wellevia.activity.cos.callback;

/**
 * Answer to a request for an upload URL: the URL (or path) to upload to, or the failure.
 */
public interface ICosGetUploadUrlCallback {
    void onSuccess(String url);

    void onFail(int code, String msg);
}
