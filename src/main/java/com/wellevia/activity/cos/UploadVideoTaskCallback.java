/*
 * Receives progress and completion of a video upload started by UploadVideoUrlCallback. A missing
 * result or access URL is a -502 failure. Otherwise the caller gets the cover URL, access URL and
 * jsonInfo before any reporting. When the result asks for it, two separate reports follow, one for
 * the video under uuid and one for the cover under coverUuid, and their responses are only logged.
 */
package com.wellevia.activity.cos;

import android.text.TextUtils;

import com.wellevia.activity.cos.callback.ICosUploadVideoProgressParamCallback;
import com.wellevia.activity.utils.Logger;
import com.wellevia.cos.api.CosTaskCallBack;
import com.wellevia.cos.api.result.UploadVideoResult;

class UploadVideoTaskCallback extends CosTaskCallBack<UploadVideoResult> {
    final UploadVideoUrlCallback urlCallback;
    /**
     * Copied from the path rule and only logged.
     */
    final int mustUpload;

    UploadVideoTaskCallback(UploadVideoUrlCallback urlCallback, int mustUpload){
        this.urlCallback = urlCallback;
        this.mustUpload = mustUpload;
    }

    @Override
    public void onSuccess(UploadVideoResult uploadVideoResult) {
        final String videoCover;
        Logger.d("UploadAndDownloadManager uploadVideoFromPath uploadVideo onSuccess.");
        // Success requires a non-empty access URL; the cover may be empty.
        if (uploadVideoResult == null || TextUtils.isEmpty(uploadVideoResult.accessUrl)) {
            Logger.d("UploadAndDownloadManager uploadVideoFromPath uploadVideo uploadVideoResult = " + uploadVideoResult);
            if (this.urlCallback.callback != null) {
                this.urlCallback.callback.onFail(this.urlCallback.uuid, -502, "upload video accessUrl error.");
            }
            return;
        }
        Logger.d("UploadAndDownloadManager uploadVideoFromPath uploadVideo onSuccess. mustUpload = " + this.mustUpload);
        if (this.urlCallback.callback != null) {
            // videoCover and jsonInfo are turned into "" rather than null before they reach the
            // caller.
            if (TextUtils.isEmpty(uploadVideoResult.videoCover)) {
                videoCover = "";
            } else {
                videoCover = uploadVideoResult.videoCover;
            }
            Logger.d("UploadAndDownloadManager onSuccess uploadVideoResult.accessUrl = " + uploadVideoResult.accessUrl + ", uploadVideoResult.jsonInfo = " + uploadVideoResult.jsonInfo);
            this.urlCallback.callback.onSuccess(this.urlCallback.uuid, videoCover, uploadVideoResult.accessUrl, uploadVideoResult.jsonInfo != null ? uploadVideoResult.jsonInfo : "");
        }
        Logger.d("UploadAndDownloadManager uploadVideoFromPath uploadVideo uploadVideoResult.isUploadUrl = " + uploadVideoResult.isUploadUrl);
        // Both reports start only when isUploadUrl is 1. The cover report uses the raw videoCover
        // field, not the normalized copy passed to the caller.
        if (uploadVideoResult.isUploadUrl == 1) {
            AccessUrlReporter.getUploadHttpEngine(this.urlCallback.context, this.urlCallback.uuid, uploadVideoResult.accessUrl, this.urlCallback.ruleName).execute(new AccessUrlResponseCallback(this));
            AccessUrlReporter.getUploadHttpEngine(this.urlCallback.context, this.urlCallback.coverUuid, uploadVideoResult.videoCover, this.urlCallback.ruleName).execute(new VideoCoverResponseCallback(this));
        }
    }

    @Override
    public void onFail(int code, String msg) {
        // The storage code is passed to the caller unchanged, with a prefixed message.
        Logger.e("UploadAndDownloadManager CosManager uploadVideo onFail i = " + code + ", s = " + msg + ", uuid = " + this.urlCallback.uuid);
        if (this.urlCallback.callback != null) {
            this.urlCallback.callback.onFail(this.urlCallback.uuid, code, "upload video error, cos : " + msg);
        }
    }

    @Override
    public void onProgress(long complete, long target) {
        // Only video progress callbacks receive progress updates.
        if (this.urlCallback.callback instanceof ICosUploadVideoProgressParamCallback) {
            ((ICosUploadVideoProgressParamCallback) this.urlCallback.callback).onProgress(complete, target);
        }
        Logger.d("UploadAndDownloadManager CosManager uploadVideo onProgress complete = " + complete + ", target = " + target + ", uuid = " + this.urlCallback.uuid);
    }
}
