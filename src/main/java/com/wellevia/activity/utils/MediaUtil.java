package com.wellevia.activity.utils;

import android.app.Activity;

import com.wellevia.activity.models.AlbumPickInfo;
import com.wellevia.activity.models.EditFileInfo;
import com.wellevia.album.action.SelectedAction;
import com.wellevia.jsbridge.JsCallback;

/**
 * The album selection of showAlbumPicker, by media type, and the editors of editNativeFile.
 */
public final class MediaUtil {

    private MediaUtil() {
    }

    public static void setupImageSelection(Activity activity, SelectedAction action, AlbumPickInfo pickInfo,
                                           JsCallback jsCallback, String identifier) {
        throw new UnsupportedOperationException("group F: showAlbumPicker images");
    }

    public static void setupVideoSelection(Activity activity, SelectedAction action, AlbumPickInfo pickInfo,
                                           JsCallback jsCallback, String identifier) {
        throw new UnsupportedOperationException("group F: showAlbumPicker videos");
    }

    public static void setupMixedSelection(Activity activity, SelectedAction action, AlbumPickInfo pickInfo,
                                           JsCallback jsCallback, String identifier) {
        throw new UnsupportedOperationException("group F: showAlbumPicker images and videos");
    }

    public static void setupMultiTypeSelection(Activity activity, SelectedAction action, AlbumPickInfo pickInfo,
                                               JsCallback jsCallback, String identifier) {
        throw new UnsupportedOperationException("group F: showAlbumPicker several types");
    }

    public static void editImageFile(Activity activity, EditFileInfo fileInfo, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group F: editNativeFile image editor");
    }

    public static void editVideoFile(Activity activity, EditFileInfo fileInfo, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group F: editNativeFile video editor");
    }

    public static void editGenericFile(Activity activity, EditFileInfo fileInfo, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group F: editNativeFile other file");
    }
}
