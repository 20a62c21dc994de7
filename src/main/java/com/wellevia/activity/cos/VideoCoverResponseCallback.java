/*
 * Logs the result of reporting a video's cover URL after upload, separately from the video URL
 * report. A null parse or a nonzero code is logged as failure. The constructor argument is
 * discarded, so the upload caller never learns this outcome.
 */
package com.wellevia.activity.cos;

import com.wellevia.activity.bean.BaseHttpResponse;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.Logger;
import com.google.gson.reflect.TypeToken;

class VideoCoverResponseCallback implements ResponseCallback<String> {
    VideoCoverResponseCallback(UploadVideoTaskCallback uploadVideoTaskCallback){
    }

    @Override
    public void onResponse(String json) {
        String message;
        BaseHttpResponse baseHttpResponse = JsonUtils.fromJson(json, new TypeToken<BaseHttpResponse<Object>>() {
        }.getType());
        // Code 0 is the only success value.
        if (baseHttpResponse == null || baseHttpResponse.getCode() != 0) {
            message = "UploadAndDownloadManager uploadVideo getUploadHttpEngine videoCover FAIL. response = " + baseHttpResponse;
        } else {
            message = "UploadAndDownloadManager uploadVideo getUploadHttpEngine videoCover SUCCESS ";
        }
        Logger.e(message);
    }

    @Override
    public void onError(Throwable throwable) {
        // The throwable itself is not logged.
        Logger.e("UploadAndDownloadManager uploadVideo getUploadHttpEngine videoCover onError.");
    }
}
