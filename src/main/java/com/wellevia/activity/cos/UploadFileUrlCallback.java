/*
 * Handles the first stage of a file upload. When the upload URL request answers, it checks the
 * result, looks up the path rule named by ruleName, and starts uploading the file at filePath
 * through CosManager. The fields keep every input of the request so the later task callback can
 * read callback, uuid, context and ruleName. Each failure is reported to callback with the uuid,
 * and a null callback makes failures silent.
 */
package com.wellevia.activity.cos;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.bean.open.CosUploadPathRule;
import com.wellevia.activity.cos.callback.ICosGetUploadUrlCallback;
import com.wellevia.activity.cos.callback.ICosUploadCallback;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.utils.Logger;
import com.wellevia.cos.api.CosManager;

class UploadFileUrlCallback implements ICosGetUploadUrlCallback {
    final UploadAndDownloadManager manager;
    /**
     * When non-empty, this replaces the URL returned by the server as the upload path.
     */
    final String pathPrefix;
    final String ruleName;
    final ICosUploadCallback callback;
    final String uuid;
    final Context context;
    final GameUserInfo gameUserInfo;
    final String fileName;
    final String filePath;

    UploadFileUrlCallback(UploadAndDownloadManager manager, String pathPrefix, String ruleName, ICosUploadCallback callback, String uuid, Context context, GameUserInfo gameUserInfo, String fileName, String filePath) {
        this.manager = manager;
        this.pathPrefix = pathPrefix;
        this.ruleName = ruleName;
        this.callback = callback;
        this.uuid = uuid;
        this.context = context;
        this.gameUserInfo = gameUserInfo;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    /**
     * The server's code is passed through unchanged, with the message prefixed.
     */
    @Override
    public void onFail(int code, String msg) {
        if (this.callback != null) {
            this.callback.onFail(this.uuid, code, "CosManager.uploadFile getCosUploadUrl onFail, msg : " + msg);
        }
    }

    @Override
    public void onSuccess(String url) {
        // The upload goes ahead if either url or pathPrefix is non-empty, and only both empty
        // fails with -503. Example: url "" with pathPrefix "a/b" continues using "a/b".
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(this.pathPrefix)) {
            if (this.callback != null) {
                this.callback.onFail(this.uuid, -503, "CosManager.uploadFile getCosUploadUrl url is empty. ");
                return;
            }
            return;
        }
        Logger.d("UploadAndDownloadManager uploadFile getCosUploadUrl onSuccess. url = " + url + ", pathPrefix = " + this.pathPrefix);
        CosUploadPathRule rule = this.manager.pathRuleManager.getPathRule(this.ruleName);
        // An unknown rule name also ends the request with -503.
        if (rule == null) {
            if (this.callback != null) {
                this.callback.onFail(this.uuid, -503, "CosManager.uploadImage getCosUploadUrl cosUploadPathRule is empty. ");
                return;
            }
            return;
        }
        int mustUpload = rule.getIsMustUpload();
        // pathPrefix takes precedence over url, and the chosen value is passed with the rule's
        // host to buildUploadPath.
        String path = (!TextUtils.isEmpty(this.pathPrefix)) ? this.pathPrefix : url;
        Logger.d("UploadAndDownloadManager uploadFile filePath start.");
        // buildFileUploadParams gets empty strings and 0L for its remaining positional arguments,
        // and no watermark applies to plain files. The task callback keeps a reference to this
        // object to reach the request state.
        CosManager.getInstance().uploadFile(this.context, UploadAndDownloadManager.getInstance().buildFileUploadParams(this.ruleName, this.gameUserInfo, this.fileName, "", this.manager.pathRuleManager.buildUploadPath(rule.getHost(), path), "", 0L, rule.getBucketAcl(), this.manager.pathRuleManager.getUploadConfig(rule)), this.filePath, new UploadFileTaskCallback(this, mustUpload));
    }
}
