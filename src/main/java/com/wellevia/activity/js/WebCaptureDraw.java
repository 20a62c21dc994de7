package com.wellevia.activity.js;

import android.graphics.Bitmap;

import org.json.JSONObject;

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
            final Boolean needCut = retry.task.needCut;
            final WebCaptureCallback callback = retry.task.callback;
            final JSONObject result = retry.task.result;
            retry.task.callback.jsImpl.saveCapturedBitmap(needCut, bitmap, callback.captureInfo, result, callback.jsCallback);
        }
    }
}
