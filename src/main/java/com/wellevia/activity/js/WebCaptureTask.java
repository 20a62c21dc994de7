/*
 * Captures the web view on a ThreadManager thread and, on success, saves it through
 * saveCapturedBitmap on that same thread. If capturing throws, the capture is retried on the web
 * view's thread through WebCaptureRetry, and this run saves nothing. A null bitmap without an
 * exception ends the capture with no reply.
 */
package com.wellevia.activity.js;

import android.graphics.Bitmap;

import com.wellevia.activity.utils.ImageFileUtil;

import org.json.JSONObject;

class WebCaptureTask implements Runnable {
    final WebCaptureCallback callback;
    final JSONObject result;

    final boolean needCut;
    WebCaptureTask(WebCaptureCallback callback, boolean needCut, JSONObject result) {
        this.callback = callback;
        this.needCut = needCut;
        this.result = result;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            bitmap = ImageFileUtil.captureWebView(callback.jsImpl.activityDialog.getBrowser().getWebView());
        } catch (Exception e){
            // 截图失败时改为在WebView的线程中重试
            if (callback.jsImpl.activityDialog.getBrowser() != null  && callback.jsImpl.activityDialog.getBrowser()
                    .getWebView() != null) {
                callback.jsImpl.activityDialog.getBrowser().getWebView().post(new WebCaptureRetry(this));
            }
        }

        if (bitmap != null) {
            callback.jsImpl.saveCapturedBitmap(needCut, bitmap, callback.captureInfo, result, callback.jsCallback);
        }
    }
}
