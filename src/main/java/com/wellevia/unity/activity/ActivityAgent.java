/*
 * Bridges a Unity game to the ActivitySDK: most engine-facing methods take JSON payload strings,
 * return -1 when a required argument is empty and 0 once the work is handed on to ActivitySDK or
 * to the platform and code tools. init builds one global ActivityConfig from a config string and
 * attaches the web-close, JS-action and survey listeners. Each open call posts to the main thread,
 * derives a per-page config from that global config, re-inits the SDK with it and shows the page.
 * setActivity should come first, since its stored activity and application context are passed to
 * the SDK. Callbacks that JS waits on are kept in maps under generated ids until the engine
 * answers through responseToJs or JS answers a sendEventToJs message.
 */
package com.wellevia.unity.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.callback.ResultCallBack;
import com.wellevia.unity.activity.tool.ActivityConfigTool;
import com.wellevia.unity.activity.tool.ActivityPlatformTool;
import com.wellevia.unity.activity.tool.EngineIdentifierTool;
import com.wellevia.unity.activity.tool.GCodeTool;
import com.wellevia.unity.activity.tool.LogUtil;
import com.wellevia.unity.activity.tool.PayloadTool;
import com.wellevia.unity.activity.utils.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAgent {

    /**
     * Held weakly so this singleton does not keep a destroyed Activity alive; getActivity can
     * therefore return null.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * Application context rather than the Activity, so it outlives it; it stays null until
     * setActivity succeeds, and init, setGameUserInfo and some platform requests pass it on as it
     * is.
     */
    private Context mContext;
    /**
     * Created in the constructor with setUseByEngine(true) and built only once, on the first
     * successful init.
     */
    private ActivityConfig.Builder mGlobalBuilder; // 活动配置builder
    /**
     * Rebuilt by every open call from the global config plus that call's own config string,
     * leaving the global config as the base for the next page.
     */
    private ActivityConfig mCurrentActivityConfig; // 当前活动配置
    /**
     * Created on the first init; later init calls parse their config into this same object rather
     * than into a fresh one.
     */
    private ActivityConfig mGlobalActivityConfig;  // 全局活动配置
    /**
     * Key of the first signature entry found by init; it stays null until then and is passed to
     * several platform requests.
     */
    private String mAppId;
    /**
     * Receiver name reported to the engine, set by each open call and by the
     * showActivityListByTypes calls; callbacks fall back to the literal "mIdentifier" when it is
     * null or empty.
     */
    private String mIdentifier;
    /**
     * Public wrappers built by the setters below; init copies whatever they hold at that moment
     * into the global config.
     */
    public ActivitySDK.OnJsActionListener mOnJsActionListener;
    public ActivitySDK.OnWebCloseListener mOnWebCloseListener;
    public ActivitySDK.OnSurveyFinishListener mOnSurveyFinishListener; // 问卷调查回调
    /**
     * Pending JS action callbacks keyed by the id that was sent to the engine; created on the
     * first JS action and drained by responseToJs.
     */
    private HashMap<String, ResultCallBack> mCallBackMap;
    /**
     * Native-to-JS callbacks keyed by message id, each entry removed when its JS response arrives.
     */
    private HashMap<String, OnActivitySDKCallback.OnNativeToJsCallback> mNativeToJsMap;
    /**
     * Bound to the main looper so page opening, closing and JS messaging run on the UI thread
     * whatever thread the engine calls from.
     */
    private final Handler mHandler;

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, the first time getInstance
     * touches Holder.
     */
    private static class Holder {
        public static final ActivityAgent INSTANCE = new ActivityAgent();
    }

    public static ActivityAgent getInstance() {
        return Holder.INSTANCE;
    }

    private ActivityAgent() {
        mGlobalBuilder = new ActivityConfig.Builder().setUseByEngine(true);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null activity returns -1 and leaves the earlier activity and context in place; otherwise
     * both are replaced and 0 is returned.
     */
    public int setActivity(Activity activity) {
        if (activity == null) {
            return -1;
        }

        mActivityRef = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();
        return 0;
    }

    /**
     * Returns null if setActivity never ran or the Activity has been collected; the result goes
     * straight to the SDK show calls.
     */
    private Activity getActivity() {
        if (mActivityRef == null) {
            LogUtil.d("mActivityRef getActivity null!");
            return null;
        }
        return mActivityRef.get();
    }

    /**
     * Each JS action gets a fresh id and its ResultCallBack is stored under it; the engine
     * receives the receiver name and a payload built from that id and the action text, so it can
     * answer later through responseToJs using the same id.
     */
    public void setOnJsActionListener(final OnActivitySDKCallback.OnJsActionCallback onJsActionCallback) {
        LogUtil.d("setOnJsActionListener onJsActionCallback=" + onJsActionCallback);
        mOnJsActionListener = new ActivitySDK.OnJsActionListener() {
            @Override
            public void onJsAction(String action, final ResultCallBack resultCallBack) {
                LogUtil.d("setOnJsActionListener onJsAction action=" + action);
                String jsActionId = EngineIdentifierTool.generateJsActionId();
                if (mCallBackMap == null) {
                    mCallBackMap = new HashMap<>();
                }

                mCallBackMap.put(jsActionId, resultCallBack);
                LogUtil.d("setOnJsActionListener mCallBackMap put jsActionId=" + jsActionId);
                if (onJsActionCallback != null) {
                    String payloadResult = PayloadTool.generateResultPayload(jsActionId, action);
                    LogUtil.d("setOnJsActionListener onJsAction name=" + mIdentifier + ", payloadResult=" + payloadResult);
                    onJsActionCallback.onJsAction(TextUtils.isEmpty(mIdentifier) ? "mIdentifier" : mIdentifier, payloadResult);
                }
            }
        };

        // 已初始化时同步更新全局配置中的监听器
        if (mGlobalActivityConfig != null) {
            // Patches the live global config when init has already run, because init copies the
            // listener only at the moment it runs.
            mGlobalActivityConfig.mOnJsActionListener = mOnJsActionListener;
        }
    }

    // 活动关闭回调
    public void setOnWebCloseListener(final OnActivitySDKCallback.OnWebCloseCallback onWebCloseListener) {
        LogUtil.d("setOnWebCloseListener onWebCloseListener=" + onWebCloseListener);
        mOnWebCloseListener = new ActivitySDK.OnWebCloseListener() {
            @Override
            public void onWebClose() {
                LogUtil.d("setOnWebCloseListener onWebClose mIdentifier=" + mIdentifier);
                if (onWebCloseListener != null) {
                    // Reports only the receiver name of the page opened last, since mIdentifier
                    // holds a single name.
                    onWebCloseListener.onWebClose(!TextUtils.isEmpty(mIdentifier)? mIdentifier : "mIdentifier");
                }
            }
        };

        if (mGlobalActivityConfig != null) {
            mGlobalActivityConfig.mOnWebCloseListener = mOnWebCloseListener;
        }
    }

    // 初始化sdk
    public int init(String config) {
        LogUtil.d("init config=" + config);

        // An empty or null config returns -1 before any config is built or the SDK is initialized.
        if (TextUtils.isEmpty(config)) {
            return -1;
        }

        // 生成全局配置
        if (mGlobalActivityConfig == null) {
            mGlobalActivityConfig = mGlobalBuilder.build();
        }

        // 1.解析相关参数，配置参数
        ActivityConfigTool.parseConfigJson(mGlobalActivityConfig, config);

        // 取第一个签名信息的appId
        if (mGlobalActivityConfig.mSignatureInfo != null) {
            // Takes the key of the first entry the map's iterator yields; which entry that is
            // depends on the map type parseConfigJson fills.
            Map.Entry<String, String> firstEntry = mGlobalActivityConfig.mSignatureInfo.entrySet().iterator().next();
            if (firstEntry != null) {
                mAppId = firstEntry.getKey();
            }
        }

        // 2.设置关闭回调和js回调
        mGlobalActivityConfig.mOnWebCloseListener = mOnWebCloseListener;
        // Overwrites the listener fields of the parsed config with the wrappers held here,
        // including null when a setter has not been called yet.
        mGlobalActivityConfig.mOnJsActionListener = mOnJsActionListener;

        // 3.问卷调查回调
        mGlobalActivityConfig.mOnSurveyFinishListener = mOnSurveyFinishListener;

        // Uses the application context saved by setActivity; 0 is returned once this call comes
        // back, with no check of its outcome.
        ActivitySDK.getInstance().init(mContext, mGlobalActivityConfig);
        return 0;
    }

    // 设置玩家信息
    public int setGameUserInfo(String payload) {
        LogUtil.d("setGameUserInfo payload=" + payload);

        // Rejects an empty payload; otherwise PayloadTool converts it into game user info that is
        // handed to the SDK with the stored context.
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        // 1.解析游戏信息， 设置游戏用户信息
        ActivitySDK.getInstance().setGameUserInfo(mContext, PayloadTool.generateGameUserInfo(payload));
        return 0;
    }

    // 打开活动webview
    public int openWebView(final String name, final String url, final String config) {
        LogUtil.d("openWebView url=" + url + ", config=" + config + ", name=" + name);
        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        // Returns 0 at once; the page opens later on the main thread, so any failure there never
        // reaches the caller's return value.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Set inside the posted task, so callbacks arriving after this page opens report
                // this name until a later open call replaces it.
                mIdentifier = name;
                // 拼接出新的config后重新init，然后showwebview
                mCurrentActivityConfig = ActivityConfigTool.customizeConfig(mGlobalActivityConfig, config);

                // The SDK is re-initialized with the merged per-page config before showing, which
                // is why every open call repeats init while the global config remains unchanged as
                // the base.
                ActivitySDK.getInstance().init(mCurrentActivityConfig);
                ActivitySDK.getInstance().showWebViewWithUrl(getActivity(), url);
            }
        });

        return 0;
    }

    /**
     * Same flow as openWebView plus a finish listener: surveyId "s1" and answerId "a1" become
     * {"surveyId":"s1","answerId":"a1"}, and the engine gets a result payload pairing the id
     * parsed from payload with that JSON text.
     */
    public int openSurvey(final String name, final String url, final String config, final String payload, final OnActivitySDKCallback.OnSurveyFinishCallback onSurveyFinishCallback) {
        LogUtil.d("openSurvey url=" + url + ", name=" + name + ", payload=" + payload + ", config=" + config);
        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        LogUtil.d("openSurvey name=" + name + " , config=" + config);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIdentifier = name;
                mCurrentActivityConfig = ActivityConfigTool.customizeConfig(mGlobalActivityConfig, config);
                ActivitySDK.getInstance().init(mCurrentActivityConfig);

                // The finish listener here is given per call, separately from the
                // mOnSurveyFinishListener that init copies into the global config.
                ActivitySDK.getInstance().showSurveyUrl(getActivity(), url, null, new ActivitySDK.OnSurveyFinishListener() {
                    @Override
                    public void onSurveyFinish(String surveyId, String answerId) {
                        // Any exception from building the JSON or the result payload is printed
                        // and dropped, so the engine then receives no survey result.
                        try {
                            JSONObject surveyJson = new JSONObject();
                            surveyJson.put("surveyId",surveyId);
                            surveyJson.put("answerId",answerId);
                            if (onSurveyFinishCallback != null) {
                                String payloadResult = PayloadTool.generateResultPayload(PayloadTool.parseIdFromPayload(payload), surveyJson.toString());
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
     * Same main-thread merge, re-init and show sequence as openWebView, ending in
     * openCommonLiveShowView instead.
     */
    public int OpenCommonLiveShowWebView(final String name, final String url, final String config) {
        LogUtil.d("OpenCommonLiveShowWebView url=" + url + ", name=" + name + ", config=" + config);
        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        LogUtil.d("OpenCommonLiveShowWebView name=" + name + " , config=" + config);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIdentifier = name;
                // 拼接出新的config后重新init，然后open
                mCurrentActivityConfig = ActivityConfigTool.customizeConfig(mGlobalActivityConfig, config);
                ActivitySDK.getInstance().init(mCurrentActivityConfig);
                ActivitySDK.getInstance().openCommonLiveShowView(getActivity(), url);
            }
        });

        return 0;
    }

    // 关闭活动页面
    public int closeWebView(String name) {
        LogUtil.d("closeWebView name=" + name);

        // Posted to the same handler, so closing runs after any open task still queued, because
        // the handler runs tasks in the order they were posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivitySDK.getInstance().close();
            }
        });
        return 0;
    }

    // 发送事件给js
    public int sendEventToJs(String name, final String payload, final OnActivitySDKCallback.OnNativeToJsCallback onNativeToJsCallback) {
        LogUtil.d("sendEventToJs payload=" + payload + ", name=" + name);
        // Empty payloads are refused with -1; a null callback is still stored under its id.
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 1.生成id，缓存回调
                // 2.nativeToJs将payload传给活动

                if (mNativeToJsMap == null) {
                    mNativeToJsMap = new HashMap<>();
                }

                // A new id per message keeps concurrent sends in separate map entries.
                String nativeToJsId = EngineIdentifierTool.generateNativeMsgId();
                LogUtil.d("sendEventToJs nativeToJsId=" + nativeToJsId);

                mNativeToJsMap.put(nativeToJsId, onNativeToJsCallback);

                ActivitySDK.getInstance().nativeToJs(payload, new ActivitySDK.OnJsResponseListener() {
                    @Override
                    public void onJsResponse(String response) {
                        LogUtil.d("sendEventToJs onJsResponse response=" + response);
                        // The entry is removed before the engine is called, so each response
                        // clears its own id exactly once.
                        mNativeToJsMap.remove(nativeToJsId);
                        // 回调发送结果至engine
                        if (onNativeToJsCallback != null) {
                            // The response text is passed to the engine unchanged, with the
                            // current receiver name.
                            onNativeToJsCallback.onNativeToJs(TextUtils.isEmpty(mIdentifier) ? "mIdentifier":mIdentifier, response);
                        }
                    }
                });
            }
        });

        return 0;
    }


    // native通知结果给js
    public int responseToJs(String name, final String payload) {
        LogUtil.d("responseToJs payload=" + payload + ", name=" + name);
        // Returns -1 only when no JS action has arrived yet; a missing id or malformed JSON is
        // found later on the main thread and still yields 0.
        if (mCallBackMap == null) {
            LogUtil.e("responseToJs mCallBackMap = null");
            return -1;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 1.解析jsId
                    JSONObject payloadJson = new JSONObject(payload);

                    LogUtil.d("responseToJs payload=" + payload);
                    // Both id and value keys must be present; for example {"id":"7","value":"ok"}
                    // delivers "ok" to the callback stored under 7.
                    if (payloadJson.has("id") && payloadJson.has("value")) {
                        String jsId = payloadJson.getString("id");
                        LogUtil.d("responseToJs id=" + jsId);
                        if (!TextUtils.isEmpty(jsId) && mCallBackMap.containsKey(jsId)) {
                            // 2.获取jsCallback并执行
                            ResultCallBack callBack = mCallBackMap.get(jsId);
                            if (callBack != null) {
                                // 3.value非空时才回调并移除
                                if (!TextUtils.isEmpty(payloadJson.getString("value"))) {
                                    callBack.onResult(payloadJson.getString("value"));
                                    mCallBackMap.remove(jsId);
                                }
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

    /**
     * Asynchronous request through ActivityPlatformTool with the stored context and mAppId, which
     * is null before init finds signature info; the literal "mIdentifier" is passed as the name.
     */
    public int getActivityData(String payload, OnActivitySDKCallback.OnActivityDataCallback callback) {
        LogUtil.d("getActivityData payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        // 请求活动数据，回调
        ActivityPlatformTool.getActivityData(mContext, mAppId, "mIdentifier", payload, callback);
        return 0;
    }

    /**
     * Same shape as getActivityData, requesting the activity list instead.
     */
    public int getActivityList(String payload, OnActivitySDKCallback.OnActivityDataCallback callback) {
        LogUtil.d("getActivityList payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        // 请求活动列表，回调
        ActivityPlatformTool.getActivityList(mContext, mAppId, "mIdentifier", payload, callback);
        return 0;
    }

    /**
     * Same shape again, for a single activity's detail.
     */
    public int getActivityDetail(String payload, OnActivitySDKCallback.OnActivityDataCallback callback) {
        LogUtil.d("getActivityDetail payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        // 请求活动详情，回调
        ActivityPlatformTool.getActivityDetail(mContext, mAppId, "mIdentifier", payload, callback);
        return 0;
    }

    /**
     * Unlike the data getters, this sets mIdentifier from what PayloadTool.parseMessagePayload
     * extracts, so later close and JS callbacks also report that name.
     */
    public int showActivityListByTypes(String payload, OnActivitySDKCallback.OnActivityDataCallback callback) {
        LogUtil.d("showActivityListByTypes payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        mIdentifier = PayloadTool.parseMessagePayload(payload);
        ActivityPlatformTool.showActivityListByTypes(mAppId, TextUtils.isEmpty(mIdentifier) ? "mIdentifier" : mIdentifier, payload, callback);
        return 0;
    }

    /**
     * Same as showActivityListByTypes, but no app id is passed.
     */
    public int showActivityListByTypesAndExtend(String payload, OnActivitySDKCallback.OnActivityDataCallback callback) {
        LogUtil.d("showActivityListByTypesAndExtend payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        mIdentifier = PayloadTool.parseMessagePayload(payload);
        ActivityPlatformTool.showActivityListByTypesAndExtend(TextUtils.isEmpty(mIdentifier) ? "mIdentifier" : mIdentifier, payload, callback);
        return 0;
    }

    /**
     * Passes neither context nor app id, only the literal name, the payload and the callback.
     */
    public int getActivityListByTypes(String payload, OnActivitySDKCallback.OnActivityDataCallback callback) {
        LogUtil.d("getActivityListByTypes payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        ActivityPlatformTool.getActivityListByTypes("mIdentifier", payload, callback);
        return 0;
    }

    /**
     * Like getActivityListByTypes, with the same literal name and no app id.
     */
    public int getActivityAwardsList(String payload, OnActivitySDKCallback.OnActivityDataCallback callback) {
        LogUtil.d("getActivityAwardsList payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        // 请求活动礼包列表，回调
        ActivityPlatformTool.getActivityAwardsList("mIdentifier", payload, callback);
        return 0;
    }

    /**
     * Expects value to hold a JSON array as text, e.g. {"value":"[\"a.html\",\"b.html\"]"}; a real
     * array also works because optString yields its JSON text.
     */
    public int preDownloadHtmlResource(String payload) {
        LogUtil.d("preDownloadHtmlResource payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        List<String> htmlUrlArr = new ArrayList<>();
        try {
            JSONObject payloadJson = new JSONObject(payload);

            if (payloadJson.has("value")) {
                String value = payloadJson.optString("value");
                JSONArray jsonArray = new JSONArray(value);

                for (int i = 0; i < jsonArray.length(); i++) {
                    htmlUrlArr.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A parse error midway keeps the URLs read before it, and those are still downloaded; the
        // method returns 0 in every case after the empty check.
        if (htmlUrlArr.size() > 0) {
            // Uses Unity's current activity for the context rather than the one stored by
            // setActivity.
            ActivitySDK.getInstance().preDownloadHtmlResource(UnityPlayer.currentActivity.getApplicationContext(), htmlUrlArr);
        }
        return 0;
    }

    /**
     * Measured on UnityPlayer.currentActivity, not on the activity given to setActivity.
     */
    public int getScreenWidth() {
        return ScreenUtil.getScreenWidth(UnityPlayer.currentActivity);
    }

    public int getScreenHeight() {
        return ScreenUtil.getScreenHeight(UnityPlayer.currentActivity);
    }

    /**
     * Shows a short toast from the calling thread, with no post to the main handler, and always
     * returns 0.
     */
    public int showToast(String text) {
        Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        return 0;
    }

    /**
     * Requests forum data with mAppId and the literal name; no context is passed.
     */
    public int getSocialForumData(String payload, OnActivitySDKCallback.OnActivityDataCallback callback) {
        LogUtil.d("getSocialForumData payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        ActivityPlatformTool.getSocialForumData(mAppId, "mIdentifier", payload, callback);
        return 0;
    }

    /**
     * 兑换码相关接口
     */
    public int redeemCodeVerify(String payload, OnActivitySDKCallback.OnCommonCallback onCommonCallback) {
        LogUtil.d("redeemCodeVerify payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        // Verification and its result go through GCodeTool; this method only checks that the
        // payload is non-empty.
        GCodeTool.redeemCodeVerify(payload, onCommonCallback);
        return 0;

    }

    public int getRolesWithServerId(String payload, OnActivitySDKCallback.OnCommonCallback onCommonCallback) {
        LogUtil.d("getRolesWithServerId payload=" + payload);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }
        // Role lookup for a server is likewise left entirely to GCodeTool and its callback.
        GCodeTool.getRolesWithServerId(payload, onCommonCallback);
        return 0;
    }

    public int graphicClippingAndShareSocialForumWithUrl(String payload, byte[] renderTextureData, int fileDataLength, OnActivitySDKCallback.OnCommonCallback onCommonCallback) {
        LogUtil.d("graphicClippingAndShareSocialForumWithUrl payload=" + payload + ", fileDataLength=" +fileDataLength);
        if (TextUtils.isEmpty(payload)) {
            return -1;
        }

        // The texture bytes and the length given by the engine are passed on unchanged; only the
        // payload is checked here.
        ActivityPlatformTool.graphicClippingAndShareSocialForumWithUrl(payload, renderTextureData, fileDataLength, onCommonCallback);
        return 0;
    }

}
