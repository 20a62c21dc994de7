package com.wellevia.activity.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.wellevia.activity.models.UploadFileInfo;
import com.wellevia.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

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

    /** The file as the page sees it. */
    public static Map<String, Object> createFileInfo(String path) {
        throw new UnsupportedOperationException("group F: file info sent to the page");
    }

    public static void uploadFiles(Activity activity, UploadFileInfo uploadFileInfo, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group F: upload of native files to the cloud");
    }
}
