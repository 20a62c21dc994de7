/*
 * Stand-in for the album picker/cropper library (package com.wellevia.album, a separate module
 * not in this repository): crop builder CropAction. Only the members the activity SDK calls; showing the
 * album or cropper is not available here.
 */
package com.wellevia.album.action;

import android.app.Activity;

import com.wellevia.album.CropRatio;
import com.wellevia.album.OnCropCallback;

public class CropAction {

    public CropAction useScreenOrientationLandscape() {
        return this;
    }

    public CropAction setCropPath(String cropPath) {
        return this;
    }

    public CropAction setCropRatio(CropRatio[] cropRatios) {
        return this;
    }

    public CropAction setUseCompress(boolean useCompress) {
        return this;
    }

    public CropAction setOnCropCallback(OnCropCallback callback) {
        return this;
    }

    public void start(Activity activity) {
        throw new UnsupportedOperationException("group F: album library cropper");
    }
}
