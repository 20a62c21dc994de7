/*
 * Receives the media picker's selection for an avatar and uploads each cropped image under the
 * "headPicture" rule through the request's manager, reporting to the request's callback. A null or
 * empty selection is treated as a cancel and reported with code -502.
 */
package com.wellevia.activity.cos;

import android.text.TextUtils;

import com.wellevia.activity.media.MediaPicker;
import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.utils.Logger;

import java.util.Iterator;
import java.util.List;

class ChooseAvatarListener implements MediaPicker.OnSelectorListener {
    /**
     * Supplies the manager, activity, uuid and callback that every upload started by this listener
     * shares.
     */
    final ChooseAvatarRequest request;
    
    ChooseAvatarListener(ChooseAvatarRequest request){
        this.request = request;
    }

    @Override
    public void onResult(List<MediasInfo> medias) {
        Logger.d("UploadAndDownloadManager chooseAvatarUpload requestPermission medias = " + medias);
        // With no callback, the cancel is dropped without any report.
        if (medias == null || medias.isEmpty()) {
            if (this.request.callback != null) {
                this.request.callback.onFail(this.request.uuid, -502, "cancel.");
                return;
            }
            return;
        }
        Iterator<MediasInfo> it = medias.iterator();
        while (it.hasNext()) {
            MediasInfo media = it.next();
            // Items without a crop path are skipped, and each cropped item starts its own upload
            // with the same uuid and callback.
            if (!TextUtils.isEmpty(media.getCropPath())) {
                this.request.manager.uploadImageFromPath(this.request.activity.getBaseContext(), media.getCropPath(), "headPicture", "", "", "", "", this.request.uuid, this.request.callback);
            }
        }
    }
}
