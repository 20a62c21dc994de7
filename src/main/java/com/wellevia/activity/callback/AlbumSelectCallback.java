/*
 * Receives the outcome of an album pick: onSuccess with the file and thumbnail paths, or onFail
 * with a code and message.
 */
package com.wellevia.activity.callback;

/**
 * Result of an album pick.
 */
public interface AlbumSelectCallback {

    /**
     * @param type 2 for an image, 1 for a video
     * @param mainFilePath the picked file
     * @param thumbPath its thumbnail
     */
    void onSuccess(int type, String mainFilePath, String thumbPath);

    void onFail(int errorCode, String errorMsg);
}
