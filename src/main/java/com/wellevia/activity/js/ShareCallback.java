/*
 * Continues an image share after the write permission request. When the dialog still exists, some
 * permission was granted and the share has an imageUrl, it starts ShareDownloadTask on a
 * ThreadManager thread. The chain then runs through ShareDownloadListener, ShareSaveListener and
 * ShareResultTask, each reading the shareInfo and activity kept here; in every other case nothing
 * happens and the page gets no answer.
 */
package com.wellevia.activity.js;

import android.app.Activity;
import android.text.TextUtils;

import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.models.ActSdkShareInfo;
import com.wellevia.activity.utils.Logger;
import com.wellevia.permission.newapi.PermissionUtil;

import java.util.List;

class ShareCallback implements PermissionUtil.PermissionCallback {
    final ActivityJsImpl jsImpl;
    final ActSdkShareInfo shareInfo;
    final Activity activity;

    ShareCallback(ActivityJsImpl jsImpl, ActSdkShareInfo shareInfo, Activity activity) {
        this.jsImpl = jsImpl;
        this.shareInfo = shareInfo;
        this.activity = activity;
    }

    @Override
    public void onPermissionResult(List<String> permissions, List<String> permissionsDenied,
                                   List<String> permissionsNeverAsked) {
        if (jsImpl.activityDialog != null
                && shareInfo != null) {
            if (permissions != null && permissions.size() > 0) {
                if (!TextUtils.isEmpty(shareInfo.imageUrl)) {
                    Logger.d("actSDKShare baseInfo.imageUrl = " + shareInfo.imageUrl);
                    ThreadManager.execute(new ShareDownloadTask(this));
                    return;
                }
            }
        }
    }
}
