/*
 * Handles the tap in the image source dialog and carries the bridge object, request code and
 * callback on to the permission callbacks: item 0 asks for camera permission and then opens the
 * camera, while any other item asks for storage permission and opens the file chooser.
 */
package com.wellevia.activity.js;

import android.content.DialogInterface;

import com.wellevia.activity.manager.PermissionManager;
import com.wellevia.jsbridge.JsCallback;

class ImageSourceListener implements DialogInterface.OnClickListener {

    final ActivityJsImpl jsImpl;
    final int requestCode;
    final JsCallback callback;

    ImageSourceListener(ActivityJsImpl jsImpl, int requestCode, JsCallback callback) {
        this.jsImpl = jsImpl;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final PermissionManager permissionManager = PermissionManager.getInstance();
        if (which == 0) { // 走摄像头
            permissionManager.requestCameraPermission(jsImpl.activityDialog, new CameraPermissionCallback(this));
        } else { // 选择文件
            permissionManager.requestStoragePermission(jsImpl.activityDialog, new StoragePermissionCallback(this));
        }
    }
}
