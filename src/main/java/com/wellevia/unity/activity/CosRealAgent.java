/*
 * Bridges the Unity side of the game to the activity SDK's cloud-storage API: each public method
 * takes a payload string and, for uploads, raw bytes, then forwards the request to the cosAPI() of
 * ActivitySDK. Payloads are turned into SDK request objects or single fields by CosTool, and each
 * SDK callback is wrapped by an anonymous adapter. The adapter logs the result and relays it to
 * the matching OnActivitySDKCallback listener, converting byte arrays and string arrays on the
 * way. The three choose methods are posted to the main thread through one shared Handler. Every
 * other method calls the SDK at once on the caller's thread.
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
import com.wellevia.unity.activity.tool.CosTool;
import com.wellevia.unity.activity.tool.LogUtil;
import com.wellevia.unity.activity.utils.Base64Util;
import com.wellevia.unity.activity.utils.GsonUtil;

import java.util.Arrays;

/**
 * Process-wide singleton reached through getInstance; it keeps no per-request state, so calls for
 * different requests can overlap and are told apart only by the taskId the SDK reports back.
 */
public class CosRealAgent {


    /**
     * Holder idiom: INSTANCE is created when Holder is first loaded, which happens on the first
     * getInstance call, and the JVM's class-initialisation lock makes that creation happen once
     * even if several threads call at the same time.
     */
    private static class Holder {
        public static final CosRealAgent INSTANCE = new CosRealAgent();
    }

    /**
     * Always returns the same instance; callers need no setup call before using any method.
     */
    public static CosRealAgent getInstance() {
        return CosRealAgent.Holder.INSTANCE;
    }

    /**
     * Bound to the main looper, so any Runnable posted here runs on the main thread regardless of
     * which thread posted it; only the choose methods use it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Private so the Holder field stays the only instance.
     */
    private CosRealAgent() {
    }

