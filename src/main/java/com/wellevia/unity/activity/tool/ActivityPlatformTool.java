/*
 * Bridges Unity requests to the ActivitySDK singleton. Each static method takes a JSON payload
 * whose "value" field carries the request arguments, parses what it needs, and calls the matching
 * SDK method. The SDK's listener then builds a result payload with PayloadTool, tagging it with
 * the id read from the same payload, and hands it to the callback along with the caller's name
 * string. JSON parse errors are printed and swallowed, so the SDK is still called with whatever
 * defaults survived: a null url, an empty list or an empty map. Methods that use
 * UnityPlayer.currentActivity need a current Unity activity when they are called.
 */
package com.wellevia.unity.activity.tool;

import android.content.Context;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.bean.open.SocialForumShareImgInfo;
import com.wellevia.unity.activity.OnActivitySDKCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动平台sdk相关
 */
public class ActivityPlatformTool {

    /**
     * Reads an HTTP-style request from the payload's value object: url, optional "encrypt"
     * (default true), optional "method" (default GET) and a flat "params" object. For example, a
     * value of {"url":"/a","method":"POST","params":{"k":"v","e":""}} yields url "/a", isGet
     * false, needEncrypt true and paramMap {k=v}. The SDK reply is passed through as result data
     * whether it succeeds or fails; only the code changes.
     */
    public static void getActivityData(Context context, String scene,
                                       final String name, final String payload,
                                       final OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        Map<String, String> paramMap = new HashMap<>();
        String url = null;
        boolean isGet = true;
        boolean needEncrypt = true;
        try {
            // optString turns a nested object into its JSON text, so "value" may be given either
            // as an embedded object or as a string holding JSON, and both parse the same way
            // below.
            JSONObject json = new JSONObject(payload);
            String value = json.optString("value");
            if (!TextUtils.isEmpty(value)) {
                JSONObject valueJson = new JSONObject(value);
                // When the value object has no url, optString yields "" rather than null. url
                // stays null only when value is empty or the payload fails to parse.
                url = valueJson.optString("url");
                if (valueJson.has("encrypt")) {
                    // getBoolean also accepts the strings "true" and "false". Any other value
                    // throws into the outer catch, which skips the method and params parsing and
                    // leaves their defaults in place.
                    needEncrypt = valueJson.getBoolean("encrypt");
                }
                if (valueJson.has("method")) {
                    // The match is exact and case-sensitive, so "get", "POST" or any other text
                    // all select the non-GET path.
                    isGet = "GET".equals(valueJson.getString("method"));
                }
                if (valueJson.has("params")) {
                    // The inner catch keeps the url, encrypt and method values already read if
                    // params is malformed. Entries added before a failure stay in the map.
                    try {
                        JSONObject paramJson = valueJson.getJSONObject("params");
                        Iterator<String> keys = paramJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String paramValue = paramJson.getString(key);
                            // Pairs with an empty key or an empty value are dropped. getString
                            // turns numbers and booleans into text, so {"page":2} becomes page=2.
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(paramValue)) {
                                paramMap.put(key, paramJson.getString(key));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("getActivityData paramMap=" + paramMap);
        // The SDK's boolean is mapped to PayloadTool.CODE_SUCCESS or CODE_FAIL, and the message is
        // left null. The callback is skipped entirely when onActivityDataCallback is null.
        ActivitySDK.getInstance().getActivityData(context, url, scene, paramMap, needEncrypt, isGet, new ActivitySDK.OnActivityDataListener() {
            @Override
            public void onActivityData(boolean success, String data) {
                LogUtil.d("getActivityData success=" + success + ", data=" + data);
                if (onActivityDataCallback != null) {
                    // The id is parsed again from the captured payload inside the listener so the
                    // reply can be matched to the request that Unity sent.
                    String id = PayloadTool.parseIdFromPayload(payload);
                    String payloadResult = PayloadTool.generateResultPayload(id, data,
                            success ? PayloadTool.CODE_SUCCESS : PayloadTool.CODE_FAIL, null);
                    LogUtil.d("getActivityData onActivityData name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }

            }
        });
    }

    /**
     * Passes no arguments from the payload to the SDK. The payload is read only inside the
     * listener, to recover the request id for the reply.
     */
    public static void getActivityList(Context context, String scene,
                                       final String name, final String payload,
                                       final OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        ActivitySDK.getInstance().getActivityList(context, scene, new ActivitySDK.OnActivityListListener() {
            @Override
            public void onActivityList(boolean success, String data) {
                LogUtil.d("getActivityList success=" + success + ", data=" + data);
                if (onActivityDataCallback != null) {
                    String id = PayloadTool.parseIdFromPayload(payload);
                    String payloadResult = PayloadTool.generateResultPayload(id, data,
                            success ? PayloadTool.CODE_SUCCESS : PayloadTool.CODE_FAIL, null);
                    LogUtil.d("getActivityList onActivityList name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }

            }
        });
    }

    /**
     * activityId ends up null if value is empty or the payload fails to parse, and "" if value has
     * no activityId key. The SDK receives whichever one it is. payload is not declared final but
     * is captured by the listener, so it must stay unassigned in this method.
     */
    public static void getActivityDetail(Context context, String scene,
                                         final String name, String payload,
                                         final OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        String activityId = null;
        try {
            JSONObject json = new JSONObject(payload);
            String value = json.optString("value");
            if (!TextUtils.isEmpty(value)) {
                JSONObject valueJson = new JSONObject(value);
                activityId = valueJson.optString("activityId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("getActivityDetail activityId=" + activityId);
        ActivitySDK.getInstance().getActivityDetail(context, scene, activityId, new ActivitySDK.OnActivityDetailListener() {
            @Override
            public void onActivityDetail(boolean success, String data) {
                LogUtil.d("getActivityDetail success=" + success + ", data=" + data);
                if (onActivityDataCallback != null) {
                    String id = PayloadTool.parseIdFromPayload(payload);
                    String payloadResult = PayloadTool.generateResultPayload(id, data,
                            success ? PayloadTool.CODE_SUCCESS : PayloadTool.CODE_FAIL, null);
                    LogUtil.d("getActivityDetail onActivityDetail name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }
            }
        });
    }

    /**
     * Expects value to be a JSON array of integers, for example "[1,3]", which gives [1, 3].
     * getInt also accepts numeric strings. A non-numeric element throws and ends the loop, so
     * [1,"x",3] yields [1].
     */
    public static void showActivityListByTypes(String scene,
                                               final String name, final String payload,
                                               final OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        List<Integer> typeList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(payload);
            String value = json.optString("value");
            if (!TextUtils.isEmpty(value)) {
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    typeList.add(jsonArray.getInt(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("showActivityListByTypes typeList=" + typeList);
        // Uses the current Unity activity rather than a Context parameter, so it needs a live
        // activity when called.
        ActivitySDK.getInstance().showActivityListByTypes(UnityPlayer.currentActivity, typeList, new ActivitySDK.OnShowActivityListByTypeListener() {
            @Override
            public void onSuccess() {
                LogUtil.d("showActivityListByTypes success");
                if (onActivityDataCallback != null) {
                    String id = PayloadTool.parseIdFromPayload(payload);
                    // Success carries no data, only the id. On failure, the SDK's own code and
                    // message are forwarded instead of PayloadTool.CODE_FAIL.
                    String payloadResult = PayloadTool.generateResultPayload(id, null);
                    LogUtil.d("showActivityListByTypes onSuccess name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.d("showActivityListByTypes onFail code=" + code + ", msg=" + msg);
                if (onActivityDataCallback != null) {
                    String id = PayloadTool.parseIdFromPayload(payload);
                    String payloadResult = PayloadTool.generateResultPayload(id, null,
                            code, msg);
                    LogUtil.d("showActivityListByTypes onFail name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }
            }
        });
    }

    /**
     * Expects value to be an object with a "typeList" integer array and an "extendDic" object of
     * string values, and shows the typed activity list with those extras.
     */
    public static void showActivityListByTypesAndExtend(final String name, final String payload,
                                                        final OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        List<Integer> typeList = new ArrayList<>();
        Map<String, String> extendMap = new HashMap<>();
        try {
            JSONObject json = new JSONObject(payload);
            String value = json.optString("value");
            if (!TextUtils.isEmpty(value)) {
                JSONObject valueJson = new JSONObject(value);
                // A missing typeList makes optString return "", and new JSONArray("") throws. That
                // jumps past extendDic, so both the list and the map reach the SDK empty.
                JSONArray typeArray = new JSONArray(valueJson.optString("typeList"));
                for (int i = 0; i < typeArray.length(); i++) {
                    typeList.add(typeArray.getInt(i));
                }
                // If extendDic is absent, the same "" parse failure leaves extendMap empty while
                // the type list already built is kept.
                JSONObject extendJson = new JSONObject(valueJson.optString("extendDic"));
                Iterator<String> keys = extendJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns non-string values into text, so {"k":1} stores "1".
                    extendMap.put(key, extendJson.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("showActivityListByTypesAndExtend typeList=" + typeList);
        LogUtil.d("showActivityListByTypesAndExtend extendMap=" + extendMap);
        ActivitySDK.getInstance().showActivityListByTypesAndExtend(UnityPlayer.currentActivity, typeList, extendMap, new ActivitySDK.OnShowActivityListByTypeListener() {
            @Override
            public void onSuccess() {
                LogUtil.d("showActivityListByTypesAndExtend success");
                if (onActivityDataCallback != null) {
                    String id = PayloadTool.parseIdFromPayload(payload);
                    String payloadResult = PayloadTool.generateResultPayload(id, null);
                    LogUtil.d("showActivityListByTypesAndExtend onSuccess name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.d("showActivityListByTypesAndExtend onFail code=" + code + ", msg=" + msg);
                if (onActivityDataCallback != null) {
                    String id = PayloadTool.parseIdFromPayload(payload);
                    String payloadResult = PayloadTool.generateResultPayload(id, null,
                            code, msg);
                    LogUtil.d("showActivityListByTypesAndExtend onFail name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }
            }
        });
    }

    /**
     * Parses value as an integer array, with the same rules as showActivityListByTypes, and
     * fetches the matching activities. The success data becomes the result payload's data, and
     * failures forward the SDK's code and message.
     */
    public static void getActivityListByTypes(final String name, final String payload,
                                              final OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        List<Integer> typeList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(payload);
            String value = json.optString("value");
            if (!TextUtils.isEmpty(value)) {
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    typeList.add(jsonArray.getInt(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("getActivityListByTypes typeList=" + typeList);
        ActivitySDK.getInstance().getActivityListByTypes(UnityPlayer.currentActivity, typeList, new ActivitySDK.OnActivityListByTypeListener() {
            @Override
            public void onSuccess(String data) {
                LogUtil.d("getActivityListByTypes success");
                if (onActivityDataCallback != null) {
                    String id = PayloadTool.parseIdFromPayload(payload);
                    String payloadResult = PayloadTool.generateResultPayload(id, data);
                    LogUtil.d("getActivityListByTypes onSuccess name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.d("getActivityListByTypes onFail code=" + code + ", msg=" + msg);
                if (onActivityDataCallback != null) {
                    String id = PayloadTool.parseIdFromPayload(payload);
                    String payloadResult = PayloadTool.generateResultPayload(id, null,
                            code, msg);
                    LogUtil.d("getActivityListByTypes onFail name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }
            }
        });
    }

    /**
     * Same integer-array parsing as getActivityListByTypes; the SDK's award list is returned as
     * result data.
     */
    public static void getActivityAwardsList(final String name, final String payload,
                                             final OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        List<Integer> typeList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(payload);
            String value = json.optString("value");
            if (!TextUtils.isEmpty(value)) {
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    typeList.add(jsonArray.getInt(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("getActivityAwardsList typeList=" + typeList);
        ActivitySDK.getInstance().getActivityAwardsList(UnityPlayer.currentActivity, typeList, new ActivitySDK.OnActivityAwardsListListener() {
            @Override
            public void onSuccess(String data) {
                LogUtil.d("getActivityAwardsList success");
                if (onActivityDataCallback != null) {
                    String id = PayloadTool.parseIdFromPayload(payload);
                    String payloadResult = PayloadTool.generateResultPayload(id, data);
                    LogUtil.d("getActivityAwardsList onSuccess name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.d("getActivityAwardsList onFail code=" + code + ", msg=" + msg);
                if (onActivityDataCallback != null) {
                    String id = PayloadTool.parseIdFromPayload(payload);
                    String payloadResult = PayloadTool.generateResultPayload(id, null,
                            code, msg);
                    LogUtil.d("getActivityAwardsList onFail name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }
            }
        });
    }

    /**
     * Reads value as an integer array and converts each element to its decimal string, so [5,7] is
     * sent as ["5","7"]. Uses the application context of the current Unity activity.
     */
    public static void GetActivityAwardsStatus(final String name, final String payload,
                                               final OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("GetActivityAwardsStatus name=" + name + ", payload=" + payload);
        List<String> typeList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(payload);
            String value = json.optString("value");
            if (!TextUtils.isEmpty(value)) {
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    typeList.add(String.valueOf(jsonArray.getInt(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("GetActivityAwardsStatus typeList=" + typeList);
        ActivitySDK.getInstance().getActivityAwardsStatusWithType(UnityPlayer.currentActivity.getApplicationContext(), typeList, new ActivitySDK.OnActivityDataListener() {
            @Override
            public void onActivityData(boolean success, String data) {
                LogUtil.d("GetActivityAwardsStatus success=" + success + ", data=" + data);
                // Unlike getActivityData, the boolean picks one of two result shapes: success
                // sends data as the result data, and failure sends CODE_FAIL with data as the
                // message.
                if (success) {
                    if (onActivityDataCallback != null) {
                        String id = PayloadTool.parseIdFromPayload(payload);
                        String payloadResult = PayloadTool.generateResultPayload(id, data);
                        LogUtil.d("GetActivityAwardsStatus onSuccess name=" + name + ", payloadResult=" + payloadResult);
                        // 返回给Unity
                        onActivityDataCallback.onActivityData(name, payloadResult);
                    }
                } else {
                    if (onActivityDataCallback != null) {
                        String id = PayloadTool.parseIdFromPayload(payload);
                        // On failure, the SDK's data string is reported as the error message and
                        // the result data is null.
                        String payloadResult = PayloadTool.generateResultPayload(id, null,
                                PayloadTool.CODE_FAIL, data);
                        LogUtil.d("GetActivityAwardsStatus onFail name=" + name + ", payloadResult=" + payloadResult);
                        // 返回给Unity
                        onActivityDataCallback.onActivityData(name, payloadResult);
                    }
                }
            }
        });
    }

    /**
     * activityId starts as "" rather than null, so the SDK gets "" when value is empty or the
     * payload fails to parse.
     */
    public static void ReceiveActivityAwards(final String name, final String payload,
                                             final OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("ReceiveActivityAwards name=" + name + ", payload=" + payload);
        String activityId = "";
        try {
            JSONObject json = new JSONObject(payload);
            String value = json.optString("value");
            if (!TextUtils.isEmpty(value)) {
                JSONObject valueJson = new JSONObject(value);
                activityId = valueJson.optString("activityId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("ReceiveActivityAwards activityId=" + activityId);
        ActivitySDK.getInstance().receiveActivityAwardsWithId(UnityPlayer.currentActivity.getApplicationContext(), activityId, new ActivitySDK.OnActivityDataListener() {
            @Override
            public void onActivityData(boolean success, String data) {
                LogUtil.d("ReceiveActivityAwards success=" + success + ", data=" + data);
                // Same split as GetActivityAwardsStatus: failure sends CODE_FAIL with the SDK's
                // data as the message.
                if (success) {
                    if (onActivityDataCallback != null) {
                        String id = PayloadTool.parseIdFromPayload(payload);
                        String payloadResult = PayloadTool.generateResultPayload(id, data);
                        LogUtil.d("ReceiveActivityAwards onSuccess name=" + name + ", payloadResult=" + payloadResult);
                        // 返回给Unity
                        onActivityDataCallback.onActivityData(name, payloadResult);
                    }
                } else {
                    if (onActivityDataCallback != null) {
                        String id = PayloadTool.parseIdFromPayload(payload);
                        String payloadResult = PayloadTool.generateResultPayload(id, null,
                                PayloadTool.CODE_FAIL, data);
                        LogUtil.d("ReceiveActivityAwards onFail name=" + name + ", payloadResult=" + payloadResult);
                        // 返回给Unity
                        onActivityDataCallback.onActivityData(name, payloadResult);
                    }
                }
            }
        });
    }

    /**
     * Parses url, method and params exactly as getActivityData does but has no encrypt flag. The
     * request goes out with the current Unity activity's application context.
     */
    public static void getSocialForumData(String scene,
                                          final String name, final String payload,
                                          final OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        Map<String, String> paramMap = new HashMap<>();
        String url = null;
        boolean isGet = true;
        try {
            JSONObject json = new JSONObject(payload);
            String value = json.optString("value");
            if (!TextUtils.isEmpty(value)) {
                JSONObject valueJson = new JSONObject(value);
                url = valueJson.optString("url");
                if (valueJson.has("method")) {
                    isGet = "GET".equals(valueJson.getString("method"));
                }
                // The inner catch keeps url and method if params is malformed. Empty keys and
                // empty values are skipped as in getActivityData.
                if (valueJson.has("params")) {
                    try {
                        JSONObject paramJson = valueJson.getJSONObject("params");
                        Iterator<String> keys = paramJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String paramValue = paramJson.getString(key);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(paramValue)) {
                                paramMap.put(key, paramJson.getString(key));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("getSocialForumData paramMap=" + paramMap);
        ActivitySDK.getInstance().getSocialForumData(UnityPlayer.currentActivity.getApplicationContext(), url, scene, paramMap, isGet, new ActivitySDK.OnActivityDataListener() {
            @Override
            public void onActivityData(boolean success, String data) {
                LogUtil.d("getSocialForumData success=" + success + ", data=" + data);
                if (onActivityDataCallback != null) {
                    String id = PayloadTool.parseIdFromPayload(payload);
                    String payloadResult = PayloadTool.generateResultPayload(id, data,
                            success ? PayloadTool.CODE_SUCCESS : PayloadTool.CODE_FAIL, null);
                    LogUtil.d("getSocialForumData onActivityData name=" + name + ", payloadResult=" + payloadResult);
                    // 返回给Unity
                    onActivityDataCallback.onActivityData(name, payloadResult);
                }

            }
        });
    }

    /**
     * Picks the image source from the byte count, gets the target url from the payload through
     * PayloadTool, and starts clipping and sharing on the current Unity activity. Only the failure
     * path sends anything back to the listener here.
     */
    public static void graphicClippingAndShareSocialForumWithUrl(final String payload,
                                                                 byte[] data, int length,
                                                                 final OnActivitySDKCallback.OnCommonCallback listener) {
        SocialForumShareImgInfo.Builder builder = new SocialForumShareImgInfo.Builder();
        // length decides the branch, not data.length. With length 0 the bytes are ignored and a
        // file path read from the payload is used instead.
        if (length > 0) {
            builder.setFileBytes(data);
        } else {
            String filePath = PayloadTool.parseFilePathFromPayload(payload);
            builder.setFilePath(filePath);
        }
        ActivitySDK.getInstance().graphicClippingAndShareSocialForumWithUrl(UnityPlayer.currentActivity, PayloadTool.parseUrlFromPayload(payload), builder.build(),
                new ActivitySDK.IOnOpenShareCommunityWithUrlListener() {
                    @Override
                    public void onFail(int code, String msg) {
                        LogUtil.d("graphicClippingAndShareSocialForumWithUrl onFail code=" + code + ", msg=" + msg);
                        if (listener != null) {
                            String id = PayloadTool.parseIdFromPayload(payload);
                            // A failure result carries "" as its data, not null, along with the
                            // SDK's code and message.
                            String payloadResult = PayloadTool.generateResultPayload(id, "",
                                    code, msg);
                            LogUtil.d("graphicClippingAndShareSocialForumWithUrl onFail payloadResult=" + payloadResult);
                            // 返回给Unity
                            listener.onResult(payloadResult);
                        }
                    }
                });
    }


}
