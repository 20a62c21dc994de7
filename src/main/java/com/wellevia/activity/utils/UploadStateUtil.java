/*
 * Tracks one page-started batch upload through the static uploadingIdentifier and answers the page
 * over its JsCallback. uploadFiles classifies each file with createFileInfo and sends it to
 * UploadAndDownloadManager by type. Each outcome goes into a list slot under one lock. The last
 * outcome to arrive calls finishUpload, which clears the identifier if it is still current and
 * replies with either the first failure, through callbackError, or the full list. isUploading and
 * getUploadingIdentifier read that same field in between.
 */
package com.wellevia.activity.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.wellevia.activity.bean.open.CosUploadBean;
import com.wellevia.activity.cos.UploadAndDownloadManager;
import com.wellevia.activity.cos.callback.ICosUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadParamCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideoParamCallback;
import com.wellevia.activity.models.UploadFileInfo;
import com.wellevia.activity.moment.jsaction.bean.JsActionResult;
import com.wellevia.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * State of the page's native-file upload to the cloud, and its error replies.
 */
public final class UploadStateUtil {

    /** Identifier of the upload that is running, or null. */
    private static String uploadingIdentifier;

    private UploadStateUtil() {
    }

    /** Replies {"code":code,"message":msg} when there is a callback. */
    public static void callbackError(int code, String msg, JsCallback jsCallback) {
        // Without a callback nothing is built or sent, so callers may pass null when the page
        // wants no reply.
        if (jsCallback == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", msg);
        } catch (JSONException e) {
            Logger.e("callbackError " + e.getMessage());
        }
        jsCallback.onCallBack(jsonObject.toString());
    }

