/*
 * Reports the MD5 and length computed for a file on disk, or why computing failed.
 */
package com.wellevia.activity.cos.callback;

/**
 * MD5 and length of a file's content, with the path of the content they describe.
 */
public interface ICosGetEncryptContentWithFilePathCallback {
    void onSuccess(String contentMD5, long contentLength, String filePath);

    void onFail(int code, String msg);
}
