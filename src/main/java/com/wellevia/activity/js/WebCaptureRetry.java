/*
 * Second capture attempt, posted to the web view's own thread after the first attempt threw; the
 * bitmap is handed to WebCaptureDraw so the cut and the file write run off that thread.
 */
package com.wellevia.activity.js;

import android.graphics.Bitmap;

import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.utils.ImageFileUtil;

class WebCaptureRetry implements Runnable {

    final WebCaptureTask task;

    WebCaptureRetry(WebCaptureTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Bitmap bitmap = ImageFileUtil.captureWebView(task.callback.jsImpl.activityDialog.getBrowser().getWebView());
        ThreadManager.execute(new WebCaptureDraw(this, bitmap));
    }
}
