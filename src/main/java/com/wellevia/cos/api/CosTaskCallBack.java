/*
 * Abstract hooks a caller subclasses to receive one task's typed result, a failure code and
 * message, or byte progress.
 */
package com.wellevia.cos.api;

/**
 * Callback of one storage task started through {@link CosManager}: the result, the failure, or
 * the progress in bytes.
 */
public abstract class CosTaskCallBack<T> {

    public abstract void onSuccess(T result);

    public abstract void onFail(int code, String msg);

    /**
     * complete counts the bytes done so far out of target.
     */
    public abstract void onProgress(long complete, long target);
}
