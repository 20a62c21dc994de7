/*
 * Final share step, run on the UI thread through ActivityJsImpl.runOnUiThread: shares the saved
 * image Uri with the platform, content and title from the original shareInfo, using the activity
 * captured when the share began.
 */
package com.wellevia.activity.js;

import android.net.Uri;

import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.ShareUtil;

class ShareResultTask implements Runnable {
    final Uri uri;

    final ShareSaveListener saveListener;

    ShareResultTask(ShareSaveListener saveListener, Uri uri) {
        this.saveListener = saveListener;
        this.uri = uri;
    }

    @Override
    public void run() {
        Logger.d("actSDKShare onResponse uri = " + uri);
        ShareUtil.shareImage(saveListener.downloadListener.downloadTask.shareCallback.activity,
                saveListener.downloadListener.downloadTask.shareCallback.shareInfo.platform, uri, saveListener.downloadListener.downloadTask.shareCallback.shareInfo.content,
                saveListener.downloadListener.downloadTask.shareCallback.shareInfo.title);

    }
}
