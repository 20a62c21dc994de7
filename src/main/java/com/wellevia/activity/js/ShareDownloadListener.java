/*
 * Receives the downloaded share image, saves it to a file and hands the saved Uri on to
 * ShareSaveListener. The file name is the URL's last path segment without its query, prefixed with
 * the time in milliseconds and an underscore. The format is PNG when that name ends in .png and
 * JPEG otherwise.
 */
package com.wellevia.activity.js;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.FileUtil;
import com.wellevia.activity.utils.ImageFileUtil;
import com.wellevia.activity.utils.Logger;

import java.io.File;

class ShareDownloadListener implements ResponseCallback<Bitmap> {
    final ShareDownloadTask downloadTask;

    ShareDownloadListener(ShareDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }


    @Override
    public void onResponse(Bitmap data) {
        if (data != null) {
            String imageUrl = downloadTask.shareCallback.shareInfo.imageUrl;
            // For example, a URL ending in /x/pic.png?v=2 gives pic.png, saved as a PNG named
            // <ms>_pic.png. A URL ending in a slash gives an empty name, so the file is <ms>_ and
            // saved as JPEG.
            String urlWithoutQuery = imageUrl.contains("?") ? imageUrl.substring(0, imageUrl.lastIndexOf("?")) : imageUrl;
            String fileName = urlWithoutQuery.substring(urlWithoutQuery.lastIndexOf("/") + 1);

            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            // 判断后缀是否为.png图片
            if (!TextUtils.isEmpty(fileName) && fileName.toLowerCase().endsWith(".png")) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }

            Logger.d("actSDKShare onResponse name = " + fileName);

            fileName = System.currentTimeMillis() + "_" +fileName;

            File downloadFile = ImageFileUtil.createSaveFile(downloadTask.shareCallback.jsImpl.activityDialog.getActivity(),
                    "savePhoto", fileName);
            FileUtil.ensureFile(downloadFile);

            Logger.d("actSDKShare onResponse downloadFile = " + downloadFile);

            ImageFileUtil.saveBitmapAndNotify(downloadTask.shareCallback.jsImpl.activityDialog.getActivity(),
                    data,
                    compressFormat,
                    downloadFile, true, new ShareSaveListener(this));
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // A failed download ends the share here without notifying anyone.
        Logger.e("actSDKShare savePhoto onError.");
        // 下载图片失败
    }
}
