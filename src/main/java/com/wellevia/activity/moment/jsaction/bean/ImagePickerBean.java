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

    /** A new picker; the caller sets what it shows. */
    public MediaPicker toImagePicker() {
        return new MediaPicker();
    }

    public boolean isVideo(MediasInfo mediasInfo) {
        throw new UnsupportedOperationException("group F: openImagePicker, video check of a picked item");
    }
}
