/*
 * Handles the outcome of an image upload started by UploadImageUrlCallback. Unlike the file flow,
 * this class calls onSuccess only when no URL report is needed. When a report is needed, the URL
 * and jsonInfo are passed along with the report to ImageAccessUrlResponseCallback instead. A null
 * result becomes a -502 failure.
 */
package com.wellevia.activity.cos;

import android.text.TextUtils;

import com.wellevia.activity.cos.callback.ICosUploadProgressParamCallback;
import com.wellevia.activity.utils.Logger;
import com.wellevia.cos.api.CosTaskCallBack;
import com.wellevia.cos.api.result.UploadResult;

class UploadImageTaskCallback extends CosTaskCallBack<UploadResult> {
    final UploadImageUrlCallback urlCallback;
    /**
     * Copied from the path rule and only logged.
     */
    final int mustUpload;

    UploadImageTaskCallback(UploadImageUrlCallback urlCallback, int mustUpload){
        this.urlCallback = urlCallback;
        this.mustUpload = mustUpload;
    }

    @Override
    public void onSuccess(UploadResult uploadResult) {
        Logger.e("UploadAndDownloadManager CosManager uploadImage onSuccess uploadResult = " + uploadResult);
        String jsonInfo = "";
        String tempUrl;
        // jsonInfo stays "" unless there is a non-empty access URL, and a null jsonInfo is also
        // mapped to "".
        if (uploadResult == null || TextUtils.isEmpty(uploadResult.accessUrl)) {
            tempUrl = "";
        } else {
            tempUrl = uploadResult.accessUrl;
            jsonInfo = uploadResult.jsonInfo != null ? uploadResult.jsonInfo : "";
        }
        Logger.e("UploadAndDownloadManager CosManager uploadImage tempUrl = " + tempUrl + ", jsonString = " + jsonInfo + ", mustUpload = " + this.mustUpload);
        if (uploadResult != null) {
            Logger.d("UploadAndDownloadManager CosManager uploadImage uploadResult.isUploadUrl = " + uploadResult.isUploadUrl);
            // With isUploadUrl equal to 1, the report is sent even if tempUrl is "", because an
            // empty access URL is not rejected above.
            if (uploadResult.isUploadUrl == 1) {
                AccessUrlReporter.reportAccessUrl(this.urlCallback.uuid, tempUrl, this.urlCallback.ruleName, new ImageAccessUrlResponseCallback(this, tempUrl, jsonInfo));
            } else if (this.urlCallback.callback != null) {
                this.urlCallback.callback.onSuccess(this.urlCallback.uuid, tempUrl, jsonInfo);
            }
        } else if (this.urlCallback.callback != null) {
            // A null result is the only case this method turns into a failure, with code -502.
            this.urlCallback.callback.onFail(this.urlCallback.uuid, -502, "CosManager.uploadImage onFail, uploadResult is null");
        }
    }

    @Override
    public void onFail(int code, String msg) {
        Logger.e("UploadAndDownloadManager CosManager uploadImage uploadResult onFail i = " + code + ", s = " + msg);
        if (this.urlCallback.callback != null) {
            this.urlCallback.callback.onFail(this.urlCallback.uuid, code, "CosManager.uploadImage onFail, cos : " + msg);
        }
    }

    @Override
    public void onProgress(long complete, long target) {
        // Progress is forwarded only to callbacks that implement the progress interface.
        if (this.urlCallback.callback instanceof ICosUploadProgressParamCallback) {
            ((ICosUploadProgressParamCallback)this.urlCallback.callback).onProgress(complete, target);
        }
        Logger.e("UploadAndDownloadManager CosManager uploadImage onProgress complete= " + complete + ", target = " + target + ", uuid = " + this.urlCallback.uuid);
    }
}
