/*
 * Stand-in for the album picker/cropper/editor library (package com.wellevia.album, a separate
 * module not in this repository): image editor builder EditAction. The stand-in edits nothing:
 * start() hands back the image it was given (-7 when it is not an image it can read). The editor
 * reports through OnCropCallback, as the cropper does.
 */
package com.wellevia.album.action;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.wellevia.album.AlbumManager;
import com.wellevia.album.OnCropCallback;
import com.wellevia.album.bean.MediaInfo;

import java.net.URLConnection;

public class EditAction {

    private String editPath;
    private OnCropCallback callback;

    public EditAction setEditPath(String editPath) {
        this.editPath = editPath;
        return this;
    }

    public EditAction setOnEditCallback(OnCropCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start(Activity activity) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(editPath, bounds);
        if (!AlbumManager.isImage(editPath) || bounds.outWidth <= 0) {
            callback.onFail(-7, "image can't be read: " + editPath);
            return;
        }
        callback.onSuccess(new MediaInfo(editPath, URLConnection.guessContentTypeFromName(editPath), bounds.outWidth, bounds.outHeight));
    }
}
