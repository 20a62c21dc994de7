/*
 * Logs whether reporting a finished file's access URL succeeded, treating an unparseable response
 * or a nonzero code as failure. The constructor argument is not kept, so neither outcome reaches
 * the upload caller, whose onSuccess has already run.
 */
package com.wellevia.activity.cos;

import com.wellevia.activity.bean.BaseHttpResponse;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.Logger;
import com.google.gson.reflect.TypeToken;

class FileAccessUrlResponseCallback implements ResponseCallback<String> {
    FileAccessUrlResponseCallback(UploadFileTaskCallback uploadFileTaskCallback){
    }

    @Override
    public void onResponse(String json) {
        String message;
        BaseHttpResponse baseHttpResponse = JsonUtils.fromJson(json, new TypeToken<BaseHttpResponse<Object>>() {
        }.getType());
        // Only code 0 counts as success.
        if (baseHttpResponse == null || baseHttpResponse.getCode() != 0) {
            message = "UploadAndDownloadManager uploadFile getUploadHttpEngine FAIL. response = " + baseHttpResponse;
        } else {
            message = "UploadAndDownloadManager uploadFile getUploadHttpEngine SUCCESS ";
        }
        Logger.e(message);
    }

    @Override
    public void onError(Throwable throwable) {
        // The throwable is dropped, and only a fixed message is logged.
        Logger.e("UploadAndDownloadManager uploadFile getUploadHttpEngine onError ");
    }
}
