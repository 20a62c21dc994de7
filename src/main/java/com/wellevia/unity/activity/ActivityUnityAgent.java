/*
 * Bridges calls from the Unity engine to the ActivitySDK singleton and turns SDK results back into
 * engine callbacks that carry strings. One shared instance holds the state: a global config built
 * by init, a per-view config derived from it on each open, the name most recently opened or parsed
 * (mIdentifier) that is handed back with view callbacks, and maps of pending callbacks keyed by
 * generated ids. Opening, closing, native-to-JS and responseToJs work is posted to the main
 * looper, so it runs after the method has already returned 0, while most data, media and
 * permission calls are forwarded on the caller's thread. JS actions leave through the callback
 * given to setOnJsActionListener with an id attached, and the engine later completes them by
 * calling responseToJs with that id. Request methods returning int use -1 for missing required
 * input and 0 once the request is handed on, not for its outcome; the screen and permission-status
 * getters return their values instead.
 */
package com.wellevia.unity.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.sdk.mxsdk.bean.MXMessage;
import com.unity3d.player.UnityPlayer;
import com.wanmei.vipimsdk.WMKefuServiceInfo;
import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.bean.open.AlbumEditorInfo;
import com.wellevia.activity.bean.open.DeeplinkBean;
import com.wellevia.activity.callback.ResultCallBack;
import com.wellevia.activity.chat.callback.ICustomerServiceInfoBeanCallback;
import com.wellevia.activity.chat.callback.ICustomerServiceOnlineListener;
import com.wellevia.activity.chat.callback.ICustomerServiceReceiveMsgListener;
import com.wellevia.activity.video.vod.IVodShowListener;
import com.google.gson.reflect.TypeToken;
import com.wellevia.unity.activity.tool.ActivityConfigTool;
import com.wellevia.unity.activity.tool.ActivityPlatformTool;
import com.wellevia.unity.activity.tool.EngineIdentifierTool;
import com.wellevia.unity.activity.tool.GCodeTool;
import com.wellevia.unity.activity.tool.LogUtil;
import com.wellevia.unity.activity.tool.PayloadTool;
import com.wellevia.unity.activity.utils.Base64Util;
import com.wellevia.unity.activity.utils.GsonUtil;
import com.wellevia.unity.activity.utils.ScreenUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance, so every engine call reads and writes the same configs,
 * identifier and callback maps.
 */
public class ActivityUnityAgent {

    /**
     * Name passed back with view and JS callbacks. The open methods set it on the main thread, and
     * the two showActivityListByTypes methods set it on the calling thread. A later open
     * overwrites it, so callbacks from an earlier view report the newest name. Where it is empty,
     * the callbacks send the literal "mIdentifier" instead.
     */
    private String mIdentifier;

    /**
     * Built fresh on every open from the global config plus that call's config JSON, then passed
     * to ActivitySDK.init before the view is shown.
     */
    private ActivityConfig mCurrentActivityConfig;
    /**
     * Null until the first init; after that the same object is reused, and later init calls parse
     * into it again rather than replacing it.
     */
    private ActivityConfig mGlobalActivityConfig;
    /**
     * Template for the global config, flagged as used by an engine; build() is called only when
     * mGlobalActivityConfig is still null.
     */
    private final ActivityConfig.Builder mGlobalBuilder = new ActivityConfig.Builder().setUseByEngine(true);

    /**
     * Result callbacks for JS actions still waiting for the engine's answer, keyed by the id from
     * generateJsActionId. Created lazily by the first JS action, so it stays null until then.
     */
    private HashMap<String, ResultCallBack> mCallBackMap;
    /**
     * Callbacks for native-to-JS events in flight, keyed by the id from generateNativeMsgId; each
     * entry is removed when its JS response arrives.
     */
    private HashMap<String, OnActivitySDKCallback.OnNativeToJsCallback> mNativeToJsMap;

    /**
     * Bound to the main looper so that SDK view work runs on the UI thread whichever thread the
     * engine calls from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: INSTANCE is created when Holder is first loaded, which happens on the first
     * getInstance call, and JVM class initialisation makes that creation happen once even with
     * concurrent callers.
     */
    private static class Holder {
        public static final ActivityUnityAgent INSTANCE = new ActivityUnityAgent();
    }

    /**
     * Key of the first entry in the parsed signature info; passed as the app id to several
     * ActivityPlatformTool calls, and null until init finds signature info.
     */
    private String mAppId;

    private ActivityUnityAgent() {}

