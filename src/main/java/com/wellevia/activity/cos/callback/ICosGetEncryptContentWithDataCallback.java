/*
 * Reports the MD5 and length computed over an in-memory byte array, or why computing failed.
 */
package com.wellevia.activity.cos.callback;

/**
 * MD5 and length of a byte array's content, with the content they describe.
 */
public interface ICosGetEncryptContentWithDataCallback {
    void onSuccess(String contentMD5, long contentLength, byte[] content);

    void onFail(int code, String msg);
}
