/*
 * Sets up the album library's SelectedAction for each media type and turns its selection into the
 * page's reply, and runs the album library's image editor for editNativeFile. The four setup
 * methods differ only in the type and the oneKind flag they pass to select, and none of them uses
 * its Activity. select only configures the action's type, limit and callback and never starts it.
 * Editor failures and the unsupported editors answer through UploadStateUtil.callbackError.
 */
package com.wellevia.activity.utils;

import android.app.Activity;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.models.AlbumPickInfo;
import com.wellevia.activity.models.EditFileInfo;
import com.wellevia.activity.moment.jsaction.bean.JsActionResult;
import com.wellevia.activity.open.sub.AlbumAPI;
import com.wellevia.album.AlbumManager;
import com.wellevia.album.OnCropCallback;
import com.wellevia.album.OnSelectCallback;
import com.wellevia.album.action.SelectedAction;
import com.wellevia.album.bean.MediaInfo;
import com.wellevia.jsbridge.JsCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The album selection of showAlbumPicker, by media type, and the editors of editNativeFile.
 * A selection answers the page {"code":0,..,"result":{"identifier","mediaType","maxCount","files":
 * [UploadStateUtil.createFileInfo…]}}; a cancelled one is the event albumStartUploading with -5.
 */
public final class MediaUtil {

    private MediaUtil() {
    }

    /** Images only. */
    public static void setupImageSelection(Activity activity, SelectedAction action, AlbumPickInfo pickInfo,
                                           JsCallback jsCallback, String identifier) {
        select(action, SelectedAction.TYPE_IMAGE, false, pickInfo, jsCallback, identifier);
    }

    /** Videos only. */
    public static void setupVideoSelection(Activity activity, SelectedAction action, AlbumPickInfo pickInfo,
                                           JsCallback jsCallback, String identifier) {
        select(action, SelectedAction.TYPE_VIDEO, false, pickInfo, jsCallback, identifier);
    }

    /** Images or videos: the items of the kind chosen first. */
    public static void setupMixedSelection(Activity activity, SelectedAction action, AlbumPickInfo pickInfo,
                                           JsCallback jsCallback, String identifier) {
        // TYPE_ALL with oneKind true lets the album return both kinds, and select keeps only the
        // kind of the first item.
        select(action, SelectedAction.TYPE_ALL, true, pickInfo, jsCallback, identifier);
    }

    /** Images and videos together. */
    public static void setupMultiTypeSelection(Activity activity, SelectedAction action, AlbumPickInfo pickInfo,
                                               JsCallback jsCallback, String identifier) {
        select(action, SelectedAction.TYPE_ALL, false, pickInfo, jsCallback, identifier);
    }

    private static void select(SelectedAction action, int type, final boolean oneKind, final AlbumPickInfo pickInfo,
                               final JsCallback jsCallback, final String identifier) {
        // A maxCount of 0 or below lets the album allow 9 items, while the reply still echoes the
        // page's own maxCount.
        action.setMediaType(type).setMaxCount(pickInfo.maxCount > 0 ? pickInfo.maxCount : 9)
                .setOnSelectCallback(new OnSelectCallback() {
                    @Override
                    public void onSelected(List<MediaInfo> medias) {
                        // An empty selection counts as cancelled: it goes out as an event through
                        // nativeToJs with code -5, and jsCallback is never called for it.
                        if (medias.isEmpty()) {
                            ActivitySDK.getInstance().nativeToJs(JsonUtils.toJson(JsActionResult.cancelAlbumStartUploading(
                                    identifier, pickInfo.mediaType, pickInfo.maxCount, -5, "cancelled")));
                            return;
                        }
                        JsActionResult<JsActionResult.AlbumUploadBean> answer = new JsActionResult<>();
                        answer.message = "success";
                        answer.result = new JsActionResult.AlbumUploadBean();
                        answer.result.identifier = identifier;
                        answer.result.mediaType = pickInfo.mediaType;
                        answer.result.maxCount = pickInfo.maxCount;
                        answer.result.files = new ArrayList<>();
                        for (MediaInfo media : medias) {
                            // With oneKind, a selection of image, video, image keeps the two
                            // images, since the first item is an image.
                            if (!oneKind || media.isVideo() == medias.get(0).isVideo()) {
                                answer.result.files.add(UploadStateUtil.createFileInfo(media.getShowPath()));
                            }
                        }
                        jsCallback.onCallBack(JsonUtils.toJson(answer));
                    }
                });
    }

    /** The album library's image editor; the page hears the edited file with its width and height. */
    public static void editImageFile(Activity activity, EditFileInfo fileInfo, final JsCallback jsCallback) {
        AlbumManager.doEdit().setEditPath(fileInfo.filePath).setOnEditCallback(new OnCropCallback() {
            @Override
            public void onSuccess(MediaInfo mediaInfo) {
                JsActionResult<Map<String, Object>> answer = new JsActionResult<>();
                answer.message = "success";
                // createFileInfo gives a map, and the editor's width and height are added to it.
                answer.result = UploadStateUtil.createFileInfo(mediaInfo.getShowPath());
                answer.result.put("width", mediaInfo.width);
                answer.result.put("height", mediaInfo.height);
                jsCallback.onCallBack(JsonUtils.toJson(answer));
            }

            @Override
            public void onFail(int code, String msg) {
                UploadStateUtil.callbackError(code, msg, jsCallback);
            }
        }).start(activity);
    }

    /** Editing a video is a licensed part of the album library; no licence is held, so -502. */
    public static void editVideoFile(Activity activity, EditFileInfo fileInfo, JsCallback jsCallback) {
        // Both branches answer -502; the licence flag only chooses the message, and fileInfo is
        // not read.
        UploadStateUtil.callbackError(-502, AlbumAPI.getInstance().ismHasLicense() ? "no video editor"
                : "video editing needs the album library's licence", jsCallback);
    }

    /** There is no editor for other files: -502. */
    public static void editGenericFile(Activity activity, EditFileInfo fileInfo, JsCallback jsCallback) {
        // Every file type gets -502, and nothing is opened.
        UploadStateUtil.callbackError(-502, "no editor for this file", jsCallback);
    }
}
