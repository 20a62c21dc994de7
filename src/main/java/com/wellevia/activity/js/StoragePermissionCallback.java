/*
 * Continues the file choice from the image source dialog: a granted WRITE_EXTERNAL_STORAGE opens
 * the content chooser with the dialog's request code, and otherwise the pick or upload callback
 * gets -6 directly.
 */
package com.wellevia.activity.js;

import android.Manifest;

import java.util.List;

import com.wellevia.activity.dialog.callback.PermissionResultCallback;
import com.wellevia.activity.manager.ResultManager;

class StoragePermissionCallback implements PermissionResultCallback {

    final ImageSourceListener imageSourceListener;

    StoragePermissionCallback(ImageSourceListener imageSourceListener) {
        this.imageSourceListener = imageSourceListener;
    }

    @Override
    public void onPermissionResult(List<String> permissions, List<String> permissionsDenied, List<String> permissionsNeverAsked) {
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            imageSourceListener.jsImpl.openAlbumChooser(imageSourceListener.requestCode);
        } else {
            imageSourceListener.callback.onCallBack(ResultManager.getInstance().getResult(-6)); // 存储权限缺失
        }
    }
}
