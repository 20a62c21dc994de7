/*
 * Bridges requests from Unity to the activity SDK's cloud object storage API. It covers picking
 * and uploading images, avatars and videos, uploading and downloading images, files and videos
 * with or without a signature, and computing content digests. Each request method except
 * clearCache takes a payload string and, mostly through PayloadTool, turns it into the SDK's
 * arguments. It then starts the SDK call and hands the SDK's answer back through the given
 * callback as a result payload tagged with the id parsed from that same payload. The three choose
 * methods post their SDK call to the main thread through the shared handler, while every other
 * request calls the SDK on the caller's thread.
 */
package com.wellevia.unity.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.cos.callback.ICosDownloadCallback;
import com.wellevia.activity.cos.callback.ICosGetEncryptContentWithDataCallback;
import com.wellevia.activity.cos.callback.ICosGetEncryptContentWithFilePathCallback;
import com.wellevia.activity.cos.callback.ICosSelectImgUploadParamCallback;
import com.wellevia.activity.cos.callback.ICosUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadParamCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideoCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideoParamCallback;
import com.wellevia.unity.activity.tool.LogUtil;
import com.wellevia.unity.activity.tool.PayloadTool;

import java.util.Arrays;

/**
 * A single shared instance that holds no per-request state. Concurrent requests share only the
 * handler, and each request keeps its payload and callback in its own anonymous listener, so
 * responses cannot be crossed between requests. Int-returning methods give -2 for a null or empty
 * payload, with no callback, and 0 once the SDK call is started or queued. The signed downloads
 * and the two content methods return nothing.
 */
public class CosAgent {
    /**
     * Bound to the main looper, so runnables posted to it run on the app's main thread whichever
     * thread called the choose methods. Only chooseImageUpload, chooseAvatarUpload and
     * chooseVideoUpload post to it.
     */
    private final Handler mHandler;

    /**
     * Private, so getInstance is the only way to obtain an instance. Looper.getMainLooper can be
     * called from any thread, so the first getInstance call need not happen on the main thread.
     */
    private CosAgent() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Holder idiom: the JVM initialises Holder, and so builds INSTANCE, only when getInstance
     * first touches it. Class initialisation is thread-safe, so concurrent first calls still end
     * up with one instance and need no locking.
     */
    private static class Holder {
        public static final CosAgent INSTANCE = new CosAgent();
    }

    public static CosAgent getInstance() {
        // Returns the same object on every call. The first call is what runs the constructor and
        // creates the handler.
        return CosAgent.Holder.INSTANCE;
    }

