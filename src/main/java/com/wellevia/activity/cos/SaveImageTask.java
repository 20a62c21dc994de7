/*
 * Runs after an image download to put the bytes in the requested file, then finishes the download
 * through the manager of the ImageRequestListener reached via callback.listener. Both outcomes go
 * through notifyDownloadSuccess or notifyDownloadFail, which also count down the listener's latch,
 * so a waiting thread is released whether or not the write worked.
 */
package com.wellevia.activity.cos;

import com.wellevia.activity.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes downloaded image bytes to the file the caller asked for, then reports the download
 * finished with that path, or failed under fileName like the mkdir failure before it.
 */
class SaveImageTask implements Runnable {
    final ImageRequestListener.ImageDownloadCallback callback;
    final String filePath;
    final File file;
    final byte[] bytes;
    final String fileName;

    SaveImageTask(ImageRequestListener.ImageDownloadCallback callback, String filePath, File file,
                  byte[] bytes, String fileName) {
        this.callback = callback;
        this.filePath = filePath;
        this.file = file;
        this.bytes = bytes;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        ImageRequestListener listener = callback.listener;
        // try-with-resources closes the stream on both paths, before either report is made.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (Exception e) {
            Logger.e("UploadAndDownloadManager SaveImageTask write fail. filePath = " + filePath + ", e = " + e);
            // Fails with -502; the uuid slot carries fileName here, while success uses the bean's
            // uuid.
            listener.manager.notifyDownloadFail(listener.callback, fileName, -502,
                    "Image downloadBytes : " + filePath + " save fail.", listener.latch);
            return;
        }
        // Success reports the caller's filePath string together with the bytes just written.
        listener.manager.notifyDownloadSuccess(listener.callback, listener.bean.uuid, filePath, bytes,
                listener.latch);
    }
}