    /**
     * The only way to get the agent, since the constructor is private.
     */
    public static ActivityUnityAgent getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Wraps the engine callback in an SDK listener and stores it in mOnJsActionListener. Called
     * before init, the listener is copied into the global config by init; called after init, it is
     * written into the existing global config directly. Either order works.
     */
    public void setOnJsActionListener(OnActivitySDKCallback.OnJsActionCallback onJsActionCallback) {
        LogUtil.d("setOnJsActionListener onJsActionCallback=" + onJsActionCallback);
        mOnJsActionListener = new ActivitySDK.OnJsActionListener() {
            @Override
            public void onJsAction(String payload, ResultCallBack resultCallBack) {
                LogUtil.d("setOnJsActionListener onJsAction action=" + payload);
                // A fresh id per action lets several actions wait at once; the engine must return
                // this id to responseToJs to reach the matching ResultCallBack.
                String jsActionId = EngineIdentifierTool.generateJsActionId();
                if (mCallBackMap == null) {
                    mCallBackMap = new HashMap<>();
                }
                // The callback is stored even when onJsActionCallback is null, in which case
                // nothing tells the engine and the entry stays in the map.
                mCallBackMap.put(jsActionId, resultCallBack);
                LogUtil.d("setOnJsActionListener mCallBackMap put jsActionId=" + jsActionId);
                if (onJsActionCallback != null) {
                    // 拼接 id
                    String payloadResult = PayloadTool.generateResultPayload(jsActionId, payload);
                    LogUtil.d("setOnJsActionListener onJsAction name=" + mIdentifier + ", payloadResult=" + payloadResult);
                    // Sends the payload with the generated id merged in by PayloadTool, together
                    // with the current view name or the literal "mIdentifier" when the name is
                    // empty.
                    onJsActionCallback.onJsAction(TextUtils.isEmpty(mIdentifier) ? "mIdentifier" : mIdentifier, payloadResult);
                }
            }
        };
        // Patches the live global config only after init has created it; before that, init picks
        // up the stored field.
        if (mGlobalActivityConfig != null) {
            mGlobalActivityConfig.mOnJsActionListener = mOnJsActionListener;
        }
    }

    /**
     * Same pattern as setOnJsActionListener: the wrapper is kept in mOnWebCloseListener and
     * reaches the SDK either here, if init has run, or at init time. On close, the engine receives
     * the current mIdentifier, or "mIdentifier" when it is empty.
     */
    public void setOnWebCloseListener(OnActivitySDKCallback.OnWebCloseCallback onWebCloseListener) {
        LogUtil.d("setOnWebCloseListener onWebCloseListener=" + onWebCloseListener);
        mOnWebCloseListener = new ActivitySDK.OnWebCloseListener() {
            @Override
            public void onWebClose() {
                LogUtil.d("setOnWebCloseListener onWebClose mIdentifier=" + mIdentifier);
                if (onWebCloseListener != null) {
                    onWebCloseListener.onWebClose(TextUtils.isEmpty(mIdentifier) ? "mIdentifier" : mIdentifier);
                }
            }
        };
        // Null before the first init; init then copies mOnWebCloseListener itself.
        if (mGlobalActivityConfig != null) {
            mGlobalActivityConfig.mOnWebCloseListener = mOnWebCloseListener;
        }
    }

    /**
     * Returns -1 for an empty config and leaves existing state alone. Otherwise it parses the JSON
     * into the global config (created on the first call), derives mAppId, attaches the stored
     * listeners and initialises the SDK with the application context of the current Unity
     * activity.
     */
    public int init(String config) {
        // Runs before the empty check, so debug logging is switched on even when init then returns
        // -1.
        LogUtil.setDebug();
        LogUtil.d("init config=" + config);
        if (TextUtils.isEmpty(config)) {
            return -1;
        }

        // Created only once; repeated init calls update this same object, which the open methods
        // then customise.
        if (mGlobalActivityConfig == null) {
            mGlobalActivityConfig = mGlobalBuilder.build();
        }
        ActivityConfigTool.parseConfigJson(mGlobalActivityConfig, config);
        if (mGlobalActivityConfig.mSignatureInfo != null) {
            // Only the first entry's key is used; with several signature entries, the iterator
            // order of the parsed map decides which key becomes mAppId.
            Map.Entry<String,String> firstEntry = mGlobalActivityConfig.mSignatureInfo.entrySet().iterator().next();
            if (firstEntry != null) {
                mAppId = firstEntry.getKey();
            }
        }
        // Copies whatever listeners are stored at this moment, including nulls, so a listener set
        // before init is not lost.
        mGlobalActivityConfig.mOnWebCloseListener = mOnWebCloseListener;
        mGlobalActivityConfig.mOnJsActionListener = mOnJsActionListener;
        mGlobalActivityConfig.mOnSurveyFinishListener = mOnSurveyFinishListener;
        LogUtil.d("init serviceEnable=" + mGlobalActivityConfig.serviceEnable);
        // Needs UnityPlayer.currentActivity to be set, since its application context is read here.
        ActivitySDK.getInstance().init(UnityPlayer.currentActivity.getApplicationContext(), mGlobalActivityConfig);
        return 0;
    }

