/*
 * Bridges requests from Unity to ActivitySDK. Each method parses a payload whose "value" field is
 * itself a JSON document stored as a string, and passes the fields it reads to the SDK along with
 * the application context of the current Unity activity. The SDK listener's result is wrapped by
 * PayloadTool.generateResultPayload together with the request's own "id", so the caller can match
 * each reply to its request. An exception thrown while the payload is parsed is only printed, and
 * no result is sent for that request.
 */
package com.wellevia.unity.activity.tool;

import com.unity3d.player.UnityPlayer;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.redeem.RoleBean;
import com.wellevia.unity.activity.OnActivitySDKCallback;
import com.wellevia.unity.activity.utils.GsonUtil;

import java.util.List;

import org.json.JSONObject;

public class GCodeTool {

    /**
     * Expects a payload such as {"id":"3","value":"{\"redeemCode\":\"...\",\"extra\":\"...\"}"};
     * the inner object is a string, so it takes a second parse. A missing key becomes an empty
     * string through optString.
     */
    public static void redeemCodeVerify(final String payload, final OnActivitySDKCallback.OnCommonCallback onCommonCallback) {
        LogUtil.d("redeemCodeVerify payload=" + payload);
        try {
           // If "value" is absent, optString yields "" and new JSONObject("") throws. The catch
           // below then swallows the error, so the callback never hears about this request.
           String valueString = new JSONObject(payload).optString("value");
           JSONObject jsonObject = new JSONObject(valueString);
           String redeemCode = jsonObject.optString("redeemCode");
           String extra = jsonObject.optString("extra");
            ActivitySDK.getInstance().redeemCodeVerify(UnityPlayer.currentActivity.getApplicationContext(), redeemCode, extra, new ActivitySDK.OnRedeemListener() {
                @Override
                public void onSuccess() {
                    if (onCommonCallback != null) {
                        // The success reply carries {"success":true} as a string value, code 0 and
                        // an empty message. The id is parsed again from the original payload
                        // captured by the listener.
                        String payloadResult = PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload( payload), PayloadTool.generateRedeemJson(true), PayloadTool.CODE_SUCCESS, "");
                        LogUtil.d("redeemCodeVerify onSuccess payloadResult=" + payloadResult);
                        onCommonCallback.onResult(payloadResult);
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    if (onCommonCallback != null) {
                        // The SDK's own failure code and message are passed through unchanged,
                        // with {"success":false} as the value.
                        String payloadResult = PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload( payload), PayloadTool.generateRedeemJson(false), code, message);
                        LogUtil.d(" redeemCodeVerify onFail payloadResult=" + payloadResult);
                        onCommonCallback.onResult(payloadResult);
                    }
                }
            });
        }catch (Exception e) {
            // Only reached for errors raised here, before or during the SDK call; errors inside
            // the listener are not handled at this point.
            e.printStackTrace();
        }
   }


    /**
     * 获取服务器是否建角 和 角色信息
     * @param payload
     * @param onCommonCallback
     */
    public static void  getRolesWithServerId(final String payload,final OnActivitySDKCallback.OnCommonCallback onCommonCallback){
        // The payload carries the user token, so only its id is logged
        LogUtil.d("getRolesWithServerId payload id=" + PayloadTool.parseIdFromPayload(payload));
        // Same double parse as redeemCodeVerify. The inner object must hold "userId", "token" and
        // "serverId", and any that are missing become empty strings.
        try {
            String valueString = new JSONObject(payload).optString("value");
            JSONObject jsonObject = new JSONObject(valueString);
            String userId = jsonObject.optString("userId");
            String token = jsonObject.optString("token");
            String serverId = jsonObject.optString("serverId");
            ActivitySDK.getInstance().getRolesWithServerId(UnityPlayer.currentActivity.getApplicationContext(), userId, token,serverId,new ActivitySDK.OnRolesListener() {
                @Override
                public void onSuccess(List<RoleBean> list) {
                    if (onCommonCallback != null) {
                        // The role list is serialized by GsonUtil into a JSON string, and that
                        // string becomes the reply's "value", so the caller must parse it a second
                        // time.
                        String payloadResult = PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload( payload),GsonUtil.getJsonString(list), PayloadTool.CODE_SUCCESS, "");
                        LogUtil.d("getRolesWithServerId onSuccess list=" +  GsonUtil.getJsonString(list));
                        LogUtil.d("getRolesWithServerId onSuccess payloadResult=" + payloadResult);
                        onCommonCallback.onResult(payloadResult);
                    }
                }
                @Override
                public void onFail(int code, String message) {
                    if (onCommonCallback != null) {
                        // On failure the value is an empty string, and the SDK's code and message
                        // tell the caller what happened.
                        String payloadResult = PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload( payload), "", code, message);
                        LogUtil.d("getRolesWithServerId onFail payloadResult=" + payloadResult);
                        onCommonCallback.onResult(payloadResult);
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
