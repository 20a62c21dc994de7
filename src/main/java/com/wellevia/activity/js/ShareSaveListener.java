/*
 * Called once the share image is saved; it posts ShareResultTask to the UI thread, where the task
 * is dropped if the dialog has been released.
 */
package com.wellevia.activity.js;

import android.net.Uri;

import com.wellevia.activity.utils.ImageFileUtil;

class ShareSaveListener implements ImageFileUtil.SaveCallback {
    final ShareDownloadListener downloadListener;

    ShareSaveListener(ShareDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onSaved(Uri uri) {
        downloadListener.downloadTask.shareCallback.jsImpl.runOnUiThread(new ShareResultTask(this, uri));
    }
}
