/*
 * Builds the objects sent back to the page as JSON events. Every factory goes through action,
 * which wraps a code, a message and a result, then places that under an event type. uploaded turns
 * one MediasInfo into the map the page reads for each upload. The upload factories differ only in
 * the kind label they give and in how they group the items.
 */
package com.wellevia.activity.moment.jsaction.bean;

import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.models.GameUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The events sent to the page about picking, uploading and cropping media, and the reply of the
 * custom action getLoginData: each a JsAction whose data is {"code","message","result"}.
 */
public class JsActionResult<T> {

    /**
     * 0 on success. The failure codes set in this class are -5 (cancelled) and -7 (no login data).
     * createFailFinishResult and cancelAlbumStartUploading pass through whatever code the caller
     * gives.
     */
    public int code;

    public String message;

    /**
     * null for the cancel and failure events. Otherwise it is a map, a GameUserInfo or an
     * AlbumUploadBean, depending on the event.
     */
    public T result;

    /** The album selection of showAlbumPicker: its identifier, what was asked, and the files chosen. */
    public static class AlbumUploadBean {
        public String identifier;
        public int mediaType;
        public int maxCount;
        /**
         * cancelAlbumStartUploading never sets files, so files stays null in that event.
         */
        public List<Map<String, Object>> files;
    }

    /** {"type":type,"data":{"code","message","result"}}. */
    private static <R> JsAction<JsActionResult<R>> action(String type, int code, String message, R result) {
        JsActionResult<R> data = new JsActionResult<>();
        data.code = code;
        data.message = message;
        data.result = result;
        JsAction<JsActionResult<R>> action = new JsAction<>();
        action.type = type;
        action.data = data;
        return action;
    }

    /** An uploaded item as the page sees it: its kind, url (a video's coverUrl too) and jsonInfo. */
    private static Map<String, Object> uploaded(String kind, MediasInfo mediasInfo) {
        // Calls getMediaResult three times, so the item needs a non-null media result; a null one
        // throws NullPointerException here. coverUrl is put for every kind, not only for video.
        Map<String, Object> item = new HashMap<>();
        item.put("mediaType", kind);
        item.put("url", mediasInfo.getMediaResult().getUrl());
        item.put("coverUrl", mediasInfo.getMediaResult().getCoverUrl());
        item.put("jsonInfo", mediasInfo.getMediaResult().getJsonInfo());
        return item;
    }

    /** The user picked nothing: "cancelUploadingFiles", code -5. */
    public static JsAction cancelUploadingFiles() {
        return action("cancelUploadingFiles", -5, "cancelled", null);
    }

    /** "finishUploadingFiles" with the avatar's upload. */
    public static JsAction createAvatarResult(MediasInfo mediasInfo) {
        // The avatar goes out as a single item map, not inside a files list as the images do.
        return action("finishUploadingFiles", 0, "success", uploaded("avatar", mediasInfo));
    }

    /** "finishUploadingFiles" with the video's upload. */
    public static JsAction createVideoResult(MediasInfo mediasInfo) {
        return action("finishUploadingFiles", 0, "success", uploaded("video", mediasInfo));
    }

    /** "finishUploadingFiles" with each image's upload, in "files". */
    public static JsAction createImagesResult(List<MediasInfo> mediasInfoList) {
        // The items keep the order of mediasInfoList. An empty list gives an empty files array,
        // still with code 0.
        List<Map<String, Object>> files = new ArrayList<>();
        for (MediasInfo mediasInfo : mediasInfoList) {
            files.add(uploaded("image", mediasInfo));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("mediaType", "images");
        result.put("files", files);
        return action("finishUploadingFiles", 0, "success", result);
    }

    /** "finishUploadingFiles" with the failure's code and message. */
    public static JsAction createFailFinishResult(int code, String msg) {
        // result is null, so the page gets only the code and the message.
        return action("finishUploadingFiles", code, msg, null);
    }

    /** "cropResult": the cropped file (UploadStateUtil.createFileInfo) with its width and height. */
    public static JsAction createCropResult(Map<String, Object> fileInfo, int width, int height) {
        // fileInfo is copied, so the caller's map is not changed. width and height overwrite any
        // keys of those names; for example, a fileInfo with width 10 passed with width 200 reports
        // 200.
        Map<String, Object> result = new HashMap<>(fileInfo);
        result.put("width", width);
        result.put("height", height);
        return action("cropResult", 0, "success", result);
    }

    /**
     * {"type":"getLoginData","data":{"code":0,"message":"success","result":<login data>}}; code -7
     * with no result when there is no login data.
     */
    public static JsAction<JsActionResult<GameUserInfo>> createGetLoginDataResult(GameUserInfo loginData) {
        // The GameUserInfo object itself becomes the result, token field included; only its
        // toString leaves the token out.
        return action("getLoginData", loginData == null ? -7 : 0, loginData == null ? "no login data" : "success", loginData);
    }

    /** "albumStartUploading" of an album selection that did not start (the code says why). */
    public static JsAction<JsActionResult<AlbumUploadBean>> cancelAlbumStartUploading(String identifier, int mediaType,
                                                                                        int maxCount, int code, String msg) {
        // files is left null. Only the identifier, mediaType and maxCount that were asked for are
        // echoed back, along with the code.
        AlbumUploadBean bean = new AlbumUploadBean();
        bean.identifier = identifier;
        bean.mediaType = mediaType;
        bean.maxCount = maxCount;
        return action("albumStartUploading", code, msg, bean);
    }
}
