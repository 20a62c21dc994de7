package com.wellevia.activity.media;

import android.app.Activity;

import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.media.scanner.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of the media picker: what it shows, the video limits, and who hears the chosen items.
 */
public class MediaPicker {

    /** Hears the chosen items; an empty or null list means the user cancelled. */
    public interface OnSelectorListener {
        void onResult(List<MediasInfo> medias);
    }

    private MediaType mediaType = MediaType.ALL;

    private int videoLimitDuration;

    private long videoLimitSize;

    private final List<OnSelectorListener> listeners = new ArrayList<>();

    public MediaPicker setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /** Longest video, in milliseconds. */
    public MediaPicker setVideoLimitDuration(int videoLimitDuration) {
        this.videoLimitDuration = videoLimitDuration;
        return this;
    }

    /** Largest video, in bytes. */
    public MediaPicker setVideoLimitSize(long videoLimitSize) {
        this.videoLimitSize = videoLimitSize;
        return this;
    }

    public MediaPicker addSelectorListener(OnSelectorListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Shows the picker. */
    public void start(Activity activity) {
        throw new UnsupportedOperationException("group F: media picker UI");
    }
}
