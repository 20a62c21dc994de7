package com.wellevia.activity.open.sub;

import android.app.Activity;

import com.wellevia.activity.callback.AlbumSelectCallback;

/**
 * Front of the album library (picker, cropper, video cropping under licence).
 */
public final class AlbumAPI {

    private static final AlbumAPI INSTANCE = new AlbumAPI();

    /** The album library's licence; no licence is held here, so video cropping stays off. */
    private boolean mHasLicense = false;

    private AlbumAPI() {
    }

    public static AlbumAPI getInstance() {
        return INSTANCE;
    }

    public boolean ismHasLicense() {
        return mHasLicense;
    }

    /** Sets the album library up for the activity; true when it can be used. */
    public boolean init(Activity activity) {
        throw new UnsupportedOperationException("group F: album library setup");
    }

    /** Lets the user pick one image or video for the chat panel. */
    public void openSelectAlbum(Activity activity, AlbumSelectCallback callback) {
        throw new UnsupportedOperationException("group E: album pick of the chat panel");
    }
}
