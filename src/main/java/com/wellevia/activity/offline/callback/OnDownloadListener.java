/*
 * Callback for a FileDownloader download: exactly one of fail or success ends it, and progress
 * calls may come before that.
 */
package com.wellevia.activity.offline.callback;

/**
 * Outcome of a FileDownloader download, called on the thread that ran the download.
 */
public interface OnDownloadListener {

    void onDownLoadFail(String message);

    void onDownLoadSuccess();

    /**
     * Share of the file received so far, from 0 to 1; only called when the server gives the length.
     */
    void onDownLoadProgress(double progress);
}
