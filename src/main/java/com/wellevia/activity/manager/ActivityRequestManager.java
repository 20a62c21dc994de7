package com.wellevia.activity.manager;

import android.content.Context;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the activity server. The params go out as they are, on a background thread: as a
 * form POST, or in the query when isGet. The reply body comes back through
 * onActivityData(true, body); a failure gives onActivityData(false, message), on that thread.
 */
public class ActivityRequestManager {

    private static class Holder {
        private static final ActivityRequestManager INSTANCE = new ActivityRequestManager();
    }

    public static ActivityRequestManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * appId, signature, needEncrypt, channelId and mediaId are logged only: the server's signing and
     * encryption are not part of this build.
     */
    public void request(Context context, String url, String appId, String signature, HashMap<String, String> params,
                        boolean needEncrypt, boolean isGet, String channelId, String mediaId,
                        final ActivitySDK.OnActivityDataListener listener) {
        Logger.d("ActivityRequestManager request url=" + url + ", appId=" + appId + ", signed=" + (signature != null)
                + ", needEncrypt=" + needEncrypt + ", isGet=" + isGet + ", channelId=" + channelId + ", mediaId=" + mediaId);
        HttpRequest request = new HttpRequest(url, isGet ? HttpRequest.Method.GET : HttpRequest.Method.POST);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                request.addParam(param.getKey(), param.getValue());
            }
        }
        request.enqueue(new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onActivityData(true, response);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.onActivityData(false, String.valueOf(throwable.getMessage()));
                }
            }
        });
    }
}
