/*
 * Receives the outcome of an ImageCacheManager load, on the background thread that ran it.
 */
package com.wellevia.activity.callback;

/**
 * Result of loading an image through the image cache.
 */
public interface ImageLoadCallback {

    /**
     * ImageCacheManager passes the requested url here.
     */
    void onFail(String result);

    /**
     * @param key the storage key that was loaded
     * @param localPath where the cached copy lies
     * @param bytes the image bytes
     */
    void onSucceed(String key, String localPath, byte[] bytes);
}
