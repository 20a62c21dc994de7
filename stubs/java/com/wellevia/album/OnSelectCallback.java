/*
 * Stand-in for the album picker/cropper library (package com.wellevia.album, a separate module
 * not in this repository): selection result callback OnSelectCallback.
 */
package com.wellevia.album;

import com.wellevia.album.bean.MediaInfo;

import java.util.List;

public interface OnSelectCallback {
    /** The chosen items; an empty list when the user cancelled. */
    void onSelected(List<MediaInfo> medias);
}
