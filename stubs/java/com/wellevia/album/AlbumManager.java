/*
 * Stand-in for the album picker/cropper library (package com.wellevia.album, a separate module
 * not in this repository): entry point AlbumManager. Only the members the activity SDK calls; showing the
 * album or cropper is not available here.
 */
package com.wellevia.album;

import com.wellevia.album.action.CropAction;
import com.wellevia.album.action.SelectedAction;

public final class AlbumManager {

    private AlbumManager() {
    }

    /** A crop of one image. */
    public static CropAction doCrop() {
        return new CropAction();
    }

    /** A selection from the album. */
    public static SelectedAction doSelected() {
        return new SelectedAction();
    }
}