    /** True when the path names an existing file. */
    public static boolean isValidFilePath(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).isFile();
    }

    public static boolean isUploading() {
        return uploadingIdentifier != null;
    }

    public static String getUploadingIdentifier() {
        return uploadingIdentifier;
    }

    /**
     * The file as the page sees it: {"filePath","fileName","fileSize","mimeType","fileType"}, fileType
     * 1 image, 2 video, 3 other.
     */
    public static Map<String, Object> createFileInfo(String path) {
        File file = new File(path);
        // The MIME type is guessed from the file name's extension alone, never from the content;
        // an unknown extension gives null.
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        Map<String, Object> info = new HashMap<>();
        info.put("filePath", path);
        info.put("fileName", file.getName());
        info.put("fileSize", file.length());
        info.put("mimeType", mimeType);
        // Examples: photo.jpg guesses image/jpeg and gives 1; a name with no extension guesses
        // null and gives 3, as does any type other than image or video.
        info.put("fileType", mimeType == null ? 3 : mimeType.startsWith("image/") ? 1 : mimeType.startsWith("video/") ? 2 : 3);
        return info;
    }

    /**
     * Uploads the page's native files (each a path, or {"filePath":..}) to cloud storage under the
     * rule "image", "video" or "file" by their type, under a new identifier that isUploading tells
     * until all are done. The page then hears {"code":0,..,"result":{"identifier","files":[{"filePath",
     * "url","coverUrl"}]}}, or the first failure's code and message.
     */
    public static void uploadFiles(Activity activity, UploadFileInfo uploadFileInfo, final JsCallback jsCallback) {
        // A newer call overwrites the identifier, so isUploading then reports the newer batch, and
        // the older batch's finishUpload will not clear it.
        final String identifier = String.valueOf(System.currentTimeMillis());
        uploadingIdentifier = identifier;
        final int count = uploadFileInfo.files.size();
        // Each file keeps the page's order, whichever upload ends first.
        final List<Map<String, Object>> uploaded = new ArrayList<>(Collections.<Map<String, Object>>nCopies(count, null));
        // A one-element array is used because the anonymous callbacks can't change a captured
        // local; it counts outcomes, successes and failures alike.
        final int[] ended = {0};
        for (int i = 0; i < count; i++) {
            final int index = i;
            final Object entry = uploadFileInfo.files.get(i);
            // A Map entry gives its filePath value and any other entry gives its own string form,
            // so both shapes the page sends end up as a path.
            final String path = String.valueOf(entry instanceof Map ? ((Map<?, ?>) entry).get("filePath") : entry);
            final int fileType = (Integer) createFileInfo(path).get("fileType");
            // Each file gets its own random uuid and an empty upload url. The business type
            // follows fileType: 1 uses the image rule, 2 the video rule, and anything else "file".
            CosUploadBean bean = new CosUploadBean.Builder().setUuid(UUID.randomUUID().toString()).setUploadUrl("")
                    .setBusinessType(fileType == 1 ? UploadAndDownloadManager.RULE_IMAGE
                            : fileType == 2 ? UploadAndDownloadManager.RULE_VIDEO : "file").setFilePath(path).build();
            final UploadDone done = new UploadDone() {
                @Override
                public void onDone(String url, String coverUrl, int code, String msg) {
                    // The slot write and the count step happen under one lock, so exactly one
                    // outcome sees ended reach count and calls finishUpload.
                    synchronized (uploaded) {
                        Map<String, Object> file = new HashMap<>();
                        file.put("filePath", path);
                        file.put("url", url);
                        file.put("coverUrl", coverUrl);
                        file.put("code", code);
                        file.put("message", msg);
                        uploaded.set(index, file);
                        // Example: with three files, the third outcome to arrive, in any order,
                        // makes ended 3 and finishes; the first two only fill their slots.
                        if (++ended[0] == count) {
                            finishUpload(identifier, uploaded, jsCallback);
                        }
                    }
                }
            };
            UploadAndDownloadManager cos = UploadAndDownloadManager.getInstance();
            if (fileType == 1) {
                cos.uploadImage(activity.getApplicationContext(), bean, new ICosUploadParamCallback() {
                    @Override
                    public void onSuccess(String uuid, String url, String jsonInfo) {
                        // Images and plain files have no cover, so coverUrl stays null; success is
                        // code 0 with a null message.
                        done.onDone(url, null, 0, null);
                    }

                    @Override
                    public void onFail(String uuid, int code, String msg) {
                        done.onDone(null, null, code, msg);
                    }
                });
            } else if (fileType == 2) {
                cos.uploadVideo(activity.getApplicationContext(), bean, new ICosUploadVideoParamCallback() {
                    @Override
                    public void onSuccess(String uuid, String coverUrl, String videoUrl, String jsonInfo) {
                        // The video callback gives the cover first and the video url second; the
                        // page's url is the video's.
                        done.onDone(videoUrl, coverUrl, 0, null);
                    }

                    @Override
                    public void onFail(String uuid, int code, String msg) {
                        done.onDone(null, null, code, msg);
                    }
                });
            } else {
                cos.uploadFile(activity.getApplicationContext(), bean, new ICosUploadCallback() {
                    @Override
                    public void onSuccess(String uuid, String url) {
                        done.onDone(url, null, 0, null);
                    }

                    @Override
                    public void onFail(String uuid, int code, String msg) {
                        done.onDone(null, null, code, msg);
                    }
                });
            }
        }
    }

    private interface UploadDone {
        void onDone(String url, String coverUrl, int code, String msg);
    }

    private static void finishUpload(String identifier, List<Map<String, Object>> uploaded, JsCallback jsCallback) {
        // The identifier is cleared only when it still names this batch, which leaves a newer
        // batch marked as uploading.
        if (identifier.equals(uploadingIdentifier)) {
            uploadingIdentifier = null;
        }
        // Files are checked in the page's order, so the reply names the first failing file as
        // path: message, and no success reply follows.
        for (Map<String, Object> file : uploaded) {
            if ((Integer) file.get("code") != 0) {
                callbackError((Integer) file.get("code"), file.get("filePath") + ": " + file.get("message"), jsCallback);
                return;
            }
            // Removing code and message leaves each successful entry with only filePath, url and
            // coverUrl for the page.
            file.remove("code");
            file.remove("message");
        }
        Map<String, Object> result = new HashMap<>();
        result.put("identifier", identifier);
        result.put("files", uploaded);
        JsActionResult<Map<String, Object>> answer = new JsActionResult<>();
        answer.message = "success";
        answer.result = result;
        jsCallback.onCallBack(JsonUtils.toJson(answer));
    }
}
