/*
 * Holds the options of the page's image-picker request and turns them into a MediaPicker. isVideo
 * then sorts each picked item by its MIME type.
 */
package com.wellevia.activity.moment.jsaction.bean;

import com.wellevia.activity.media.MediaPicker;
import com.wellevia.activity.media.bean.MediasInfo;

/**
 * The "data" of the page's custom action openImagePicker, parsed with Gson.
 */
public class ImagePickerBean {

    /** 1 images, 2 videos, anything else both. */
    private int showMediaType;

    /** true: one image is chosen and uploaded as an avatar. */
    private boolean isAvatar;

    public int getShowMediaType() {
        return showMediaType;
    }

    public boolean isAvatar() {
        return isAvatar;
    }

    /** A new picker; for an avatar it takes one image and crops it square. The caller sets what it shows. */
    public MediaPicker toImagePicker() {
        // Only the avatar case is restricted. A plain picker keeps MediaPicker's own defaults for
        // count and crop.
        return isAvatar ? new MediaPicker().setMaxCount(1).setCrop(true) : new MediaPicker();
    }

    /** True when the picked item is a video (its MIME type says so). */
    public boolean isVideo(MediasInfo mediasInfo) {
        // An item with a null MIME type counts as not a video, the same as any non-"video/" type.
        return mediasInfo.getMimeType() != null && mediasInfo.getMimeType().startsWith("video/");
    }
}
