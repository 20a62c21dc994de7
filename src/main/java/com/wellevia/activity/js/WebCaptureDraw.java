/*
 * Moves saving of a retried capture back onto a ThreadManager thread, calling saveCapturedBitmap
 * with the task's cut flag, result object and callback; a null bitmap ends the capture with no
 * reply.
 */
package com.wellevia.activity.js;

import android.graphics.Bitmap;

class WebCaptureDraw implements Runnable {
    final Bitmap bitmap;
    final WebCaptureRetry retry;

    WebCaptureDraw(WebCaptureRetry retry, Bitmap bitmap) {
        this.retry = retry;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        if (bitmap != null) {
            retry.task.callback.jsImpl.saveCapturedBitmap(retry.task.needCut, bitmap, retry.task.callback.captureInfo,
                    retry.task.result, retry.task.callback.jsCallback);
        }
    }
}
