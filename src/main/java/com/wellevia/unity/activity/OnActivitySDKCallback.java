/*
 * Groups the small listener interfaces the engine implements, nested in one holder so each is
 * named by its qualified name. Most come as a success and fail pair, where fail carries an int
 * code and a message. The upload and download interfaces pass a uuid on both paths, which lets an
 * answer be matched to the request it belongs to. The web, survey, native and activity-data
 * callbacks pass a name first, then the text payload.
 */
package com.wellevia.unity.activity;

/**
 * Callbacks that the engine hands to the agents. The engine implements them with proxies, so each
 * one is an interface, and every value crosses as text: JSON, or Base64 for bytes. "fail" methods
 * get the SDK's code and message unchanged.
 */
public interface OnActivitySDKCallback {

    interface OnJsActionCallback {
        void onJsAction(String name, String payload);
    }

    interface OnWebCloseCallback {
        void onWebClose(String name);
    }

    interface OnSurveyFinishCallback {
        void onSurveyFinish(String name, String payload);
    }

    interface OnNativeToJsCallback {
        void onNativeToJs(String name, String response);
    }

    interface OnActivityDataCallback {
        void onActivityData(String name, String payload);
    }

    /**
     * A generic single-result hook with no fail path; the whole answer is one text payload.
     */
    interface OnCommonCallback {
        void onResult(String payload);
    }

    interface IOpenDeeplinkUrlListener {
        void onSuccess();

        void onFail(int code, String msg);
    }

    interface IImageEditorListener {
        /** @param base64 the edited image, Base64-encoded */
        void onSuccess(String base64);

        void onFail(int code, String msg);
    }

    interface ISaveAlbumPhotoListener {
        void onSuccess();

        void onFail(int code, String msg);
    }

    interface IVodShowListener {
        void onComplete();

        void onFail(int code, String msg);
    }

    interface OnGetArticleMaterialActIdListListener {
        /** @param jsonArray the act ids as a JSON array, "[]" when there are none */
        void onSuccess(String jsonArray);

        void onFail(int code, String msg);
    }

    interface OnGetArticleMaterialStatusListListener {
        void onSuccess(boolean exist);

        void onFail(int code, String msg);
    }

    /**
     * There is no fail method: only the online status is ever reported.
     */
    interface ICustomerServiceOnlineListener {
        void onStatus(boolean isOnline);
    }

    interface ICustomerServiceInfoBeanCallback {
        void onSuccess(String json);

        void onFail(int code, String msg);
    }

    /**
     * The type, the unread count and the message JSON arrive together in one call for each
     * received message.
     */
    interface ICustomerServiceReceiveMsgListener {
        void onReceiveMsg(int type, int unreadMsgCount, String json);
    }

    /**
     * Success carries two texts and an int status as separate arguments, not as one JSON payload.
     */
    interface IOutOfServerTipsListener {
        void onSuccess(String boardContent, String errorContent, int serverStatus);

        void onFail(int code, String msg);
    }

    /**
     * Reports a permission type and a status as ints; there is no separate failure method.
     */
    interface IRequestPermissionListener {
        void onRequestResult(int permissionType, int permissionStatus);
    }

    interface OnCosDataCallback {
        void onCosData(String payload);
    }

    /**
     * Unlike ICosDownloadCallback, which sends Base64 text, this interface hands the bytes over as
     * an array beside the payload.
     */
    interface OnCosByteCallback {
        /** @param data the downloaded bytes, null on failure */
        void onCosData(String payload, byte[] data);
    }

    /**
     * Unlike the single-upload interfaces below, neither method takes a uuid.
     */
    interface ICosSelectImgUploadParamCallback {
        /** Both arguments are JSON arrays of strings. */
        void onSuccess(String urls, String jsonInfos);

        void onFail(int code, String msg);
    }

    /**
     * The uuid is passed on both success and fail, so concurrent uploads can be told apart on
     * either path.
     */
    interface ICosUploadParamCallback {
        void onSuccess(String uuid, String url, String jsonInfo);

        void onFail(String uuid, int code, String msg);
    }

    /**
     * The cover URL comes before the video URL; an implementation that swaps the two parameters
     * mislabels them with no error.
     */
    interface ICosUploadVideoParamCallback {
        void onSuccess(String uuid, String coverUrl, String videoUrl, String jsonInfo);

        void onFail(String uuid, int code, String msg);
    }

    /**
     * Same shape as ICosUploadParamCallback, without jsonInfo.
     */
    interface ICosUploadCallback {
        void onSuccess(String uuid, String url);

        void onFail(String uuid, int code, String msg);
    }

    interface ICosUploadVideoCallback {
        void onSuccess(String uuid, String coverUrl, String videoUrl);

        void onFail(String uuid, int code, String msg);
    }

    interface ICosDownloadCallback {
        /** @param base64 the downloaded bytes, Base64-encoded */
        void onSuccess(String uuid, String filePath, String base64);

        void onFail(String uuid, int code, String msg);
    }

    /**
     * Gives the digest and length of a file on disk and passes the path back.
     */
    interface ICosGetEncryptContentWithFilePathCallback {
        void onSuccess(String contentMD5, long contentLength, String filePath);

        void onFail(int code, String msg);
    }

    /**
     * Gives the same digest and length for in-memory content, returning the content as text
     * instead of a path.
     */
    interface ICosGetEncryptContentWithDataCallback {
        /** @param base64 the content bytes, Base64-encoded */
        void onSuccess(String contentMD5, long contentLength, String base64);

        void onFail(int code, String msg);
    }
}
