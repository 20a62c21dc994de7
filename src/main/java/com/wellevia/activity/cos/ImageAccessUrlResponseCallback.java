/*
 * Finishes an image upload once the platform answers the access-URL report. The JSON reply is
 * parsed as a BaseHttpResponse, and the caller's ICosUploadParamCallback and uuid come from
 * taskCallback.urlCallback. An unreadable reply or a non-zero code ends in onFail with -502, a
 * transport error in onFail with -503, and code 0 in onSuccess with the accessUrl and jsonInfo
 * kept from construction. With a null caller callback, every outcome only logs.
 */
package com.wellevia.activity.cos;

import com.google.gson.reflect.TypeToken;
import com.wellevia.activity.bean.BaseHttpResponse;
import com.wellevia.activity.cos.callback.ICosUploadParamCallback;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.Logger;

/**
 * Handles the reply to an image access-URL report. Unlike the file and video reports, it finishes
 * the caller's upload: success with the access URL and jsonInfo when the server answers code 0,
 * failure otherwise.
 */
class ImageAccessUrlResponseCallback implements ResponseCallback<String> {
    final UploadImageTaskCallback taskCallback;
    final String accessUrl;
    final String jsonInfo;

    ImageAccessUrlResponseCallback(UploadImageTaskCallback taskCallback, String accessUrl, String jsonInfo) {
        this.taskCallback = taskCallback;
        this.accessUrl = accessUrl;
        this.jsonInfo = jsonInfo;
    }

    @Override
    public void onResponse(String json) {
        BaseHttpResponse baseHttpResponse = JsonUtils.fromJson(json, new TypeToken<BaseHttpResponse<Object>>() {
        }.getType());
        ICosUploadParamCallback callback = taskCallback.urlCallback.callback;
        String uuid = taskCallback.urlCallback.uuid;
        // A reply that does not parse counts as a failure, so the caller never gets success
        // without code 0.
        if (baseHttpResponse == null || baseHttpResponse.getCode() != 0) {
            Logger.e("UploadAndDownloadManager uploadImage reportAccessUrl FAIL. response = " + baseHttpResponse);
            if (callback != null) {
                callback.onFail(uuid, -502, "CosManager.uploadImage reportAccessUrl fail, response : " + baseHttpResponse);
            }
            return;
        }
        Logger.d("UploadAndDownloadManager uploadImage reportAccessUrl SUCCESS");
        if (callback != null) {
            callback.onSuccess(uuid, accessUrl, jsonInfo);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        Logger.e("UploadAndDownloadManager uploadImage reportAccessUrl onError " + throwable);
        ICosUploadParamCallback callback = taskCallback.urlCallback.callback;
        if (callback != null) {
            // A network error always gives -503, unlike the -502 of a rejected reply.
            callback.onFail(taskCallback.urlCallback.uuid, -503, "CosManager.uploadImage reportAccessUrl network request error");
        }
    }
}
