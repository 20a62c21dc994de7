/*
 * Stand-in for the album picker/cropper library (package com.wellevia.album, a separate module
 * not in this repository): album selection builder SelectedAction. Only the members the activity SDK calls; showing the
 * album or cropper is not available here.
 */
package com.wellevia.album.action;

import android.app.Activity;

public class SelectedAction {

    public SelectedAction setShowGif(boolean showGif) {
        return this;
    }

    public SelectedAction setShowCamera(boolean showCamera) {
        return this;
    }

    public SelectedAction setUseCrop(boolean useCrop) {
        return this;
    }

    public SelectedAction useScreenOrientationLandscape() {
        return this;
    }

    public void start(Activity activity) {
        throw new UnsupportedOperationException("group F: album library picker");
    }
}
