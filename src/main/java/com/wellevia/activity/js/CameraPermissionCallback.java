/*
 * Continues the camera choice from the image source dialog once permissions are answered: with
 * both storage and camera granted it opens the camera under the dialog's request code, and
 * otherwise it answers the pick or upload callback with -6.
 */
package com.wellevia.activity.js;

import android.Manifest;

import java.util.List;

import com.wellevia.activity.dialog.callback.PermissionResultCallback;
import com.wellevia.activity.manager.ResultManager;

class CameraPermissionCallback implements PermissionResultCallback {

    final ImageSourceListener imageSourceListener;

    CameraPermissionCallback(ImageSourceListener imageSourceListener) {
        this.imageSourceListener = imageSourceListener;
    }

    @Override
    public void onPermissionResult(List<String> permissions,
                                   List<String> permissionsDenied, List<String> permissionsNeverAsked) {
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && permissions.contains(Manifest.permission.CAMERA)) { // 直接打开摄像头
            imageSourceListener.jsImpl.openCamera(imageSourceListener.requestCode);
        } else {
            imageSourceListener.callback.onCallBack(ResultManager.getInstance().getResult(-6)); // 权限缺失
        }
    }
}
