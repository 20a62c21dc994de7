package com.wellevia.activity.media.upload;

import android.app.Activity;

import com.wellevia.activity.media.bean.MediasInfo;

import java.util.List;

/**
 * Uploads picked media to cloud storage and records each item's result in its MediasInfo.
 */
public final class UploadHelper {

    /** Told once when every item is done. */
    public interface UploadListener {
        void onSuccess();

        void onFail(int code, String msg);
    }

    private UploadHelper() {
    }

    public static void uploadAvatar(Activity activity, MediasInfo mediasInfo, UploadListener listener) {
        throw new UnsupportedOperationException("group F: openImagePicker avatar upload");
    }

    public static void uploadVideo(Activity activity, MediasInfo mediasInfo, UploadListener listener) {
        throw new UnsupportedOperationException("group F: openImagePicker video upload");
    }

    public static void uploadImages(Activity activity, List<MediasInfo> mediasInfoList, UploadListener listener) {
        throw new UnsupportedOperationException("group F: openImagePicker images upload");
    }
}
