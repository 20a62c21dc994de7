/*
 * Stand-in for the album picker/cropper library (package com.wellevia.album, a separate module
 * not in this repository): crop (and edit) result callback OnCropCallback.
 */
package com.wellevia.album;

import com.wellevia.album.bean.MediaInfo;

public interface OnCropCallback {
    void onSuccess(MediaInfo mediaInfo);

    void onFail(int code, String msg);
}
