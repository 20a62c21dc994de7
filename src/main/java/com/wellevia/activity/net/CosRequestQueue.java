package com.wellevia.activity.net;

/**
 * Requests of the cloud-storage downloads.
 */
public class CosRequestQueue {

    /** Answer to one request: the storage key of the object, or the error. */
    public interface RequestListener {
        void onError(Throwable error);

        void onSuccess(String key);
    }
}