    /**
     * Starts an image pick-and-upload on the main thread and returns 0 at once, before the SDK has
     * been called. A result therefore always arrives later, through callback, and never through
     * the return value. A null callback is allowed: the outcome is then only logged.
     */
    public int chooseImageUpload(final OnActivitySDKCallback.ICosSelectImgUploadParamCallback callback) {
        LogUtil.d("chooseImageUpload payload=");
        // The SDK call is deferred to the main thread, so this method can be invoked from any
        // thread without touching the activity directly.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // UnityPlayer.currentActivity is read when the Runnable runs, not when this method
                // is called, and the activity itself is passed here, whereas the upload and
                // download methods pass its application context.
                ActivitySDK.getInstance().cosAPI().chooseImageUpload(UnityPlayer.currentActivity, new ICosSelectImgUploadParamCallback() {
                    @Override
                    public void onSuccess(String[] imgUrlList, String[] jsonList) {
                        // Arrays.toString logs the element values of both arrays, e.g. "[a, b]"
                        // for two URLs, and prints "null" for a null array instead of throwing.
                        LogUtil.d("chooseImageUpload onSuccess urls=" + Arrays.toString(imgUrlList));
                        LogUtil.d("chooseImageUpload onSuccess jsonInfo=" + Arrays.toString(jsonList));

                        if (callback != null) {
                            // The listener receives both arrays as single strings produced by
                            // GsonUtil.getJsonString, not as String arrays; the two lists are
                            // passed in the same order the SDK delivered them.
                            callback.onSuccess(GsonUtil.getJsonString(imgUrlList), GsonUtil.getJsonString(jsonList));
                        }
                    }

                    @Override
                    public void onFail(int code, String errMsg) {
                        LogUtil.d("chooseImageUpload onFail code=" + code + ", msg=" + errMsg);
                        if (callback != null) {
                            callback.onFail(code, errMsg);
                        }
                    }
                });
            }
        });


        // 0 only means the request was queued on the Handler; a failure inside the SDK is reported
        // through onFail and never changes this value.
        return 0;
    }

    /**
     * Same flow as chooseImageUpload: posted to the main thread, returns 0 at once, and the SDK's
     * single taskId, URL and JSON info are relayed unchanged to the listener.
     */
    public int chooseAvatarUpload(final OnActivitySDKCallback.ICosUploadParamCallback callback) {
        LogUtil.d("chooseAvatarUpload payload=");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivitySDK.getInstance().cosAPI().chooseAvatarUpload(UnityPlayer.currentActivity, new ICosUploadParamCallback() {
                    @Override
                    public void onSuccess(String taskId, String imageUrl, String jsonInfo) {
                        LogUtil.d("uploadImage chooseAvatarUpload url=" + imageUrl + ", uuid=" + taskId + ", json=" + jsonInfo);
                        if (callback != null) {
                            callback.onSuccess(taskId, imageUrl, jsonInfo);
                        }
                    }

                    // The failing request's taskId is passed through, so a listener can match this
                    // failure to the request it started.
                    @Override
                    public void onFail(String taskId, int code, String errMsg) {
                        LogUtil.d("chooseAvatarUpload onFail code=" + code + ", msg=" + errMsg);
                        if (callback != null) {
                            callback.onFail(taskId, code, errMsg);
                        }
                    }
                });
            }
        });

        return 0;
    }

    /**
     * Same posted flow as the other choose methods; success carries a cover image URL and a video
     * URL alongside the taskId and JSON info, relayed unchanged.
     */
    public int chooseVideoUpload(final OnActivitySDKCallback.ICosUploadVideoParamCallback callback) {
        LogUtil.d("chooseVideoUpload payload=");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivitySDK.getInstance().cosAPI().chooseVideoUpload(UnityPlayer.currentActivity, new ICosUploadVideoParamCallback() {
                    @Override
                    public void onSuccess(String taskId, String imageUrl, String videoUrl, String jsonInfo) {
                        LogUtil.d("chooseVideoUpload uuid=" + taskId);
                        LogUtil.d("chooseVideoUpload imgUrl=" + imageUrl + ", videoUrl=" + videoUrl + ", jsonInfo=" + jsonInfo);
                        if (callback != null) {
                            callback.onSuccess(taskId, imageUrl, videoUrl, jsonInfo);
                        }
                    }

                    @Override
                    public void onFail(String taskId, int code, String errMsg) {
                        LogUtil.d("chooseVideoUpload onFail code=" + code + ", msg=" + errMsg);
                        if (callback != null) {
                            callback.onFail(taskId, code, errMsg);
                        }
                    }
                });
            }
        });

        return 0;
    }

    /**
     * Runs on the caller's thread with no Handler post, unlike the choose methods, and ignores any
     * outcome of the SDK call.
     */
    public int clearCache() {
        LogUtil.d("clearCache");

        ActivitySDK.getInstance().cosAPI().clearCache();

        // Fixed 0: the SDK call gives no result back here, so this value says nothing about
        // whether the cache was cleared.
        return 0;
    }

    /**
     * Uploads caller-supplied bytes as an image. Returns 0 when the request was handed to the SDK
     * and -2 when payload is null or empty; on -2 the SDK is not called and callback is never
     * invoked.
     */
    public int uploadImage(String payload, byte[] fileData, int dataLen, final OnActivitySDKCallback.ICosUploadParamCallback callback) {
        LogUtil.d("uploadImage payload=" + payload + ", fileDataLength=" + dataLen);
        // The null check only protects the two log lines; fileData may still be null when it
        // reaches CosTool below.
        if (fileData != null) {
            // Concatenating an array prints its type and identity hash, not its bytes, so this
            // line cannot leak file contents into the log.
            LogUtil.d("uploadImage fileData=" + fileData);
            LogUtil.d("uploadImage fileDataLength=" + fileData.length);
        }

        // TextUtils.isEmpty is true for both null and "", so payload null and payload "" both skip
        // to return -2.
        if (!TextUtils.isEmpty(payload)) {
            // The SDK gets the application context and a request bean that CosTool builds from
            // payload, fileData and dataLen together; dataLen travels separately from
            // fileData.length and is not checked against it here.
            ActivitySDK.getInstance().cosAPI().uploadImage(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.generateCosUploadBean(payload, fileData, dataLen), new ICosUploadParamCallback() {
                        @Override
                        public void onSuccess(String taskId, String imageUrl, String jsonInfo) {
                            LogUtil.d("uploadImage url=" + imageUrl + ", uuid=" + taskId + ", json=" + jsonInfo);
                            if (callback != null) {
                                callback.onSuccess(taskId, imageUrl, jsonInfo);
                            }
                        }

                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("uploadImage onFail code=" + code + ", msg=" + errMsg + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
            // Reached right after the SDK call returns, so 0 means dispatched, not uploaded; the
            // outcome comes only through the adapter.
            return 0;
        }
        // -2 is the one synchronous error code in this class, used for an empty payload by every
        // method that returns int, except the three choose methods and clearCache.
        return -2;
    }

    /**
     * Signed variant of an image upload: the signature is read out of the same payload, and
     * success reports only taskId and url, unlike uploadImage which also reports JSON info.
     */
    public int uploadSignatureImage(String payload, byte[] fileData, int dataLen, final OnActivitySDKCallback.ICosUploadCallback callback) {
        LogUtil.d("uploadSignatureImage payload=" + payload + ", fileDataLength=" + dataLen);
        if (fileData != null) {
            LogUtil.d("uploadSignatureImage fileData=" + fileData);
            LogUtil.d("uploadSignatureImage fileDataLength=" + fileData.length);
        }

        if (!TextUtils.isEmpty(payload)) {
            // payload is parsed twice, once for the signature and once for the upload bean, so
            // both values must be present in the same payload string.
            ActivitySDK.getInstance().cosAPI().uploadSignatureImage(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.parseSignatureFromPayload(payload),
                    CosTool.generateCosUploadSignatureBean(payload, fileData, dataLen), new ICosUploadCallback() {
                        @Override
                        public void onSuccess(String taskId, String url) {
                            LogUtil.d("uploadSignatureImage onSuccess url=" + url + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onSuccess(taskId, url);
                            }
                        }

                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("uploadSignatureImage onFail code=" + code + ", msg=" + errMsg + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
            return 0;
        }
        return -2;
    }

    /**
     * Downloads an image described by payload; returns 0 when dispatched and -2 for a null or
     * empty payload, with the same callback rules as the uploads.
     */
    public int downloadImage(String payload, final OnActivitySDKCallback.ICosDownloadCallback callback) {
        LogUtil.d("downloadImage payload=" + payload);
        if (!TextUtils.isEmpty(payload)) {
            ActivitySDK.getInstance().cosAPI().downloadImage(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.generateCosDownloadBean(payload), new ICosDownloadCallback() {
                        @Override
                        public void onSuccess(String taskId, String filePath, byte[] fileData) {
                            LogUtil.d("downloadImage onSuccess path=" + filePath + ", uuid=" + taskId);
                            if (callback != null) {
                                // The bytes go through Base64Util.encode before reaching the
                                // listener, so the listener receives the encoded form instead of a
                                // raw byte array; the path is passed on unchanged.
                                callback.onSuccess(taskId, filePath, Base64Util.encode(fileData));
                            }
                        }

                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("downloadImage onFail code=" + code + ", msg=" + errMsg + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
            return 0;
        }
        return -2;
    }

    /**
     * Same contract as uploadImage, but success reports only taskId and url.
     */
    public int uploadFile(String payload, byte[] fileData, int dataLen, final OnActivitySDKCallback.ICosUploadCallback callback) {
        // These log lines and the null guard below mirror uploadImage exactly; only the SDK method
        // and the callback type differ.
        LogUtil.d("uploadFile payload=" + payload + ", fileDataLength=" + dataLen);
        if (fileData != null) {
            LogUtil.d("uploadFile fileData=" + fileData);
            LogUtil.d("uploadFile fileDataLength=" + fileData.length);
        }

        if (!TextUtils.isEmpty(payload)) {
            // Built with the same generateCosUploadBean call as uploadImage and uploadVideo, so
            // one payload format serves all three unsigned uploads.
            ActivitySDK.getInstance().cosAPI().uploadFile(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.generateCosUploadBean(payload, fileData, dataLen), new ICosUploadCallback() {
                        @Override
                        public void onSuccess(String taskId, String url) {
                            LogUtil.d("uploadFile onSuccess url=" + url + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onSuccess(taskId, url);
                            }
                        }

                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("uploadFile onFail code=" + code + ", msg=" + errMsg + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
            return 0;
        }
        return -2;
    }

    /**
     * Signed file upload with the same structure as uploadSignatureImage: signature and upload
     * bean both come from payload, success reports taskId and url, and an empty payload returns
     * -2.
     */
    public int uploadSignatureFile(String payload, byte[] fileData, int dataLen, final OnActivitySDKCallback.ICosUploadCallback callback) {
        LogUtil.d("uploadSignatureFile payload=" + payload + ", fileDataLength=" + dataLen);
        if (fileData != null) {
            LogUtil.d("uploadSignatureFile fileData=" + fileData);
            LogUtil.d("uploadSignatureFile fileDataLength=" + fileData.length);
        }

        if (!TextUtils.isEmpty(payload)) {
            ActivitySDK.getInstance().cosAPI().uploadSignatureFile(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.parseSignatureFromPayload(payload),
                    CosTool.generateCosUploadSignatureBean(payload, fileData, dataLen), new ICosUploadCallback() {
                        @Override
                        public void onSuccess(String taskId, String url) {
                            LogUtil.d("uploadSignatureFile onSuccess url=" + url + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onSuccess(taskId, url);
                            }
                        }

                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("uploadSignatureFile onFail code=" + code + ", msg=" + errMsg + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
            return 0;
        }
        return -2;
    }

    /**
     * File counterpart of downloadImage: same bean builder, same Base64Util conversion of the
     * bytes, and 0 or -2 as the return value.
     */
    public int downloadFile(String payload, final OnActivitySDKCallback.ICosDownloadCallback callback) {
        LogUtil.d("downloadFile payload=" + payload);
        if (!TextUtils.isEmpty(payload)) {
            ActivitySDK.getInstance().cosAPI().downloadFile(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.generateCosDownloadBean(payload), new ICosDownloadCallback() {
                        @Override
                        public void onSuccess(String taskId, String filePath, byte[] fileData) {
                            LogUtil.d("downloadFile onSuccess path=" + filePath + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onSuccess(taskId, filePath, Base64Util.encode(fileData));
                            }
                        }

                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("downloadFile onFail code=" + code + ", msg=" + errMsg + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
            return 0;
        }
        return -2;
    }

    /**
     * Uploads raw bytes as a video with the unsigned bean; success carries a cover image URL, a
     * video URL and JSON info, relayed in that order to the listener.
     */
    public int uploadVideo(String payload, byte[] fileData, int dataLen, final OnActivitySDKCallback.ICosUploadVideoParamCallback callback) {
        LogUtil.d("uploadVideo payload=" + payload + ", fileDataLength=" + dataLen);
        if (fileData != null) {
            LogUtil.d("uploadVideo fileData=" + fileData);
            LogUtil.d("uploadVideo fileDataLength=" + fileData.length);
        }

        if (!TextUtils.isEmpty(payload)) {
            // Uses the same bean builder as the image and file uploads; the SDK method chosen here
            // is what makes it a video upload.
            ActivitySDK.getInstance().cosAPI().uploadVideo(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.generateCosUploadBean(payload, fileData, dataLen), new ICosUploadVideoParamCallback() {
                        @Override
                        public void onSuccess(String taskId, String coverImgUrl, String videoUrl, String videoJsonInfo) {
                            LogUtil.d("uploadVideo uuid=" + taskId + ", imgUrl=" + coverImgUrl + ", videoUrl=" + videoUrl + ", jsonInfo=" + videoJsonInfo);
                            if (callback != null) {
                                callback.onSuccess(taskId, coverImgUrl, videoUrl, videoJsonInfo);
                            }
                        }

                        // Unlike the image and file adapters, this log line omits the taskId,
                        // although the taskId is still passed on to the listener.
                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("uploadVideo onFail code=" + code + ", msg=" + errMsg);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
            return 0;
        }

        return -2;
    }

    /**
     * Signed video upload; its callback type carries only taskId, cover URL and video URL, so
     * unlike uploadVideo no JSON info reaches the listener.
     */
    public int uploadSignatureVideo(String payload, byte[] fileData, int dataLen, final OnActivitySDKCallback.ICosUploadVideoCallback callback) {
        LogUtil.d("uploadSignatureVideo payload=" + payload + ", fileDataLength=" + dataLen);
        if (fileData != null) {
            LogUtil.d("uploadSignatureVideo fileData=" + fileData);
            LogUtil.d("uploadSignatureVideo fileDataLength=" + fileData.length);
        }

        if (!TextUtils.isEmpty(payload)) {
            // The signature and the signed upload bean are both derived from the one payload, as
            // in the other signed uploads.
            ActivitySDK.getInstance().cosAPI().uploadSignatureVideo(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.parseSignatureFromPayload(payload),
                    CosTool.generateCosUploadSignatureBean(payload, fileData, dataLen), new ICosUploadVideoCallback() {
                        @Override
                        public void onSuccess(String taskId, String coverImgUrl, String videoUrl) {
                            LogUtil.d("uploadSignatureVideo imgUrl=" + coverImgUrl + ", videoUrl=" + videoUrl);
                            if (callback != null) {
                                callback.onSuccess(taskId, coverImgUrl, videoUrl);
                            }
                        }

                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("uploadSignatureVideo onFail code=" + code + ", msg=" + errMsg);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
            return 0;
        }

        return -2;
    }

    /**
     * Video counterpart of downloadImage: returns 0 when dispatched, -2 for an empty payload, and
     * relays the bytes through Base64Util.encode.
     */
    public int downloadVideo(String payload, final OnActivitySDKCallback.ICosDownloadCallback callback) {
        LogUtil.d("downloadVideo payload=" + payload);
        if (!TextUtils.isEmpty(payload)) {
            ActivitySDK.getInstance().cosAPI().downloadVideo(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.generateCosDownloadBean(payload), new ICosDownloadCallback() {
                        @Override
                        public void onSuccess(String taskId, String filePath, byte[] fileData) {
                            LogUtil.d("downloadVideo onSuccess path=" + filePath + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onSuccess(taskId, filePath, Base64Util.encode(fileData));
                            }
                        }

                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("downloadVideo onFail code=" + code + ", msg=" + errMsg + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
            return 0;
        }
        return -2;
    }

    /**
     * Signed image download; unlike the unsigned downloads it returns void. With a null or empty
     * payload nothing happens at all: no SDK call, no callback, and no error value for the caller.
     */
    public void downloadSignatureImage(String payload, final OnActivitySDKCallback.ICosDownloadCallback callback) {
        LogUtil.d("downloadSignatureImage payload=" + payload);
        // This is the only guard, so a caller that passes "" waits for a callback that never
        // comes; check payload before calling if a result is needed.
        if (!TextUtils.isEmpty(payload)) {
            // Three separate values come from one payload, in this order: a security token, a
            // signature and the download bean; all three parsers read the same string.
            ActivitySDK.getInstance().cosAPI().downloadSignatureImage(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.parseSecurityTokenFromPayload(payload),
                    CosTool.parseSignatureFromPayload(payload),
                    CosTool.generateCosDownloadBean(payload),
                    new ICosDownloadCallback() {
                        @Override
                        public void onSuccess(String taskId, String filePath, byte[] fileData) {
                            LogUtil.d("downloadSignatureImage onSuccess path=" + filePath + ", uuid=" + taskId);
                            if (callback != null) {
                                // As in the unsigned downloads, the listener receives the bytes
                                // through Base64Util.encode, not as the raw array.
                                callback.onSuccess(taskId, filePath, Base64Util.encode(fileData));
                            }
                        }

                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("downloadSignatureImage onFail code=" + code + ", msg=" + errMsg + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
        }
    }

    /**
     * Video form of downloadSignatureImage with the same token, signature and bean parsing, the
     * same void return, and the same silent no-op for an empty payload.
     */
    public void downloadSignatureVideo(String payload, final OnActivitySDKCallback.ICosDownloadCallback callback) {
        LogUtil.d("downloadSignatureVideo payload=" + payload);
        if (!TextUtils.isEmpty(payload)) {
            ActivitySDK.getInstance().cosAPI().downloadSignatureVideo(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.parseSecurityTokenFromPayload(payload),
                    CosTool.parseSignatureFromPayload(payload),
                    CosTool.generateCosDownloadBean(payload),
                    new ICosDownloadCallback() {
                        @Override
                        public void onSuccess(String taskId, String filePath, byte[] fileData) {
                            LogUtil.d("downloadSignatureVideo onSuccess path=" + filePath + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onSuccess(taskId, filePath, Base64Util.encode(fileData));
                            }
                        }

                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("downloadSignatureVideo onFail code=" + code + ", msg=" + errMsg + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
        }
    }

    /**
     * File form of downloadSignatureImage; an empty payload again produces neither an SDK call nor
     * a callback.
     */
    public void downloadSignatureFile(String payload, final OnActivitySDKCallback.ICosDownloadCallback callback) {
        LogUtil.d("downloadSignatureFile payload=" + payload);
        if (!TextUtils.isEmpty(payload)) {
            ActivitySDK.getInstance().cosAPI().downloadSignatureFile(UnityPlayer.currentActivity.getApplicationContext(),
                    CosTool.parseSecurityTokenFromPayload(payload),
                    CosTool.parseSignatureFromPayload(payload),
                    CosTool.generateCosDownloadBean(payload),
                    new ICosDownloadCallback() {
                        @Override
                        public void onSuccess(String taskId, String filePath, byte[] fileData) {
                            LogUtil.d("downloadSignatureFile onSuccess path=" + filePath + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onSuccess(taskId, filePath, Base64Util.encode(fileData));
                            }
                        }

                        @Override
                        public void onFail(String taskId, int code, String errMsg) {
                            LogUtil.d("downloadSignatureFile onFail code=" + code + ", msg=" + errMsg + ", uuid=" + taskId);
                            if (callback != null) {
                                callback.onFail(taskId, code, errMsg);
                            }
                        }
                    });
        }
    }

    /**
     * Asks the SDK for a content digest and length of a file on disk. There is no empty-payload
     * check, so the payload goes straight to the CosTool parsers whatever its value, and the
     * method returns void.
     */
    public void getContentWithFilePath(String payload, final OnActivitySDKCallback.ICosGetEncryptContentWithFilePathCallback callback) {
        LogUtil.d("getContentWithFilePath payload=" + payload);
        // File path, business type and encryption flag are each parsed from the same payload, so
        // one malformed payload affects all three arguments.
        ActivitySDK.getInstance().cosAPI().getContentWithFilePath(UnityPlayer.currentActivity.getApplicationContext(),
                CosTool.parseFilePathFromPayload(payload),
                CosTool.parseBusinessTypeFromPayload(payload),
                CosTool.parseNeedEncryptFromPayload(payload),
                new ICosGetEncryptContentWithFilePathCallback() {
                    @Override
                    public void onSuccess(String contentMD5, long contentLength, String filePath) {
                        LogUtil.d("getContentWithFilePath onSuccess contentMD5=" + contentMD5 + ", contentLength=" + contentLength + ", filePath=" + filePath);
                        if (callback != null) {
                            callback.onSuccess(contentMD5, contentLength, filePath);
                        }
                    }

                    @Override
                    public void onFail(int code, String errMsg) {
                        LogUtil.d("getContentWithFilePath onFail code=" + code + ", msg=" + errMsg);
                        if (callback != null) {
                            callback.onFail(code, errMsg);
                        }
                    }
                });
    }

    /**
     * Same request as getContentWithFilePath, but the content comes from fileData instead of a
     * path, so only business type and the encryption flag are read from payload.
     */
    public void getContentWithData(String payload, byte[] fileData, final OnActivitySDKCallback.ICosGetEncryptContentWithDataCallback callback) {
        LogUtil.d("getContentWithData payload=" + payload);
        // fileData is handed over as is, with no length argument and no null check in this method.
        ActivitySDK.getInstance().cosAPI().getContentWithData(UnityPlayer.currentActivity.getApplicationContext(),
                fileData,
                CosTool.parseBusinessTypeFromPayload(payload),
                CosTool.parseNeedEncryptFromPayload(payload),
                new ICosGetEncryptContentWithDataCallback() {
                    @Override
                    public void onSuccess(String contentMD5, long contentLength, byte[] content) {
                        // content is concatenated into the log, which prints the array's identity
                        // rather than its bytes.
                        LogUtil.d("getContentWithData onSuccess contentMD5=" + contentMD5 + ", contentLength=" + contentLength + ", data=" + content);
                        if (callback != null) {
                            // The returned bytes go through Base64Util.encode before the listener
                            // sees them, while the MD5 and the length pass through unchanged.
                            callback.onSuccess(contentMD5, contentLength, Base64Util.encode(content));
                        }
                    }

                    @Override
                    public void onFail(int code, String errMsg) {
                        LogUtil.d("getContentWithData onFail code=" + code + ", msg=" + errMsg);
                        if (callback != null) {
                            callback.onFail(code, errMsg);
                        }
                    }
                });
    }


}
