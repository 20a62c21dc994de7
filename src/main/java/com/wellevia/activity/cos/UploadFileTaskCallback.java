/*
 * Receives progress and completion of a file upload started by UploadFileUrlCallback and forwards
 * them to that object's callback, keyed by its uuid. On success the access URL, or "" when it is
 * absent, is passed to the caller first. Only after that is the URL reported through
 * AccessUrlReporter, and only when the result asks for it. Failures pass the storage code through
 * with a prefixed message.
 */
package com.wellevia.activity.cos;

import android.text.TextUtils;

import com.wellevia.activity.cos.callback.ICosUploadProgressParamCallback;
import com.wellevia.activity.utils.Logger;
import com.wellevia.cos.api.CosTaskCallBack;
import com.wellevia.cos.api.result.UploadResult;

class UploadFileTaskCallback extends CosTaskCallBack<UploadResult> {
    /**
     * Holds the request state (callback, uuid, context and rule name) from the URL step that
     * created this task.
     */
    final UploadFileUrlCallback urlCallback;
    /**
     * Taken from the path rule; here it is only logged and does not change the flow.
     */
    final int mustUpload;

    UploadFileTaskCallback(UploadFileUrlCallback urlCallback, int mustUpload){
        this.urlCallback = urlCallback;
        this.mustUpload = mustUpload;
    }

    @Override
    public void onSuccess(UploadResult uploadResult) {
        final String tempUrl;
        Logger.d("UploadAndDownloadManager CosManager uploadFile onSuccess uploadResult = " + uploadResult);
        // A null result still produces onSuccess with an empty URL, so callers must handle "".
        if (uploadResult == null || TextUtils.isEmpty(uploadResult.accessUrl)) {
            tempUrl = "";
        } else {
            Logger.d("UploadAndDownloadManager uploadFile uploadResult.accessUrl = " + uploadResult.accessUrl);
            tempUrl = uploadResult.accessUrl;
        }
        Logger.d("UploadAndDownloadManager CosManager uploadFile tempUrl = " + tempUrl + ", mustUpload = " + this.mustUpload);
        if (this.urlCallback.callback != null) {
            this.urlCallback.callback.onSuccess(this.urlCallback.uuid, tempUrl);
        }
        if (uploadResult != null) {
            Logger.d("UploadAndDownloadManager CosManager uploadResult.isUploadUrl = " + uploadResult.isUploadUrl);
            // The report needs a non-empty uuid and isUploadUrl equal to 1; any other value, such
            // as 0, skips it. The report's outcome is only logged by
            // FileAccessUrlResponseCallback.
            if (!TextUtils.isEmpty(this.urlCallback.uuid) && uploadResult.isUploadUrl == 1) {
                AccessUrlReporter.getUploadHttpEngine(this.urlCallback.context, this.urlCallback.uuid, tempUrl, this.urlCallback.ruleName).execute(new FileAccessUrlResponseCallback(this));
            }
        }
    }

    @Override
    public void onFail(int code, String msg) {
        Logger.e("UploadAndDownloadManager CosManager uploadFile uploadResult onFail i = " + code + ", s = " + msg);
        if (this.urlCallback.callback != null) {
            this.urlCallback.callback.onFail(this.urlCallback.uuid, code, "CosManager.uploadFile onFail, cos : " + msg);
        }
    }

    @Override
    public void onProgress(long complete, long target) {
        // Progress reaches only callbacks that implement the progress interface; plain callbacks
        // see only success or failure.
        if (this.urlCallback.callback instanceof ICosUploadProgressParamCallback) {
            ((ICosUploadProgressParamCallback) this.urlCallback.callback).onProgress(complete, target);
        }
        Logger.d("UploadAndDownloadManager CosManager uploadFile onProgress complete = " + complete + ", target = " + target + ", uuid = " + this.urlCallback.uuid);
    }
}
