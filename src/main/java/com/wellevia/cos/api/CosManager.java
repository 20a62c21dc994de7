package com.wellevia.cos.api;

import android.content.Context;

import com.wellevia.cos.api.result.UploadResult;
import com.wellevia.cos.api.result.UploadVideoResult;

/**
 * Puts images, videos and files into the cloud object storage and reports each task through a
 * {@link CosTaskCallBack}.
 */
public class CosManager {

    private static final CosManager INSTANCE = new CosManager();

    private CosManager() {
    }

    public static CosManager getInstance() {
        return INSTANCE;
    }

    /** Uploads the image bytes under the path that params give. */
    public void uploadImage(Context context, TaskParams params, byte[] data, CosTaskCallBack<UploadResult> callBack) {
        throw new UnsupportedOperationException("group D: upload image to object storage");
    }

    /** Uploads the video file at videoPath, with its cover image, under the path that params give. */
    public void uploadVideo(Context context, TaskParams params, String videoPath, CosTaskCallBack<UploadVideoResult> callBack) {
        throw new UnsupportedOperationException("group D: upload video to object storage");
    }

    /** Uploads the file at filePath under the path that params give. */
    public void uploadFile(Context context, TaskParams params, String filePath, CosTaskCallBack<UploadResult> callBack) {
        throw new UnsupportedOperationException("group D: upload file to object storage");
    }

    /**
     * Settings of one upload task (rule, upload path, watermark, bucket ACL, storage config), made
     * by UploadAndDownloadManager.buildMediaUploadParams / buildFileUploadParams. Its fields come
     * with the upload itself (group D).
     */
    public static class TaskParams {
    }
}
