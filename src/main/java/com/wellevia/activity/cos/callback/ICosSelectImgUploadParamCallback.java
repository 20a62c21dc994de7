/*
 * Ends picking and uploading several images at once, with no task id; a failure carries a code and
 * message.
 */
package com.wellevia.activity.cos.callback;

/**
 * Result of picking and uploading images: the access URLs and the extra JSON info of each image,
 * in the same order.
 */
public interface ICosSelectImgUploadParamCallback {
    void onSuccess(String[] urls, String[] jsonInfos);

    void onFail(int code, String msg);
}
