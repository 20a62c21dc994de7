/*
 * Runs the share image download off the UI thread for the URL in the ShareCallback's shareInfo,
 * with ShareDownloadListener receiving the bitmap.
 */
package com.wellevia.activity.js;

import com.wellevia.activity.net.HttpRequest;

class ShareDownloadTask implements Runnable {

    final ShareCallback shareCallback;

    ShareDownloadTask(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public void run() {
        HttpRequest.downloadBitmap(shareCallback.shareInfo.imageUrl, new ShareDownloadListener(this));
    }
}
