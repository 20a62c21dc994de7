/*
 * Stand-in for the client of the outside VIP customer-service SDK (com.wanmei.vipimsdk; not served by any
 * registry): the user's VIP service account and the evaluation of the service, asked of the stand-in IM
 * server through the IM client (MXClient). Callbacks run on the client's threads.
 */
package com.wanmei.vipimsdk;

import com.google.gson.JsonElement;
import com.sdk.mxsdk.MXClient;

public class WMKefuClient {

    public static void getServiceInfo(String uid, final MXClient.Callback<WMKefuServiceInfo> callback) {
        MXClient.getInstance().call("kefu?" + MXClient.query("uid", uid), null, new MXClient.Callback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                callback.onSuccess(MXClient.GSON.fromJson(result, WMKefuServiceInfo.class));
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /** score 1 to 5. */
    public static void evaluate(String uid, int score, String comment, MXClient.Callback<JsonElement> callback) {
        MXClient.getInstance().call("evaluate?" + MXClient.query("uid", uid, "score", score, "comment", comment), null, callback);
    }
}
