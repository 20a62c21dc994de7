/*
 * Builds the parameter map for one activity server call, signs it when asked, and hands it to
 * HttpRequest.enqueue. Both the response and the error paths check the listener for null before
 * passing the outcome on.
 */
package com.wellevia.activity.manager;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the activity server. The params go out on a background thread: as a form POST, or in
 * the query when isGet, with channelId and mediaId added when given. When needEncrypt and a
 * signature are given, "t" (epoch millis) and "sign" (SignUtil over every param sent, keyed with
 * the signature) are added too. The reply body comes back through onActivityData(true, body); a
 * failure gives onActivityData(false, message), on that thread.
 */
public class ActivityRequestManager {

    /**
     * Holder class: the instance is made on the first getInstance call, when the JVM loads Holder.
     */
    private static class Holder {
        private static final ActivityRequestManager INSTANCE = new ActivityRequestManager();
    }

    public static ActivityRequestManager getInstance() {
        return Holder.INSTANCE;
    }

    public void request(Context context, String url, String appId, String signature, HashMap<String, String> params,
                        boolean needEncrypt, boolean isGet, String channelId, String mediaId,
                        final ActivitySDK.OnActivityDataListener listener) {
        Logger.d("ActivityRequestManager request url=" + url + ", appId=" + appId + ", signed=" + (signature != null)
                + ", needEncrypt=" + needEncrypt + ", isGet=" + isGet + ", channelId=" + channelId + ", mediaId=" + mediaId);
        // Works on a copy, so the added keys never change the caller's map; null params give an
        // empty map.
        HashMap<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        if (!TextUtils.isEmpty(channelId)) {
            all.put("channelId", channelId);
        }
        if (!TextUtils.isEmpty(mediaId)) {
            all.put("mediaId", mediaId);
        }
        // t is put before sign is computed, so the signature covers t, channelId, mediaId and the
        // caller's params, but not sign itself. Example: {a=1} with channelId c goes out as a,
        // channelId, t and sign. Without a signature, needEncrypt adds nothing.
        if (needEncrypt && !TextUtils.isEmpty(signature)) {
            all.put("t", String.valueOf(System.currentTimeMillis()));
            all.put("sign", SignUtil.sign(all, signature));
        }
        HttpRequest request = new HttpRequest(url, isGet ? HttpRequest.Method.GET : HttpRequest.Method.POST);
        // HashMap iteration, so params are added in no fixed order.
        for (Map.Entry<String, String> param : all.entrySet()) {
            request.addParam(param.getKey(), param.getValue());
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
                    // A throwable without a message is reported as the text "null".
                    listener.onActivityData(false, String.valueOf(throwable.getMessage()));
                }
            }
        });
    }
}
