/*
 * Handles the first stage of an image upload. When the upload URL request answers, it checks the
 * URL, the named path rule and, if a watermark is requested, the rule's watermark settings. It
 * then uploads the in-memory bytes through CosManager with parameters built by
 * UploadAndDownloadManager. The fields hold the whole request, and UploadImageTaskCallback later
 * reads callback, uuid and ruleName from them. Every rejection goes to callback with the uuid and
 * is dropped when callback is null.
 */
package com.wellevia.activity.cos;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.bean.open.CosUploadPathRule;
import com.wellevia.activity.cos.callback.ICosGetUploadUrlCallback;
import com.wellevia.activity.cos.callback.ICosUploadParamCallback;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.utils.Logger;
import com.wellevia.cos.api.CosManager;

class UploadImageUrlCallback implements ICosGetUploadUrlCallback {
    final UploadAndDownloadManager manager;
    final String pathPrefix;
    final String ruleName;
    final ICosUploadParamCallback callback;
    final String uuid;
    /**
     * A non-empty value turns on watermarking and the stricter rule check in onSuccess.
     */
    final String waterMark;
    final Context context;
    final GameUserInfo gameUserInfo;
    final String fileName;
    final String waterMarkParam;
    /**
     * Image bytes to upload; this reference is handed to CosManager as is.
     */
    final byte[] data;

    UploadImageUrlCallback(UploadAndDownloadManager manager, String pathPrefix, String ruleName, ICosUploadParamCallback callback, String uuid, String waterMark, Context context, GameUserInfo gameUserInfo, String fileName, String waterMarkParam, byte[] data) {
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
        this.data = data;
    }

    @Override
    public void onFail(int code, String msg) {
        if (this.callback != null) {
            this.callback.onFail(this.uuid, code, "CosManager.uploadImage getCosUploadUrl onFail, msg : " + msg);
        }
    }

    @Override
    public void onSuccess(String url) {
        // The request fails with -503 only when both url and pathPrefix are empty; either one is
        // enough to continue.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(this.pathPrefix)) {
            if (this.callback != null) {
                this.callback.onFail(this.uuid, -503, "CosManager.uploadImage getCosUploadUrl url is empty. ");
                return;
            }
            return;
        }
        Logger.d("UploadAndDownloadManager uploadImage getCosUploadUrl onSuccess. url = " + url + ", pathPrefix = " + this.pathPrefix);
        CosUploadPathRule rule = this.manager.pathRuleManager.getPathRule(this.ruleName);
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
            // A non-empty pathPrefix replaces url. For example, url "x/y" with prefix "p" uploads
            // under "p", which is passed with the rule's host to buildUploadPath.
            String path = (!TextUtils.isEmpty(this.pathPrefix)) ? this.pathPrefix : url;
            Logger.d("UploadAndDownloadManager CosManager uploadImage data start.");
            // buildWaterMark combines the watermark text, its parameter and the rule. The empty
            // strings and 0L fill the remaining positional parameters of buildMediaUploadParams.
            CosManager.getInstance().uploadImage(this.context, UploadAndDownloadManager.getInstance().buildMediaUploadParams(this.ruleName, this.gameUserInfo, this.fileName, "", this.manager.pathRuleManager.buildUploadPath(rule.getHost(), path), this.manager.buildWaterMark(this.waterMark, this.waterMarkParam, rule), "", 0L, rule.getBucketAcl(), this.manager.pathRuleManager.getUploadConfig(rule)), this.data, new UploadImageTaskCallback(this, mustUpload));
        }
    }
}
