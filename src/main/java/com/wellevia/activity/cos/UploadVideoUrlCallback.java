/*
 * Handles the first stage of a video upload, following the same steps as the image flow. It
 * accepts the upload URL answer, resolves the named path rule, and checks the watermark settings
 * when a watermark is requested. It then uploads the video file at videoPath through CosManager.
 * The fields keep the request so UploadVideoTaskCallback can read callback, uuid, context,
 * ruleName and coverUuid. Each rejection goes to callback with the uuid, or nowhere when callback
 * is null.
 */
package com.wellevia.activity.cos;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.bean.open.CosUploadPathRule;
import com.wellevia.activity.cos.callback.ICosGetUploadUrlCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideoParamCallback;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.utils.Logger;
import com.wellevia.cos.api.CosManager;

class UploadVideoUrlCallback implements ICosGetUploadUrlCallback {
    final UploadAndDownloadManager manager;
    /**
     * When non-empty, this takes precedence over the server URL as the upload path.
     */
    final String pathPrefix;
    final String ruleName;
    final ICosUploadVideoParamCallback callback;
    final String uuid;
    final String waterMark;
    final Context context;
    final GameUserInfo gameUserInfo;
    final String fileName;
    final String waterMarkParam;
    final String videoPath;
    /**
     * A separate id used only when reporting the cover image's URL after the upload.
     */
    final String coverUuid;

    UploadVideoUrlCallback(UploadAndDownloadManager manager, String pathPrefix, String ruleName, ICosUploadVideoParamCallback callback, String uuid, String waterMark, Context context, GameUserInfo gameUserInfo, String fileName, String waterMarkParam, String videoPath, String coverUuid) {
        this.manager = manager;
        this.pathPrefix = pathPrefix;
        this.ruleName = ruleName;
        this.callback = callback;
        this.uuid = uuid;
        this.waterMark = waterMark;
        this.context = context;
        this.gameUserInfo = gameUserInfo;
        this.fileName = fileName;
        this.waterMarkParam = waterMarkParam;
        this.videoPath = videoPath;
        this.coverUuid = coverUuid;
    }

    @Override
    public void onFail(int code, String msg) {
        // The server's failure code is passed on unchanged.
        if (this.callback != null) {
            this.callback.onFail(this.uuid, code, "CosManager.uploadVideoFromPath getCosUploadUrl onFail, msg : " + msg);
        }
    }

    @Override
    public void onSuccess(String url) {
        // Fails with -503 only when both url and pathPrefix are empty.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(this.pathPrefix)) {
            if (this.callback != null) {
                this.callback.onFail(this.uuid, -503, "CosManager.uploadVideoFromPath getCosUploadUrl url is empty. ");
                return;
            }
            return;
        }
        Logger.d("UploadAndDownloadManager uploadVideoFromPath getCosUploadUrl onSuccess. url = " + url + ", pathPrefix = " + this.pathPrefix);
        CosUploadPathRule rule = this.manager.pathRuleManager.getPathRule(this.ruleName);
        // An unknown rule name stops the upload with -503.
        if (rule == null) {
            if (this.callback != null) {
                this.callback.onFail(this.uuid, -503, "CosManager.uploadImage getCosUploadUrl cosUploadPathRule is empty. ");
                return;
            }
            return;
        } else if (!TextUtils.isEmpty(this.waterMark) && (TextUtils.isEmpty(rule.getGravity()) || TextUtils.isEmpty(rule.getDx()) || TextUtils.isEmpty(rule.getDy()) || TextUtils.isEmpty(rule.getDissolve()) || TextUtils.isEmpty(rule.getBlogo()))) {
            if (this.callback != null) {
                this.callback.onFail(this.uuid, -502, "CosManager.uploadImage getCosUploadUrl waterMark. waterMark params error.");
                return;
            }
            return;
        } else {
            int mustUpload = rule.getIsMustUpload();
            // pathPrefix is chosen over url. For example, url "v/1" with an empty prefix uploads
            // under "v/1", combined with the rule's host.
            String path = (!TextUtils.isEmpty(this.pathPrefix)) ? this.pathPrefix : url;
            Logger.d("UploadAndDownloadManager uploadVideoFromPath uploadVideo start.");
            // Uses the same media parameter builder as images, but passes a file path and a video
            // task callback that also reads coverUuid from this object.
            CosManager.getInstance().uploadVideo(this.context, UploadAndDownloadManager.getInstance().buildMediaUploadParams(this.ruleName, this.gameUserInfo, this.fileName, "", this.manager.pathRuleManager.buildUploadPath(rule.getHost(), path), this.manager.buildWaterMark(this.waterMark, this.waterMarkParam, rule), "", 0L, rule.getBucketAcl(), this.manager.pathRuleManager.getUploadConfig(rule)), this.videoPath, new UploadVideoTaskCallback(this, mustUpload));
        }
    }
}
