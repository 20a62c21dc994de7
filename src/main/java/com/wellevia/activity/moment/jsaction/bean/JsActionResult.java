package com.wellevia.activity.moment.jsaction.bean;

import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.models.GameUserInfo;

import java.util.List;
import java.util.Map;

/**
 * The events sent to the page about picking, uploading and cropping media, and the reply of the
 * custom action getLoginData: each a JsAction whose data is {"code","message","result"}.
 */
public class JsActionResult<T> {

    public int code;

    public String message;

    public T result;

    /** Data of an album selection that did not start. */
    public static class AlbumUploadBean {
    }

    public static JsAction cancelUploadingFiles() {
        throw new UnsupportedOperationException("group F: openImagePicker cancel event");
    }

    public static JsAction createAvatarResult(MediasInfo mediasInfo) {
        throw new UnsupportedOperationException("group F: openImagePicker avatar result event");
    }

    public static JsAction createVideoResult(MediasInfo mediasInfo) {
        throw new UnsupportedOperationException("group F: openImagePicker video result event");
    }

    public static JsAction createImagesResult(List<MediasInfo> mediasInfoList) {
        throw new UnsupportedOperationException("group F: openImagePicker images result event");
    }

    public static JsAction createFailFinishResult(int code, String msg) {
        throw new UnsupportedOperationException("group F: openImagePicker failure event");
    }

    public static JsAction createCropResult(Map<String, Object> fileInfo, int width, int height) {
        throw new UnsupportedOperationException("group F: sharePageComplete crop result event");
    }

    /**
     * {"type":"getLoginData","data":{"code":0,"message":"success","result":<login data>}}; code -7
     * with no result when there is no login data.
     */
    public static JsAction<JsActionResult<GameUserInfo>> createGetLoginDataResult(GameUserInfo loginData) {
        JsActionResult<GameUserInfo> data = new JsActionResult<>();
        data.code = loginData == null ? -7 : 0;
        data.message = loginData == null ? "no login data" : "success";
        data.result = loginData;
        JsAction<JsActionResult<GameUserInfo>> action = new JsAction<>();
        action.type = "getLoginData";
        action.data = data;
        return action;
    }

    public static JsAction<JsActionResult<AlbumUploadBean>> cancelAlbumStartUploading(String identifier, int mediaType,
                                                                                        int maxCount, int code, String msg) {
        throw new UnsupportedOperationException("group F: showAlbumPicker cancel event");
    }
}
