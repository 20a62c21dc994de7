/*
 * Sends the access URL of an uploaded object to the platform as a signed POST built by
 * UploadAndDownloadManager.platformRequest. getUploadHttpEngine only builds the request.
 * reportAccessUrl builds it with the SDK-wide context and runs it with an
 * ImageAccessUrlResponseCallback, which then finishes the image upload.
 */
package com.wellevia.activity.cos;

import android.content.Context;

import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.net.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the access URL of an uploaded object (uuid, accessUrl, ruleName) to the platform server.
 */
class AccessUrlReporter {

    private AccessUrlReporter() {
    }

    /** Builds the report request (platform endpoint cos/accessUrl); the caller runs it. */
    static HttpRequest getUploadHttpEngine(Context context, String uuid, String accessUrl, String ruleName) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("accessUrl", accessUrl);
        // The rule name goes under the key businessType, as in the other platform calls.
        params.put("businessType", ruleName);
        return UploadAndDownloadManager.platformRequest(context, "accessUrl", params);
    }

    /** Reports an image's access URL; the callback finishes the image upload. */
    static void reportAccessUrl(String uuid, String accessUrl, String ruleName, ImageAccessUrlResponseCallback callback) {
        // Uses the context held by ThreadManager, not one of the caller's; the outcome reaches
        // only callback.
        getUploadHttpEngine(ThreadManager.getInstance().getContext(), uuid, accessUrl, ruleName).execute(callback);
    }
}
