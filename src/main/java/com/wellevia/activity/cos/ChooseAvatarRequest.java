/*
 * Bundles what ChooseAvatarListener needs once the user has picked: the manager to upload through,
 * the activity, the task uuid fixed when chooseAvatarUpload started, and the caller's callback.
 * Every field is final and set once in the constructor.
 */
package com.wellevia.activity.cos;

import android.app.Activity;

import com.wellevia.activity.cos.callback.ICosUploadParamCallback;

/**
 * One avatar choice: the activity that shows the picker, the task id and the caller's callback.
 * ChooseAvatarListener uploads the picked image with it.
 */
class ChooseAvatarRequest {
    final UploadAndDownloadManager manager;
    final Activity activity;
    final String uuid;
    final ICosUploadParamCallback callback;

    ChooseAvatarRequest(UploadAndDownloadManager manager, Activity activity, String uuid,
                        ICosUploadParamCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.uuid = uuid;
        this.callback = callback;
    }
}