    /**
     * Runs on the caller's thread, unlike the view methods. PayloadTool turns the JSON payload
     * into the SDK's user-info object, and -1 is returned only for an empty payload.
     */
    public int setGameUserInfo(String payload) {
        LogUtil.d("setGameUserInfo payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        ActivitySDK.getInstance().setGameUserInfo(UnityPlayer.currentActivity.getApplicationContext(), PayloadTool.generateGameUserInfo(payload));
        return 0;
    }

    /**
     * Returns 0 as soon as the work is posted, so the engine learns of problems only through later
     * callbacks or logs. Only an empty url gives -1; name and config may be empty.
     */
    public int openWebView(String name, String url, String config) {
        LogUtil.d("openWebView url=" + url + ", config=" + config + ", name=" + name);
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        // Posted so that assigning mIdentifier, re-initialising the SDK and showing the view all
        // happen in order on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Set before the view opens so that JS actions and close events from this view
                // already report this name.
                mIdentifier = name;
                // Each open builds its own config from the global one plus this call's config JSON,
                // then re-initialises the SDK with it before showing.
                mCurrentActivityConfig = ActivityConfigTool.customizeConfig(mGlobalActivityConfig, config);
                ActivitySDK.getInstance().init(mCurrentActivityConfig);
                // Shown in the activity Unity is currently running, not the application context.
                ActivitySDK.getInstance().showWebViewWithUrl(UnityPlayer.currentActivity, url);
            }
        });
        return 0;
    }

    /**
     * config customises the view the same way openWebView's config does. payload is read only for
     * the id that is sent back with the survey result.
     */
    public int openSurvey(String name, String url, String config, String payload, OnActivitySDKCallback.OnSurveyFinishCallback onSurveyFinishCallback) {
        // Same flow as openWebView, except that it shows a survey and registers a finish listener
        // only for this survey; mOnSurveyFinishListener is not involved. Returns -1 only when url
        // is empty.
        LogUtil.d("openSurvey url=" + url + ", name=" + name + ", payload=" + payload + ", config=" + config);
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        LogUtil.d("openSurvey name=" + name + " , payload=" + config);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Overwrites the name shared with other views; the survey result later reports
                // whatever mIdentifier holds when it finishes.
                mIdentifier = name;
                mCurrentActivityConfig = ActivityConfigTool.customizeConfig(mGlobalActivityConfig, config);
                ActivitySDK.getInstance().init(mCurrentActivityConfig);
                ActivitySDK.getInstance().showSurveyUrl(UnityPlayer.currentActivity, url, null,
                        new ActivitySDK.OnSurveyFinishListener() {
                            @Override
                            public void onSurveyFinish(String surveyId, String answerId) {
                                // Builds {"surveyId":...,"answerId":...} and wraps it with the id
                                // read from the caller's payload, so the engine can match this
                                // result to its request. Any exception here is printed and the
                                // result is dropped.
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("surveyId", surveyId);
                                    jsonObject.put("answerId", answerId);
                                    if (onSurveyFinishCallback != null) {
                                        // The id comes from the payload captured when openSurvey
                                        // was called, not from mIdentifier.
                                        String payloadResult = PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload), jsonObject.toString());
                                        LogUtil.d("openSurvey onSurveyFinish name=" + mIdentifier + ", payloadResult=" + payloadResult);
                                        onSurveyFinishCallback.onSurveyFinish(TextUtils.isEmpty(mIdentifier) ? "mIdentifier" : mIdentifier, payloadResult);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        return 0;
    }

    /**
     * Same steps as openWebView, but the SDK opens its live-show view with the given url.
     */
    public int OpenCommonLiveShowWebView(String name, String url, String config) {
        LogUtil.d("OpenCommonLiveShowWebView url=" + url + ", name=" + name + ", config=" + config);
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        LogUtil.d("OpenCommonLiveShowWebView name=" + name + " , config=" + config);
        // Posted for the same reason as the other opens: identifier, config and SDK init must be
        // set on the UI thread before the view opens.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            mIdentifier = name;
            mCurrentActivityConfig = ActivityConfigTool.customizeConfig(mGlobalActivityConfig, config);
            ActivitySDK.getInstance().init(mCurrentActivityConfig);
            ActivitySDK.getInstance().openCommonLiveShowView(UnityPlayer.currentActivity, url);
            }
        });
        return 0;
    }

    /**
     * name is only logged; the SDK's close is called on the main thread for whatever view it is
     * showing. Always returns 0.
     */
    public int closeWebView(String name) {
        LogUtil.d("closeWebView name=" + name);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivitySDK.getInstance().close();
            }
        });
        return 0;
    }

    /**
     * Returns -1 only for an empty payload. The send itself is posted to the main thread, and the
     * JS reply reaches the engine together with the current mIdentifier, or "mIdentifier" when it
     * is empty.
     */
    public int sendEventToJs(String name, String payload, OnActivitySDKCallback.OnNativeToJsCallback onNativeToJsCallback) {
        LogUtil.d("sendEventToJs payload=" + payload + ", name=" + name);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Created lazily on the main thread, where every put and remove below also runs.
                if (mNativeToJsMap == null) {
                    mNativeToJsMap = new HashMap<>();
                }
                String nativeToJsId = EngineIdentifierTool.generateNativeMsgId();
                LogUtil.d("sendEventToJs nativeToJsId=" + nativeToJsId);
                // Stored under a new id per send, so several events can be in flight at once.
                mNativeToJsMap.put(nativeToJsId, onNativeToJsCallback);
                ActivitySDK.getInstance().nativeToJs(payload, new ActivitySDK.OnJsResponseListener() {
                    @Override
                    public void onJsResponse(String response) {
                        LogUtil.d("sendEventToJs onJsResponse response=" + response);
                        // The reply reaches the engine through the captured callback; removing the
                        // entry keeps the map to unanswered sends only.
                        mNativeToJsMap.remove(nativeToJsId);
                        if (onNativeToJsCallback != null) {
                            onNativeToJsCallback.onNativeToJs(TextUtils.isEmpty(mIdentifier) ? "mIdentifier" : mIdentifier, response);
                        }
                    }
                });
            }
        });
        return 0;
    }

    /**
     * Completes a JS action started through setOnJsActionListener. Expects JSON such as {"id":"<id
     * from the action payload>","value":"result"}. Returns -1 only when no JS action has yet
     * created mCallBackMap; bad JSON, unknown ids and empty values are handled after 0 has been
     * returned.
     */
    public int responseToJs(String name, String payload) {
        LogUtil.d("responseToJs payload=" + payload + ", name=" + name);

        // Checked on the calling thread before posting, so a call that arrives before any JS
        // action fails at once with -1.
        if (mCallBackMap == null) {
            LogUtil.e("responseToJs mCallBackMap = null");
            return -1;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A malformed payload throws JSONException here, which is printed; no callback
                    // is completed.
                    JSONObject responseJson = new JSONObject(payload);
                    LogUtil.d("responseToJs payload=" + payload);
                    // Both keys must be present; a payload lacking either is ignored without any
                    // log beyond the payload itself.
                    if (responseJson.has("id") && responseJson.has("value")) {
                        String id = responseJson.getString("id");
                        LogUtil.d("responseToJs id=" + id);
                        if (!TextUtils.isEmpty(id) && mCallBackMap.containsKey(id)) {
                            ResultCallBack callBack = mCallBackMap.get(id);
                            // An empty value completes nothing and leaves the entry in place, so
                            // the same id can still be answered later with a non-empty value.
                            if (callBack != null && !TextUtils.isEmpty(responseJson.getString("value"))) {
                                callBack.onResult(responseJson.getString("value"));
                                // Removed only after delivery, so each id is answered once; a
                                // second responseToJs with the same id finds no entry.
                                mCallBackMap.remove(id);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return 0;
    }

    public int getActivityData(String payload, OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("getActivityData payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        // Runs on the caller's thread with the app id from init and the literal "mIdentifier" as
        // the name; the result arrives through onActivityDataCallback, and the two methods below
        // follow the same pattern.
        ActivityPlatformTool.getActivityData(UnityPlayer.currentActivity.getApplicationContext(), mAppId, "mIdentifier", payload,
                onActivityDataCallback);
        return 0;
    }

    public int getActivityList(String payload, OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("getActivityList payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        ActivityPlatformTool.getActivityList(UnityPlayer.currentActivity.getApplicationContext(), mAppId, "mIdentifier", payload,
                onActivityDataCallback);
        return 0;
    }

    public int getActivityDetail(String payload, OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("getActivityDetail payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        ActivityPlatformTool.getActivityDetail(UnityPlayer.currentActivity.getApplicationContext(), mAppId, "mIdentifier", payload,
                onActivityDataCallback);
        return 0;
    }

    public int showActivityListByTypes(String payload, OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("showActivityListByTypes payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        // Unlike the other data calls, this one takes the name from the payload and stores it in
        // the shared mIdentifier on the calling thread, which changes the name later view
        // callbacks report.
        mIdentifier = PayloadTool.parseMessagePayload(payload);
        ActivityPlatformTool.showActivityListByTypes(mAppId, TextUtils.isEmpty(mIdentifier) ? "mIdentifier" : mIdentifier, payload, onActivityDataCallback);
        return 0;
    }


    public int showActivityListByTypesAndExtend(String payload, OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("showActivityListByTypesAndExtend payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        // Sets the shared mIdentifier from the payload just as showActivityListByTypes does, but
        // passes no app id.
        mIdentifier = PayloadTool.parseMessagePayload(payload);
        ActivityPlatformTool.showActivityListByTypesAndExtend(TextUtils.isEmpty(mIdentifier) ? "mIdentifier" : mIdentifier, payload, onActivityDataCallback);
        return 0;
    }

    public int getActivityListByTypes(String payload, OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("getActivityListByTypes payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        // Like the award calls below, this sends only the literal "mIdentifier" name and the
        // payload, without mAppId.
        ActivityPlatformTool.getActivityListByTypes("mIdentifier", payload, onActivityDataCallback);
        return 0;
    }


    public int getActivityAwardsList(String payload, OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("getActivityAwardsList payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        ActivityPlatformTool.getActivityAwardsList("mIdentifier", payload, onActivityDataCallback);
        return 0;
    }

    public int GetActivityAwardsStatus(String payload, OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("GetActivityAwardsStatus payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        ActivityPlatformTool.GetActivityAwardsStatus("mIdentifier", payload, onActivityDataCallback);
        return 0;
    }

    public int ReceiveActivityAwards(String payload, OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("ReceiveActivityAwards payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        ActivityPlatformTool.ReceiveActivityAwards("mIdentifier", payload, onActivityDataCallback);
        return 0;
    }

    /**
     * Expects {"value":["url1","url2"]}; each array entry becomes one url. A payload with no
     * "value", or one that fails to parse, leaves the list empty, so nothing is downloaded and 0
     * is still returned.
     */
    public int preDownloadHtmlResource(String payload) {
        LogUtil.d("preDownloadHtmlResource payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        List<String> urlList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(payload);
            if (jsonObject.has("value")) {
                //{"value": ["A", "B", "C", "D"]}
                String valueArray = jsonObject.optString("value");
                JSONArray jsonArray = new JSONArray(valueArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    urlList.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The SDK is called only when at least one url was collected; an empty array such as
        // {"value":[]} triggers no download.
        if (urlList.size() > 0) {
            ActivitySDK.getInstance().preDownloadHtmlResource(UnityPlayer.currentActivity.getApplicationContext(), urlList);
        }
        return 0;
    }

    /**
     * Returns the measured value directly, not a status code; the height getter below does the
     * same.
     */
    public int getScreenWidth() {
        return ScreenUtil.getScreenWidth(UnityPlayer.currentActivity);
    }

    public int getScreenHeight() {
        return ScreenUtil.getScreenHeight(UnityPlayer.currentActivity);
    }


    /**
     * Shown with the application context on the calling thread; the call always returns 0.
     */
    public int showToast(String toast) {
        Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
        return 0;
    }

    public int getSocialForumData(String payload, OnActivitySDKCallback.OnActivityDataCallback onActivityDataCallback) {
        LogUtil.d("getSocialForumData payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        ActivityPlatformTool.getSocialForumData(mAppId, "mIdentifier", payload, onActivityDataCallback);
        return 0;
    }

    /**
     * Returns -1 for an empty payload; otherwise GCodeTool handles the request and answers through
     * onCommonCallback. getRolesWithServerId below follows the same pattern.
     */
    public int redeemCodeVerify(String payload, OnActivitySDKCallback.OnCommonCallback onCommonCallback) {
        LogUtil.d("redeemCodeVerify payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        GCodeTool.redeemCodeVerify(payload, onCommonCallback);
        return 0;
    }

    public int getRolesWithServerId(String payload, OnActivitySDKCallback.OnCommonCallback onCommonCallback) {
        LogUtil.d("getRolesWithServerId payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        GCodeTool.getRolesWithServerId(payload, onCommonCallback);
        return 0;
    }

    /**
     * Only the payload is checked; the file bytes and their length are passed on as given.
     */
    public int graphicClippingAndShareSocialForumWithUrl(String payload, byte[] fileData, int fileDataLength, OnActivitySDKCallback.OnCommonCallback onCommonCallback) {
        LogUtil.d("graphicClippingAndShareSocialForumWithUrl payload=" + payload + ", fileDataLength=" + fileDataLength);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        ActivityPlatformTool.graphicClippingAndShareSocialForumWithUrl(payload, fileData, fileDataLength, onCommonCallback);
        return 0;
    }


    /**
     * Needs at least one of deeplink and webUrl: with both empty it logs an error and returns
     * without calling the listener. With, say, an empty deeplink and a web url, the bean is still
     * built and the SDK decides how to open it.
     */
    public void OpenDeeplinkUrl(String deeplink, String webUrl, OnActivitySDKCallback.IOpenDeeplinkUrlListener listener) {

        LogUtil.d("OpenDeeplinkUrl deeplink=" + deeplink + ", url=" + webUrl);
        if (TextUtils.isEmpty(deeplink) && TextUtils.isEmpty(webUrl)) {
            LogUtil.e("OpenDeeplinkUrl parma null.");
            return;
        }

        DeeplinkBean.Builder builder = new DeeplinkBean.Builder();
        // Empty strings are passed into the bean as they are; only the both-empty case is stopped
        // above.
        DeeplinkBean deeplinkBean = builder.setDeeplink(deeplink).setUrl(webUrl).build();

        ActivitySDK.getInstance()
                .openDeeplinkUrl(UnityPlayer.currentActivity, deeplinkBean, new ActivitySDK.IOpenDeeplinkUrlListener() {
                    @Override
                    public void onSuccess() {

                        LogUtil.d("OpenDeeplinkUrl onSuccess");
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {

                        LogUtil.d("OpenDeeplinkUrl onFail code" + code + ", msg=" + msg);
                        if (listener != null) {
                            listener.onFail(code, msg);
                        }

                    }
                });

    }

    /**
     * Sends the image bytes, path and save flag to the SDK's editor with no input checks.
     */
    public void OpenImageEdit(byte[] imageData, String imagePath, boolean isSave, OnActivitySDKCallback.IImageEditorListener listener) {

        LogUtil.d("imagePath=" + imagePath + ", saveAlbum=" + isSave);
        if (imageData != null) {
            LogUtil.d("fileDataLength=" + imageData.length);
        }

        AlbumEditorInfo.Builder builder = new AlbumEditorInfo.Builder();
        AlbumEditorInfo albumEditorInfo = builder.setImageData(imageData)
                                                .setImagePath(imagePath)
                                                .setSaveAlbum(isSave).build();

        ActivitySDK.getInstance()
                .openImageEditWithImageData(UnityPlayer.currentActivity, albumEditorInfo,
                        new ActivitySDK.IImageEditorListener() {
                            @Override
                            public void onSuccess(byte[] data) {

                                LogUtil.d("OpenImageEdit onSuccess");
                                if (listener != null) {
                                    // The edited bytes are encoded with Base64Util before
                                    // forwarding, so the engine receives text rather than a byte
                                    // array.
                                    listener.onSuccess(Base64Util.encode(data));
                                }
                            }

                            @Override
                            public void onFail(int code, String msg) {

                                LogUtil.d("OpenImageEdit onFail code" + code + ", msg=" + msg);
                                if (listener != null) {
                                    listener.onFail(code, msg);
                                }
                            }
                });
    }

    /**
     * Forwards bytes and path to the SDK without checks; success and failure are passed through as
     * they arrive.
     */
    public void SaveImageToPhotoAlbum(byte[] imageData, String imagePath, OnActivitySDKCallback.ISaveAlbumPhotoListener listener) {
        LogUtil.d("imagePath=" + imagePath);
        if (imageData != null) {
            LogUtil.d("fileDataLength=" + imageData.length);
        }

        ActivitySDK.getInstance()
                .saveImageToPhotoAlbum(UnityPlayer.currentActivity, imageData, imagePath,
                        new ActivitySDK.ISaveAlbumPhotoListener() {
                    @Override
                    public void onSuccess() {

                        LogUtil.d("SaveImageToPhotoAlbum onSuccess");
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LogUtil.d("SaveImageToPhotoAlbum onFail code" + code + ", msg=" + msg);
                        if (listener != null) {
                            listener.onFail(code, msg);
                        }
                    }
                });
    }

    /**
     * Forwards the path to the SDK player. The engine hears onComplete when playback finishes or
     * onFail with the SDK's code and message.
     */
    public void PlayVideoWithPath(String videoPath, OnActivitySDKCallback.IVodShowListener listener) {

        LogUtil.d("imagePath=" + videoPath);
        ActivitySDK.getInstance().playVideoWithPath(UnityPlayer.currentActivity, videoPath, new IVodShowListener() {
            @Override
            public void onComplete() {
                LogUtil.d("PlayVideoWithPath onSuccess");
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFail(int code, String msg) {

                LogUtil.d("PlayVideoWithPath onFail code" + code + ", msg=" + msg);
                if (listener != null) {
                    listener.onFail(code, msg);
                }
            }
        });
    }

    /**
     * Closes the SDK video player directly on the caller's thread, without posting.
     */
    public void CloseVideoPlayer() {

        LogUtil.d("CloseVideoPlayer");
        ActivitySDK.getInstance().closeVideoPlayer();
    }

    public void AbortShowingActivityList() {
        LogUtil.d("AbortShowingActivityList");
        ActivitySDK.getInstance().abortShowingActivityList();
    }

    /**
     * Returns -1 when appId or actType is empty; otherwise 0, with the result arriving through the
     * listener.
     */
    public int GetActivityMaterialActIdList(String appId, String actType, OnActivitySDKCallback.OnGetArticleMaterialActIdListListener listener) {

        LogUtil.d("appId=" + appId + ", activityType=" + actType);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(actType)) {
            return -1;
        }

        Type type = new TypeToken<List<String>>(){}.getType();

        // actType must be a JSON array of strings, for example ["a","b"], which becomes a
        // two-element list for the SDK.
        List<String> actTypes = GsonUtil.fromJson(actType, type);

        ActivitySDK.getInstance()
                .getArticleMaterialActIdListWithAppId(appId, actTypes, new ActivitySDK.OnGetArticleMaterialActIdListListener() {
                    @Override
                    public void onSuccess(List<String> list) {
                        LogUtil.d("GetActivityMaterialActIdList onSuccess list=" + list);
                        if (listener != null) {
                            // A null or empty result is replaced by a new empty list before
                            // serialising, so both cases give the engine the same string.
                            if (list != null && list.size() > 0) {
                                listener.onSuccess(GsonUtil.getJsonString(list));
                            } else {
                                ArrayList<String> strings = new ArrayList<>(0);
                                listener.onSuccess(GsonUtil.getJsonString(strings));
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LogUtil.d("GetActivityMaterialActIdList onFail code" + code + ", msg=" + msg);
                        if (listener != null) {
                            listener.onFail(code, msg);
                        }
                    }
                });
        return 0;
    }

    /**
     * Unlike GetActivityMaterialActIdList there is no empty check and no status code. actType is
     * parsed the same way and the boolean result is passed straight through.
     */
    public void GetActivityMaterialActIdExist(String actType, OnActivitySDKCallback.OnGetArticleMaterialStatusListListener listener) {

        LogUtil.d("activityType=" + actType);

        Type type = new TypeToken<List<String>>(){}.getType();

        List<String> actTypes = GsonUtil.fromJson(actType, type);
        ActivitySDK.getInstance()
                .getActivityMaterialActIdExist(actTypes, new ActivitySDK.OnGetArticleMaterialStatusListListener() {
                    @Override
                    public void onSuccess(boolean status) {
                        LogUtil.d("GetActivityMaterialActIdExist onSuccess exist=" + status);
                        if (listener != null) {
                            listener.onSuccess(status);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {

                        LogUtil.d("GetActivityMaterialActIdExist onFail code" + code + ", msg=" + msg);
                        if (listener != null) {
                            listener.onFail(code, msg);
                        }
                    }
                });
    }

    /**
     * Registers a handler with the SDK's chat API; each status change it reports is forwarded to
     * the engine's listener as a boolean.
     */
    public void ServiceOnlineStatusUpdate(OnActivitySDKCallback.ICustomerServiceOnlineListener listener) {
        LogUtil.d("ServiceOnlineStatusUpdate");
        ActivitySDK.getInstance().chatAPI().serviceOnlineStatusUpdateHandler(new ICustomerServiceOnlineListener() {
            @Override
            public void onStatus(boolean isOnline) {
                LogUtil.d("ServiceOnlineStatusUpdate onStatus isOnline= " + isOnline);
                if (listener != null) {
                    listener.onStatus(isOnline);
                }
            }
        });
    }

    /**
     * Asks the chat API for the service user info once and forwards it as JSON text.
     */
    public void GetVipServiceUserInfo(OnActivitySDKCallback.ICustomerServiceInfoBeanCallback callback) {
        LogUtil.d("GetVipServiceUserInfo");
        ActivitySDK.getInstance().chatAPI().getServiceUserInfoWithSuccess(new ICustomerServiceInfoBeanCallback() {
            @Override
            public void onSuccess(WMKefuServiceInfo wmKefuServiceInfo) {

                // Serialised with GsonUtil so the engine receives a string rather than the SDK's
                // info object.
                String jsonString = GsonUtil.getJsonString(wmKefuServiceInfo);
                LogUtil.d("ReceiveServiceSingleMessage onSuccess wmKefuServiceInfoJson=" + jsonString);
                if (callback != null) {
                    callback.onSuccess(jsonString);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.d("ReceiveServiceSingleMessage onFail code" + code + ", msg=" + msg);
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * Registers a message listener with the chat API; each message is forwarded with its type and
     * unread count.
     */
    public void ReceiveServiceSingleMessage(OnActivitySDKCallback.ICustomerServiceReceiveMsgListener listener) {
        LogUtil.d("ReceiveServiceSingleMessage");
        ActivitySDK.getInstance().chatAPI().receiveServiceSingleMessage(new ICustomerServiceReceiveMsgListener<MXMessage>() {
            @Override
            public void onReceiveMsg(int type, int unreadMsgCount, MXMessage result) {

                // The message object is turned into JSON text here, so the engine listener takes a
                // string.
                String jsonString = GsonUtil.getJsonString(result);
                LogUtil.d("ReceiveServiceSingleMessage onReceiveMsg type= " + type + ", unreadCount= " + unreadMsgCount + ",result= " + jsonString);
                if (listener != null) {
                    listener.onReceiveMsg(type, unreadMsgCount, jsonString);
                }
            }
        });
    }

    /**
     * Returns -1 for an empty serviceId; otherwise the board text, error text and server status
     * from the SDK are passed through unchanged.
     */
    public int GetOutOfServiceAnnouncement(String serviceId, OnActivitySDKCallback.IOutOfServerTipsListener listener) {
        LogUtil.d("serviceId=" + serviceId);

        if (TextUtils.isEmpty(serviceId)) {
            return -1;
        }
        ActivitySDK.getInstance()
                .getOutOfServiceAnnouncement(serviceId, new ActivitySDK.IOutOfServerTipsListener() {
                    @Override
                    public void onSuccess(String boardContent, String errorContent, int serverStatus) {
                        LogUtil.d("GetOutOfServiceAnnouncement onSuccess boardContent= " + boardContent + ", errorContent=" + errorContent + ", serverStatus=" + serverStatus);
                        if (listener != null) {
                            listener.onSuccess(boardContent, errorContent, serverStatus);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LogUtil.d("GetOutOfServiceAnnouncement onFail code" + code + ", msg=" + msg);
                        if (listener != null) {
                            listener.onFail(code, msg);
                        }
                    }
                });
        return 0;
    }

    /**
     * Returns the SDK's status for this permission type directly, not the 0/-1 convention used by
     * the request methods.
     */
    public int CheckPermissionStatus(int permissionType) {
        LogUtil.d("permissionType=" + permissionType);
        int status = ActivitySDK.getInstance().checkPermissionStatus(UnityPlayer.currentActivity, permissionType);
        LogUtil.d("status=" + status);
        return status;
    }

    /**
     * The type and status passed to the engine come from the SDK's callback, not from the argument
     * given here.
     */
    public void RequestPermission(int permissionType, OnActivitySDKCallback.IRequestPermissionListener listener) {
        LogUtil.d("permissionType=" + permissionType);
        ActivitySDK.getInstance()
                .requestPermission(UnityPlayer.currentActivity, permissionType, new ActivitySDK.IRequestPermissionListener() {
                    @Override
                    public void onRequestResult(int permissionType, int permissionStatus) {
                        LogUtil.d("permissionType=" + permissionType + ", permissionStatus=" + permissionStatus);
                        if (listener != null) {
                            listener.onRequestResult(permissionType, permissionStatus);
                        }
                    }
                });
    }

    /**
     * Opens the system permission settings from the current Unity activity.
     */
    public void JumpToPermissionSetting() {
        LogUtil.d("JumpToPermissionSetting");
        ActivitySDK.getInstance().jumpToPermissionSetting(UnityPlayer.currentActivity);
    }

    /**
     * Set by setOnJsActionListener and copied into the global config by init; public, so it can
     * also be assigned from outside.
     */
    public ActivitySDK.OnJsActionListener mOnJsActionListener;
    public ActivitySDK.OnWebCloseListener mOnWebCloseListener;
    /**
     * Copied into the global config by init; openSurvey does not read it, since it gives the SDK
     * its own per-survey listener.
     */
    public ActivitySDK.OnSurveyFinishListener mOnSurveyFinishListener;
}