    /**
     * Opens the SDK's multi-image picker and upload flow. The payload is needed only for its id,
     * which each listener method parses again when the SDK answers. That is why the payload is
     * final and captured.
     */
    public int chooseImageUpload(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        LogUtil.d("chooseImageUpload payload=" + payload);
        // TextUtils.isEmpty is true for both null and the empty string, so either returns -2
        // before anything is posted and the callback is never called.
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        // Because the work is posted, UnityPlayer.currentActivity is read when the runnable runs,
        // not when this method was called. It is handed to the SDK as the picker's host activity,
        // whereas the upload and download methods pass the application context.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // cosAPI() is looked up inside the runnable, so this lookup and the SDK call both
                // happen on the main thread.
                ActivitySDK.getInstance().cosAPI().chooseImageUpload(UnityPlayer.currentActivity, new ICosSelectImgUploadParamCallback() {
                    @Override
                    public void onSuccess(String[] urls, String[] jsonInfos) {
                        LogUtil.d("chooseImageUpload onSuccess urls=" + Arrays.toString(urls));
                        LogUtil.d("chooseImageUpload onSuccess jsonInfo=" + Arrays.toString(jsonInfos));

                        // A null callback is allowed. The result is then only logged and dropped,
                        // and the same check guards every listener method in this class.
                        if (null != callback) {
                            // urls and jsonInfos come as two separate arrays in the same order;
                            // generateUrlsJson passes them on as two arrays, to be paired by index.
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateUrlsJson(urls, jsonInfos)));
                        }
                    }

                    // This listener's failure carries no file id, so the fail JSON is built from
                    // null. The SDK's error code and message travel in the four-argument form of
                    // generateResultPayload.
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtil.d("chooseImageUpload onFail code=" + errorCode + ", msg=" + errorMsg);

                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(null), errorCode, errorMsg));
                        }
                    }
                });
            }
        });
        // Zero means only that the picker was queued. Success or failure arrives later through the
        // callback, after this method has returned.
        return 0;
    }

    /**
     * Same flow as chooseImageUpload but for a single avatar image. The SDK reports one file id,
     * one URL and one info JSON, which generateUrlInfoJson packs into the result.
     */
    public int chooseAvatarUpload(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        LogUtil.d("chooseAvatarUpload payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivitySDK.getInstance().cosAPI().chooseAvatarUpload(UnityPlayer.currentActivity, new ICosUploadParamCallback() {
                    @Override
                    public void onSuccess(String fileId, String urlPath, String urlJsonInfo) {
                        // uploadImage's success log uses the same prefix text, so success lines
                        // from the two flows read alike in the log.
                        LogUtil.d("uploadImage chooseAvatarUpload url=" + urlPath + ", uuid=" + fileId + ", json=" + urlJsonInfo);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateUrlInfoJson(fileId, urlPath, urlJsonInfo)));
                        }
                    }

                    // This failure does report a file id, but it is only dropped here. The fail
                    // JSON still gets null, as in the image picker.
                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("chooseAvatarUpload onFail code=" + errorCode + ", msg=" + errorMsg);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(null), errorCode, errorMsg));
                        }
                    }
                });
            }
        });
        return 0;
    }

    /**
     * Like the image and avatar pickers, the SDK call is posted to the UI thread through mHandler.
     */
    public int chooseVideoUpload(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        LogUtil.d("chooseVideoUpload payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // onSuccess receives the cover image URL before the video URL, but
                // generateVideoUrlInfoJson is called with videoUrl first. If either parameter
                // order changes, both must be reordered together.
                ActivitySDK.getInstance().cosAPI().chooseVideoUpload(UnityPlayer.currentActivity, new ICosUploadVideoParamCallback() {
                    @Override
                    public void onSuccess(String fileId, String imgUrl, String videoUrl, String jsonInfo) {
                        LogUtil.d("chooseVideoUpload imgUrl=" + imgUrl + ", videoUrl=" + videoUrl + ", jsonInfo=" + jsonInfo);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateVideoUrlInfoJson(fileId, videoUrl, imgUrl, jsonInfo)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("chooseVideoUpload onFail code=" + errorCode + ", msg=" + errorMsg);

                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(null), errorCode, errorMsg));
                        }
                    }
                });
            }
        });
        // Returned before the posted runnable runs, as in chooseImageUpload and chooseAvatarUpload.
        return 0;
    }

    /**
     * Runs the SDK's cache clearing synchronously on the caller's thread, with no payload and no
     * callback. The result is 0 whatever the SDK does, and any exception it throws reaches the
     * caller.
     */
    public int clearCache() {
        LogUtil.d("clearCache");
        ActivitySDK.getInstance().cosAPI().clearCache();
        return 0;
    }


    /**
     * Uploads image bytes supplied by the caller. Unlike the choose methods, the SDK is called
     * directly on the calling thread with the application context. UnityPlayer.currentActivity
     * must therefore be non-null at call time, or getApplicationContext throws before anything is
     * sent. The payload, the array and the separate fileDataLength all go to generateCosUploadBean
     * together.
     */
    public int uploadImage(final String payload, final byte[] fileData, final int fileDataLength,
                           final OnActivitySDKCallback.OnCosDataCallback callback) {
        LogUtil.d("uploadImage payload=" + payload + ", fileDataLength=" + fileDataLength);
        // Concatenating an array into a string prints its type and identity hash, not its bytes.
        // The next line logs the real array length, which can be compared with fileDataLength. A
        // null array is not rejected and goes to the bean unchanged.
        if (fileData != null) {
            LogUtil.d("uploadImage fileData=" + fileData);
            LogUtil.d("uploadImage fileDataLength=" + fileData.length);
        }
        // The payload check comes after the logging, so an empty payload still produces the log
        // lines before returning -2.
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        ActivitySDK.getInstance().cosAPI().uploadImage(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.generateCosUploadBean(payload, fileData, fileDataLength), new ICosUploadParamCallback() {
                    @Override
                    public void onSuccess(String fileId, String urlPath, String urlJsonInfo) {
                        LogUtil.d("uploadImage chooseAvatarUpload url=" + urlPath + ", uuid=" + fileId + ", json=" + urlJsonInfo);
                        // Success uses the two-argument generateResultPayload, which takes the id
                        // and the URL info JSON. No explicit code or message is passed, unlike on
                        // failure.
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateUrlInfoJson(fileId, urlPath, urlJsonInfo)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        // This failure includes the file id in both the log and the fail JSON, so
                        // the caller can tell which upload failed.
                        LogUtil.d("uploadImage onFail code=" + errorCode + ", msg=" + errorMsg + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });
        return 0;
    }

    /**
     * Signed variant of uploadImage. The signature is parsed out of the payload and passed to the
     * SDK as its own argument, beside a bean built by generateCosUploadSignatureBean. Success
     * reports only a file id and a URL, so generateUrlJson is used instead of generateUrlInfoJson.
     */
    public int uploadSignatureImage(final String payload, final byte[] fileData, final int fileDataLength,
                                    final OnActivitySDKCallback.OnCosDataCallback callback) {
        // The payload carries the signature, so it is not logged
        LogUtil.d("uploadSignatureImage fileDataLength=" + fileDataLength);
        if (fileData != null) {
            LogUtil.d("uploadSignatureImage fileData=" + fileData);
            LogUtil.d("uploadSignatureImage fileDataLength=" + fileData.length);
        }
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        // The payload is parsed twice before the SDK call starts, once for the signature and once
        // for the bean. Both parse calls happen on the caller's thread.
        ActivitySDK.getInstance().cosAPI().uploadSignatureImage(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.parseSignatureFromPayload(payload),
                PayloadTool.generateCosUploadSignatureBean(payload, fileData, fileDataLength), new ICosUploadCallback() {
                    @Override
                    public void onSuccess(String fileId, String url) {
                        LogUtil.d("uploadSignatureImage onSuccess url=" + url + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateUrlJson(fileId, url)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("uploadSignatureImage onFail code=" + errorCode + ", msg=" + errorMsg + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });
        return 0;
    }

    /**
     * Asks the SDK to fetch the image described by the payload's download bean. Success reports a
     * local file path and the downloaded bytes. Only the path is forwarded here; downloadImageByte
     * forwards the bytes as well.
     */
    public int downloadImage(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        LogUtil.d("downloadImage payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        ActivitySDK.getInstance().cosAPI().downloadImage(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.generateCosDownloadBean(payload), new ICosDownloadCallback() {
                    @Override
                    public void onSuccess(String fileId, String filePath, byte[] fileData) {
                        LogUtil.d("downloadImage onSuccess path=" + filePath + ", uuid=" + fileId);
                        // generateFilePathJson gets the file id and path, and the fileData
                        // argument is ignored.
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFilePathJson(fileId, filePath)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("downloadImage onFail code=" + errorCode + ", msg=" + errorMsg + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });
        return 0;
    }

    /**
     * Same shape as uploadImage but goes through the SDK's file upload, with the same unsigned
     * bean. Its success callback has no info JSON, so the result carries only the file id and the
     * URL.
     */
    public int uploadFile(final String payload, final byte[] fileData, final int fileDataLength,
                          final OnActivitySDKCallback.OnCosDataCallback callback) {
        LogUtil.d("uploadFile payload=" + payload + ", fileDataLength=" + fileDataLength);
        if (fileData != null) {
            LogUtil.d("uploadFile fileData=" + fileData);
            LogUtil.d("uploadFile fileDataLength=" + fileData.length);
        }
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        ActivitySDK.getInstance().cosAPI().uploadFile(UnityPlayer.currentActivity.getApplicationContext()
                , PayloadTool.generateCosUploadBean(payload, fileData, fileDataLength), new ICosUploadCallback() {
                    @Override
                    public void onSuccess(String fileId, String url) {
                        LogUtil.d("uploadFile onSuccess url=" + url + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateUrlJson(fileId, url)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("uploadFile onFail code=" + errorCode + ", msg=" + errorMsg + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });
        return 0;
    }

    /**
     * Signed file upload: the same pattern as uploadSignatureImage, with the signature parsed out
     * of the payload and passed separately from the signature bean. The result JSON holds the file
     * id and URL.
     */
    public int uploadSignatureFile(final String payload, final byte[] fileData, final int fileDataLength,
                                   final OnActivitySDKCallback.OnCosDataCallback callback) {
        // The payload carries the signature, so it is not logged
        LogUtil.d("uploadSignatureFile fileDataLength=" + fileDataLength);
        if (fileData != null) {
            LogUtil.d("uploadSignatureFile fileData=" + fileData);
            LogUtil.d("uploadSignatureFile fileDataLength=" + fileData.length);
        }
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        ActivitySDK.getInstance().cosAPI().uploadSignatureFile(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.parseSignatureFromPayload(payload),
                PayloadTool.generateCosUploadSignatureBean(payload, fileData, fileDataLength), new ICosUploadCallback() {
                    @Override
                    public void onSuccess(String fileId, String url) {
                        LogUtil.d("uploadSignatureFile onSuccess url=" + url + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateUrlJson(fileId, url)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("uploadSignatureFile onFail code=" + errorCode + ", msg=" + errorMsg + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });
        return 0;
    }

    /**
     * Mirrors downloadImage for generic files. It uses the same download bean and the same
     * path-only result, and drops the bytes the SDK supplies.
     */
    public int downloadFile(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        LogUtil.d("downloadFile payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        ActivitySDK.getInstance().cosAPI().downloadFile(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.generateCosDownloadBean(payload), new ICosDownloadCallback() {
                    @Override
                    public void onSuccess(String fileId, String filePath, byte[] fileData) {
                        LogUtil.d("downloadFile onSuccess path=" + filePath + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFilePathJson(fileId, filePath)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("downloadFile onFail code=" + errorCode + ", msg=" + errorMsg + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });

        return 0;
    }

    /**
     * Uploads caller-supplied video bytes. It uses the same ICosUploadVideoParamCallback as
     * chooseVideoUpload, so its result JSON has the same fields: file id, video URL, cover image
     * URL and info JSON.
     */
    public int uploadVideo(final String payload, final byte[] fileData, final int fileDataLength,
                        final OnActivitySDKCallback.OnCosDataCallback callback) {
        LogUtil.d("uploadVideo payload=" + payload + ", fileDataLength=" + fileDataLength);
        if (fileData != null) {
            LogUtil.d("uploadVideo fileData=" + fileData);
            LogUtil.d("uploadVideo fileDataLength=" + fileData.length);
        }
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        ActivitySDK.getInstance().cosAPI().uploadVideo(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.generateCosUploadBean(payload, fileData, fileDataLength), new ICosUploadVideoParamCallback() {
                    @Override
                    public void onSuccess(String fileId, String imgUrl, String videoUrl, String jsonInfo) {
                        LogUtil.d("uploadVideo uuid=" + fileId + ", imgUrl=" + imgUrl + ", videoUrl=" + videoUrl
                                + ", jsonInfo=" + jsonInfo);
                        if (null != callback) {
                            // As in chooseVideoUpload, videoUrl is passed before imgUrl, the
                            // reverse of the onSuccess parameter order.
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateVideoUrlInfoJson(fileId, videoUrl, imgUrl, jsonInfo)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        // The failure log omits the file id, but the fail JSON built below still
                        // carries it.
                        LogUtil.d("uploadVideo onFail code=" + errorCode + ", msg=" + errorMsg);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });
        return 0;
    }

    /**
     * Signed video upload. The SDK's ICosUploadVideoCallback supplies no info JSON, so
     * generateVideoUrlJson builds a result with only the file id and the two URLs, again passing
     * the video URL first.
     */
    public int uploadSignatureVideo(final String payload, final byte[] fileData, final int fileDataLength,
                                    final OnActivitySDKCallback.OnCosDataCallback callback) {
        // The payload carries the signature, so it is not logged
        LogUtil.d("uploadSignatureVideo fileDataLength=" + fileDataLength);
        if (fileData != null) {
            LogUtil.d("uploadSignatureVideo fileData=" + fileData);
            LogUtil.d("uploadSignatureVideo fileDataLength=" + fileData.length);
        }
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        ActivitySDK.getInstance().cosAPI().uploadSignatureVideo(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.parseSignatureFromPayload(payload),
                PayloadTool.generateCosUploadSignatureBean(payload, fileData, fileDataLength), new ICosUploadVideoCallback() {
                    @Override
                    public void onSuccess(String fileId, String imgUrl, String videoUrl) {
                        LogUtil.d("uploadSignatureVideo imgUrl=" + imgUrl + ", videoUrl=" + videoUrl);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateVideoUrlJson(fileId, videoUrl, imgUrl)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("uploadSignatureVideo onFail code=" + errorCode + ", msg=" + errorMsg);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });
        return 0;
    }

    /**
     * Mirrors downloadImage for videos. Success forwards the file id and local path, and failure
     * forwards the file id with the SDK's code and message.
     */
    public int downloadVideo(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        LogUtil.d("downloadVideo payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        ActivitySDK.getInstance().cosAPI().downloadVideo(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.generateCosDownloadBean(payload), new ICosDownloadCallback() {
                    @Override
                    public void onSuccess(String fileId, String filePath, byte[] fileData) {
                        LogUtil.d("downloadVideo onSuccess path=" + filePath + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFilePathJson(fileId, filePath)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("downloadVideo onFail code=" + errorCode + ", msg=" + errorMsg + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });
        return 0;
    }

    /**
     * Signed image download. The security token and the signature are each parsed from the payload
     * and passed to the SDK ahead of the download bean. Because this method returns void, an empty
     * payload gives the caller no sign at all: it returns with no callback, so a caller waiting
     * for a response by id never receives one.
     */
    public void downloadSignatureImage(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        // The payload carries the signature and security token, so it is not logged
        LogUtil.d("downloadSignatureImage");
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        // Argument order for the SDK is token, then signature, then bean. The same order is used
        // by the video and file variants below.
        ActivitySDK.getInstance().cosAPI().downloadSignatureImage(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.parseSecurityTokenFromPayload(payload), PayloadTool.parseSignatureFromPayload(payload),
                PayloadTool.generateCosDownloadBean(payload), new ICosDownloadCallback() {
                    @Override
                    public void onSuccess(String fileId, String filePath, byte[] fileData) {
                        LogUtil.d("downloadSignatureImage onSuccess path=" + filePath + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFilePathJson(fileId, filePath)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("downloadSignatureImage onFail code=" + errorCode + ", msg=" + errorMsg + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });
    }

    /**
     * Signed video download with the same arguments and result shape as downloadSignatureImage. An
     * empty payload likewise returns silently without a callback.
     */
    public void downloadSignatureVideo(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        // The payload carries the signature and security token, so it is not logged
        LogUtil.d("downloadSignatureVideo");
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        ActivitySDK.getInstance().cosAPI().downloadSignatureVideo(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.parseSecurityTokenFromPayload(payload), PayloadTool.parseSignatureFromPayload(payload),
                PayloadTool.generateCosDownloadBean(payload), new ICosDownloadCallback() {
                    @Override
                    public void onSuccess(String fileId, String filePath, byte[] fileData) {
                        LogUtil.d("downloadSignatureVideo onSuccess path=" + filePath + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFilePathJson(fileId, filePath)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("downloadSignatureVideo onFail code=" + errorCode + ", msg=" + errorMsg + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });
    }

    /**
     * Signed file download, shaped like downloadSignatureImage. An empty payload again returns
     * without calling the callback.
     */
    public void downloadSignatureFile(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        // The payload carries the signature and security token, so it is not logged
        LogUtil.d("downloadSignatureFile");
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        ActivitySDK.getInstance().cosAPI().downloadSignatureFile(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.parseSecurityTokenFromPayload(payload), PayloadTool.parseSignatureFromPayload(payload),
                PayloadTool.generateCosDownloadBean(payload), new ICosDownloadCallback() {
                    @Override
                    public void onSuccess(String fileId, String filePath, byte[] fileData) {
                        LogUtil.d("downloadSignatureFile onSuccess path=" + filePath + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFilePathJson(fileId, filePath)));
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("downloadSignatureFile onFail code=" + errorCode + ", msg=" + errorMsg + ", uuid=" + fileId);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg));
                        }
                    }
                });
    }

    /**
     * Asks the SDK for the MD5 and length of a file's content, encrypted or not according to the
     * payload's flag, for the payload's business type. There is no empty-payload check, so a null
     * or empty payload reaches each PayloadTool parser as it is.
     */
    public void getContentWithFilePath(final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        LogUtil.d("getContentWithFilePath payload=" + payload);
        ActivitySDK.getInstance().cosAPI().getContentWithFilePath(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.parseFilePathFromPayload(payload), PayloadTool.parseBusinessTypeFromPayload(payload),
                PayloadTool.parseNeedEncryptFromPayload(payload), new ICosGetEncryptContentWithFilePathCallback() {
                    @Override
                    public void onSuccess(String encryptContentMD5, long encryptContentLength, String encryptStreamPath) {
                        LogUtil.d("getContentWithFilePath onSuccess contentMD5=" + encryptContentMD5
                                + ", contentLength=" + encryptContentLength + ", filePath=" + encryptStreamPath);
                        if (null != callback) {
                            // Success uses the four-argument result form with CODE_SUCCESS and an
                            // empty message, unlike the upload and download successes, which use
                            // the two-argument form. The encrypted stream's path is passed on for
                            // the caller to read.
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateMd5AndLengthJson(encryptContentMD5, encryptContentLength, encryptStreamPath), PayloadTool.CODE_SUCCESS, ""));
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtil.d("getContentWithFilePath onFail code=" + errorCode + ", msg=" + errorMsg);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(null), errorCode, errorMsg));
                        }
                    }
                });
    }

    /**
     * Same as getContentWithFilePath but for bytes in memory. The business type and the encrypt
     * flag come as arguments rather than from the payload, so here the payload supplies only the
     * response id. The method also has no empty-payload check.
     */
    public void getContentWithData(final byte[] fileByte, final String businessType, final boolean needEncrypt,
                                   final String payload, final OnActivitySDKCallback.OnCosDataCallback callback) {
        LogUtil.d("getContentWithData payload=" + payload);
        ActivitySDK.getInstance().cosAPI().getContentWithData(UnityPlayer.currentActivity.getApplicationContext(), fileByte,
                businessType, needEncrypt, new ICosGetEncryptContentWithDataCallback() {
                    @Override
                    public void onSuccess(String encryptContentMD5, long encryptContentLength, byte[] encryptStreamArr) {
                        LogUtil.d("getContentWithData onSuccess contentMD5=" + encryptContentMD5
                                + ", contentLength=" + encryptContentLength + ", data=" + encryptStreamArr);
                        if (null != callback) {
                            // The encrypted bytes are not forwarded; only the MD5 and length are,
                            // with an empty string in the path slot. For example, an SDK answer of
                            // MD5 m and length 2048 becomes an MD5-and-length JSON holding m, 2048
                            // and an empty path, tagged with the payload's id and CODE_SUCCESS.
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateMd5AndLengthJson(encryptContentMD5, encryptContentLength, ""), PayloadTool.CODE_SUCCESS, ""));
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtil.d("getContentWithData onFail code=" + errorCode + ", msg=" + errorMsg);
                        if (null != callback) {
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(null), errorCode, errorMsg));
                        }
                    }
                });
    }


    /**
     * Same request as downloadImage, but the callback is an OnCosByteCallback that receives the
     * downloaded bytes beside the result payload. Its log lines use the downloadImage prefix, so
     * the two methods look identical in the log.
     */
    public int downloadImageByte(final String payload, final OnActivitySDKCallback.OnCosByteCallback callback) {
        LogUtil.d("downloadImage payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -2;
        }

        ActivitySDK.getInstance().cosAPI().downloadImage(UnityPlayer.currentActivity.getApplicationContext(),
                PayloadTool.generateCosDownloadBean(payload), new ICosDownloadCallback() {
                    @Override
                    public void onSuccess(String fileId, String filePath, byte[] fileData) {
                        LogUtil.d("downloadImage onSuccess path=" + filePath + ", uuid=" + fileId);
                        if (null != callback) {
                            // The bytes are handed on exactly as the SDK supplied them, alongside
                            // the same path JSON that downloadImage produces.
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFilePathJson(fileId, filePath)), fileData);
                        }
                    }

                    @Override
                    public void onFail(String fileId, int errorCode, String errorMsg) {
                        LogUtil.d("downloadImage onFail code=" + errorCode + ", msg=" + errorMsg + ", uuid=" + fileId);
                        if (null != callback) {
                            // Failure passes null as the bytes, so the byte callback must treat
                            // null as no data, while the payload carries the code and message.
                            callback.onCosData(PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload),
                                    PayloadTool.generateFailJson(fileId), errorCode, errorMsg), null);
                        }
                    }
                });
        return 0;
    }
}
