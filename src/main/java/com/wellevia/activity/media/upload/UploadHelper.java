/*
 * Starts uploads of picked items through UploadAndDownloadManager, each with a new CosUploadBean
 * naming a rule and a file path. Every callback stores a MediaResult on its own item before
 * anything else, so the items already hold their results when the listener is told. Image uploads
 * share an AtomicInteger countdown, and the callback that brings it to zero checks all items and
 * reports once. A video upload reports straight from its single callback.
 */
package com.wellevia.activity.media.upload;

import android.app.Activity;
import android.text.TextUtils;

import com.wellevia.activity.bean.open.CosUploadBean;
import com.wellevia.activity.cos.UploadAndDownloadManager;
import com.wellevia.activity.cos.callback.ICosUploadParamCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideoParamCallback;
import com.wellevia.activity.media.bean.MediasInfo;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads picked media to cloud storage through the SDK's cosAPI (rules "headPicture", "video" and
 * "image") and records each item's result in its MediasInfo.
 */
public final class UploadHelper {

    /** Told once when every item is done. */
    public interface UploadListener {
        void onSuccess();

        void onFail(int code, String msg);
    }

    private UploadHelper() {
    }

    /** Uploads the item's cropped copy (or the item itself) as an avatar. */
    public static void uploadAvatar(Activity activity, MediasInfo mediasInfo, UploadListener listener) {
        // An empty or null crop path falls back to the original file.
        String path = TextUtils.isEmpty(mediasInfo.getCropPath()) ? mediasInfo.getPath() : mediasInfo.getCropPath();
        // A one-item list with a count of 1 makes the shared image callback report right after
        // this single upload.
        UploadAndDownloadManager.getInstance().uploadImage(activity.getBaseContext(),
                bean(UploadAndDownloadManager.RULE_AVATAR, path),
                imageCallback(mediasInfo, Collections.singletonList(mediasInfo), new AtomicInteger(1), listener));
    }

    public static void uploadVideo(Activity activity, final MediasInfo mediasInfo, final UploadListener listener) {
        UploadAndDownloadManager.getInstance().uploadVideo(activity.getBaseContext(),
                bean(UploadAndDownloadManager.RULE_VIDEO, mediasInfo.getPath()), new ICosUploadVideoParamCallback() {
                    @Override
                    public void onSuccess(String taskId, String imageUrl, String videoUrl, String jsonInfo) {
                        // The callback's image URL becomes the cover URL, and its video URL
                        // becomes the main URL.
                        mediasInfo.setMediaResult(new MediasInfo.MediaResult(true, videoUrl, imageUrl, jsonInfo, null));
                        listener.onSuccess();
                    }

                    @Override
                    public void onFail(String taskId, int code, String msg) {
                        mediasInfo.setMediaResult(new MediasInfo.MediaResult(false, null, null, null,
                                new UploadException(code, msg, null)));
                        listener.onFail(code, msg);
                    }
                });
    }

    /** Uploads every item; the listener hears onSuccess when all are stored, else onFail of the first failure. */
    public static void uploadImages(Activity activity, List<MediasInfo> mediasInfoList, UploadListener listener) {
        // The counter starts at the item count, so the listener is told only after every upload
        // has answered, in whatever order they finish.
        AtomicInteger left = new AtomicInteger(mediasInfoList.size());
        for (MediasInfo mediasInfo : mediasInfoList) {
            UploadAndDownloadManager.getInstance().uploadImage(activity.getBaseContext(),
                    bean(UploadAndDownloadManager.RULE_IMAGE, mediasInfo.getPath()),
                    imageCallback(mediasInfo, mediasInfoList, left, listener));
        }
    }

    private static CosUploadBean bean(String ruleName, String path) {
        // Each upload gets its own random id, and the upload URL is passed as an empty string.
        return new CosUploadBean.Builder().setUuid(UUID.randomUUID().toString()).setBusinessType(ruleName)
                .setUploadUrl("").setFilePath(path).build();
    }

    /** Records the item's result; the last of the items to finish tells the listener. */
    private static ICosUploadParamCallback imageCallback(final MediasInfo mediasInfo, final List<MediasInfo> items,
                                                         final AtomicInteger left, final UploadListener listener) {
        return new ICosUploadParamCallback() {
            @Override
            public void onSuccess(String taskId, String url, String jsonInfo) {
                mediasInfo.setMediaResult(new MediasInfo.MediaResult(true, url, null, jsonInfo, null));
                done();
            }

            @Override
            public void onFail(String taskId, int code, String msg) {
                mediasInfo.setMediaResult(new MediasInfo.MediaResult(false, null, null, null,
                        new UploadException(code, msg, null)));
                done();
            }

            private void done() {
                // decrementAndGet is atomic, so even when callbacks run on different threads
                // exactly one of them sees zero. For example, with three items the count goes 3,
                // 2, 1, 0, and only the third callback to finish continues past this check.
                if (left.decrementAndGet() != 0) {
                    return;
                }
                // Each callback sets its own result before counting down, so every item has one by
                // now. The first failure in list order, not in time, is the one the listener
                // hears.
                for (MediasInfo item : items) {
                    UploadException failure = item.getMediaResult().getException();
                    if (failure != null) {
                        listener.onFail(failure.getCode(), failure.getMsg());
                        return;
                    }
                }
                listener.onSuccess();
            }
        };
    }
}
