/*
 * Sends requests to the activity service and turns each reply into listener callbacks, or, for the
 * two show methods, into a web view opened on the UI thread. Most server calls take the host from
 * cachedActivityHost, the signature from the config's signature map keyed by app id, and the
 * channel and media ids from the config. They build the parameter map with
 * buildUserParamsWithExtend and pass everything to ActivityRequestManager. The show methods share
 * the volatile aborted flag with abortShowingActivityList: they clear it before sending, then
 * check it when the reply arrives and again just before the page opens. Material lookups skip that
 * path and, only for channel type 0, fetch a JSON config file directly with HttpRequest.
 */
package com.wellevia.activity.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.bean.ActivityListMainBean;
import com.wellevia.activity.bean.ActivityMaterialConfigBean;
import com.wellevia.activity.callback.ActivityCallbackManager;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.models.GameUserInfoHolder;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.NetworkUtil;
import com.wellevia.activity.utils.OsTypeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton reached through getInstance, so its two fields, the host cache and the abort flag, are
 * shared by every caller in the process.
 */
public class ActivityPlatformManager {

    /**
     * Starts empty. Most methods fill it from DomainManager the first time they find it empty and
     * reuse it after that. getActivityList reloads it on every call, and the other methods then
     * use that refreshed value.
     */
    private String cachedActivityHost = "";
    /**
     * Set by abortShowingActivityList and cleared by the two show methods before they send. It is
     * volatile because it is read in the response callback and in a UI-thread Runnable, which may
     * run on different threads from the one that wrote it. Every check that finds it true also
     * resets it, so one abort ends at most one pending show step.
     */
    private volatile boolean aborted = false;

    /**
     * Initialization-on-demand holder: the instance is created when getInstance first touches this
     * class, and class initialization guarantees a single instance without explicit locking.
     */
    private static class SingletonHolder {
        private static final ActivityPlatformManager instance = new ActivityPlatformManager();
    }

    public static ActivityPlatformManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The flag is set before close so that a show request still in flight sees it. That happens
     * either when its reply arrives or just before its web view would open, and it then reports
     * -508 instead of showing the page. If nothing is pending, the flag stays true until the next
     * show method clears it at its start.
     */
    public void abortShowingActivityList() {
        Logger.e("wp_log_console_wellevia", "ActivityPlatformManager abortShowingActivityList");
        aborted = true;
        ActivitySDK.getInstance().close();
    }

    /**
     * Requests the activities of the given types and opens the first usable activity URL in a web
     * view. Outcomes go to ActivityCallbackManager: onSuccess right before the page opens, and
     * onFail with -508 on abort. onFail also carries the server's code and message when no URL is
     * usable, or -502 when the reply does not parse or sending throws. Unlike the listener
     * variants, it makes no network check first.
     */
    public void openActivityListByType(final ActivityConfig config, final Activity ctx, List<Integer> activityTypeList) {
        // Loads the host only while the cache is empty; later calls reuse the stored value.
        if (TextUtils.isEmpty(cachedActivityHost)) {
            cachedActivityHost = DomainManager.getInstance().getActivityHost();
        }
        final String url = cachedActivityHost + "/activity/mobile/" + "getActivityListByType";
        try {
            // The app id from ThreadManager keys the signature lookup, is passed as the request's
            // app id, and fills appId and signAppId in the params.
            final String appId = ThreadManager.getInstance().getAppId();
            String channelId = null;
            String mediaId = null;
            String signature = null;
            // With a null config, the signature, channel id and media id all stay null and are
            // passed to the request that way.
            if (config != null) {
                if (config.mSignatureInfo != null) {
                    signature = config.mSignatureInfo.get(appId);
                }
                channelId = config.mChannelId;
                mediaId = config.mMediaId;
            }
            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl openActivityListByType channelId=" + channelId + " mediaId=" + mediaId);
            // 活动发起时，将aborted设为false
            aborted = false;
            // Every request in this class passes true and false for the two boolean arguments.
            // This callback does not consult the success flag, so a failed reply is also parsed.
            // If JsonUtils yields no bean, it ends in onFail with -502.
            ActivityRequestManager.getInstance().request(
                    ctx,
                    url,
                    appId,
                    signature,
                    buildUserParamsWithTypes(appId, ctx, activityTypeList),
                    true,
                    false,
                    channelId,
                    mediaId,
                    new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String result) {
                            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityList success=" + success + " data=" + result + ", mAbort = " + aborted);
                            // First abort check. An abort requested while the request was in
                            // flight ends here with -508 and resets the flag, and the reply is
                            // discarded without being parsed.
                            if (aborted) {
                                aborted = false;
                                ActivityCallbackManager.getInstance().onFail(config, -508, "abort.");
                                Logger.e("wp_log_console_wellevia", "ActivitySDKImpl abort showing ");
                            } else {
                                ActivityListMainBean mainBean = JsonUtils.fromJson(result, ActivityListMainBean.class);
                                if (mainBean != null) {
                                    final StringBuilder sb = new StringBuilder();
                                    String openUrl = "";
                                    // A null or empty result list is reported through onFail with
                                    // the code and message carried by the bean.
                                    if (mainBean.getResult() != null && mainBean.getResult().size() > 0) {
                                        for(ActivityListMainBean.ActivityByTypeBean mainBeanResult : mainBean.getResult()) {
                                            if (mainBeanResult != null && mainBeanResult.getActivityInfo() != null && !TextUtils.isEmpty(mainBeanResult.getActivityInfo().getUrl())) {
                                                if ((TextUtils.isEmpty(openUrl)) && (mainBeanResult.getActivityInfo().getUrl().length() > 1)) {
                                                    openUrl = mainBeanResult.getActivityInfo().getUrl();
                                                } else {
                                                    sb.append(mainBeanResult.getActivityInfo().getUrl()).append(",");
                                                }
                                            }
                                        }
                                        String paramsValue = sb.toString();
                                        Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityList onActivityData paramsValue =" + paramsValue + " openUrl=" + openUrl);
                                        String encodeParamsValue = "";
                                        final String paramsValueResult;
                                        if (paramsValue.length() > 1 && paramsValue.endsWith(",")) {
                                            paramsValue = paramsValue.substring(0, paramsValue.length() - 1);
                                            paramsValueResult = paramsValue;
                                        } else {
                                            paramsValueResult = "";
                                        }
                                        // An empty openUrl means no entry had a URL longer than
                                        // one character. In that case the bean's code and message
                                        // are reported even though the list itself was non-empty.
                                        if (!TextUtils.isEmpty(openUrl)) {
                                            if (!TextUtils.isEmpty(paramsValueResult)) {
                                                Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityList before encode ,  paramsValue=" + paramsValueResult);
                                                try {
                                                    // The whole comma-joined list is encoded as one
                                                    // query value, so the commas become %2C and the
                                                    // reserved characters inside each URL are escaped
                                                    // too. Java requires UTF-8 support, so the catch is
                                                    // not expected to run; if it did, faceUrls would be
                                                    // appended with an empty value.
                                                    encodeParamsValue = URLEncoder.encode(paramsValueResult, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    Logger.d("wp_log_console_wellevia", "ActivitySDKImpl encode exception ,  e=" + e.getMessage());
                                                }
                                                Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityList after encode ,  paramsValue=" + encodeParamsValue);
                                                // Uses '&' when the URL already contains a '?', and
                                                // otherwise starts the query with '?'. A '?'
                                                // anywhere in the string, including in a fragment,
                                                // selects '&'.
                                                if (openUrl.contains("?")) {
                                                    openUrl = openUrl + "&faceUrls=" + encodeParamsValue;
                                                } else {
                                                    openUrl = openUrl + "?faceUrls=" + encodeParamsValue;
                                                }
                                            }
                                            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityList showWebViewWithUrl ,  openUrl=" + openUrl);
                                            // A final copy is needed because openUrl is reassigned
                                            // above and the Runnable can only capture effectively
                                            // final locals.
                                            final String url = openUrl;
                                            // The web view is shown from the UI thread, posted
                                            // through the caller's Activity.
                                            ctx.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Second abort check. It covers an abort made after
                                                    // the reply was handled but before this Runnable
                                                    // ran, so onSuccess is sent only when the page is
                                                    // about to open.
                                                    if (aborted) {
                                                        aborted = false;
                                                        ActivityCallbackManager.getInstance().onFail(config, -508, "abort showWebViewWithUrl.");
                                                        Logger.e("wp_log_console_wellevia", "ActivitySDKImpl abort showWebViewWithUrl ");
                                                    } else {
                                                        // Success is reported to the callback manager before
                                                        // the page is opened.
                                                        ActivityCallbackManager.getInstance().onSuccess(config);
                                                        ActivitySDK.getInstance().showWebViewWithUrl(ctx, url);
                                                    }
                                                }
                                            });
                                        } else {
                                            ActivityCallbackManager.getInstance().onFail(config, mainBean.getCode(), mainBean.getMessage());
                                        }
                                    } else {
                                        ActivityCallbackManager.getInstance().onFail(config, mainBean.getCode(), mainBean.getMessage());
                                    }
                                } else {
                                    ActivityCallbackManager.getInstance().onFail(config, -502, "接口返回内容错误");
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // This catch covers only exceptions thrown while building and sending the request on
            // the calling thread. Failures inside the asynchronous callback do not reach it.
            ActivityCallbackManager.getInstance().onFail(config, -502, "exception.getMessage() = " + e.getMessage());
            Logger.e("wp_log_console_wellevia", "ActivitySDKImpl getActivityListByType  e=" + e.getMessage());
        }
    }

    /**
     * Requests activities of the given types from the prize-list endpoint and hands the raw
     * response text to the listener. Unlike the show methods, it neither parses the reply nor
     * reads or writes the abort flag. It reports -503 when there is no network, and -502 when the
     * request fails or sending throws.
     */
    public void getActivityAwardsList(final ActivityConfig config, Activity context, List<Integer> activityTypeList, final ActivitySDK.OnActivityAwardsListListener listener) {
        if (TextUtils.isEmpty(cachedActivityHost)) {
            cachedActivityHost = DomainManager.getInstance().getActivityHost();
        }
        final String url = cachedActivityHost + "/activity/mobile/" + "getActivityListHavePrize";
        // The network check comes after the host is cached but before any request work, so an
        // offline call fails at once with -503 and never reaches the listener-wrapping request.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onFail(-503, "无网络链接.");
            }
            return;
        }
        try {
            final String appId = ThreadManager.getInstance().getAppId();
            String channelId = null;
            String mediaId = null;
            String signature = null;
            if (config != null) {
                if (config.mSignatureInfo != null) {
                    signature = config.mSignatureInfo.get(appId);
                }
                channelId = config.mChannelId;
                mediaId = config.mMediaId;
            }
            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityListByType channelId=" + channelId + " mediaId=" + mediaId);
            ActivityRequestManager.getInstance().request(
                    context,
                    url,
                    appId,
                    signature,
                    buildUserParamsWithTypes(appId, context, activityTypeList),
                    true,
                    false,
                    channelId,
                    mediaId,
                    new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String result) {
                            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityAwardsList success=" + success + " data=" + result);
                            // On failure, the reply text is dropped and a fixed -502 message is
                            // reported instead.
                            if (success) {
                                if (listener != null) {
                                    listener.onSuccess(result);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFail(-502, "网络请求错误.");
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // The listener may be null at every callback site; each call is guarded, so a null
            // listener simply means the outcome is discarded.
            if (listener != null) {
                listener.onFail(-502, "内部调用错误.");
            }
        }

    }

    /**
     * Sends the same request to the same endpoint as openActivityListByType, but the raw reply
     * goes to the listener instead of opening a page. It fails with -503 when the network is down.
     * It never touches aborted, so abortShowingActivityList has no effect on it.
     */
    public void getActivityListByTypeWithListener(final ActivityConfig config, Activity context, List<Integer> activityTypeList, final ActivitySDK.OnActivityListByTypeListener listener) {
        if (TextUtils.isEmpty(cachedActivityHost)) {
            cachedActivityHost = DomainManager.getInstance().getActivityHost();
        }
        final String url = cachedActivityHost + "/activity/mobile/" + "getActivityListByType";
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onFail(-503, "无网络链接.");
            }
            return;
        }
        try {
            final String appId = ThreadManager.getInstance().getAppId();
            String channelId = null;
            String mediaId = null;
            String signature = null;
            if (config != null) {
                if (config.mSignatureInfo != null) {
                    signature = config.mSignatureInfo.get(appId);
                }
                channelId = config.mChannelId;
                mediaId = config.mMediaId;
            }
            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityListByType channelId=" + channelId + " mediaId=" + mediaId);
            ActivityRequestManager.getInstance().request(
                    context,
                    url,
                    appId,
                    signature,
                    buildUserParamsWithTypes(appId, context, activityTypeList),
                    true,
                    false,
                    channelId,
                    mediaId,
                    new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String result) {
                            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityListByType success=" + success + " data=" + result);
                            // The listener receives the unparsed text on success; parsing it is
                            // left to the caller.
                            if (success) {
                                if (listener != null) {
                                    listener.onSuccess(result);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFail(-502, "网络请求错误.");
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFail(-502, "内部调用错误.");
            }
        }
    }

    // 获取活动列表
    public void showActivityListByTypesAndExtend(
            final ActivityConfig config,
            final Activity ctx,
            List<Integer> activityTypeList,
            Map<String, String> paramsMap
    ) {
        if (TextUtils.isEmpty(cachedActivityHost)) {
            cachedActivityHost = DomainManager.getInstance().getActivityHost();
        }
        // Follows the same flow as openActivityListByType, including both abort checks and the
        // faceUrls assembly, but targets the scene endpoint and merges the caller's paramsMap into
        // the request. buildUserParamsWithExtend puts those entries last, so a key such as uid in
        // paramsMap replaces the value taken from the user info.
        final String url = cachedActivityHost + "/activity/mobile/" +  "getActListByTypeAndScene";
        try {
            final String appId = ThreadManager.getInstance().getAppId();
            String channelId = null;
            String mediaId = null;
            String signature = null;
            if (config != null) {
                if (config.mSignatureInfo != null) {
                    signature = config.mSignatureInfo.get(appId);
                }
                channelId = config.mChannelId;
                mediaId = config.mMediaId;
            }
            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl showActivityListByTypesAndExtend channelId=" + channelId + " mediaId=" + mediaId + ", extendParams = " + paramsMap);
            // 活动发起时，将aborted设为false
            aborted = false;
            ActivityRequestManager.getInstance().request(
                    ctx,
                    url,
                    appId,
                    signature,
                    buildUserParamsWithExtend(appId, ctx, activityTypeList, paramsMap),
                    true,
                    false,
                    channelId,
                    mediaId,
                    new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String result) {
                            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl showActivityListByTypesAndExtend success=" + success + " data=" + result + ", mAbort = " + aborted);
                            // Checks the abort flag on arrival of the reply, exactly as in
                            // openActivityListByType, with the same -508 result and reset.
                            if (aborted) {
                                aborted = false;
                                ActivityCallbackManager.getInstance().onFail(config, -508, "abort.");
                                Logger.e("wp_log_console_wellevia", "ActivitySDKImpl abort showing ");
                            } else {
                                ActivityListMainBean mainBean = JsonUtils.fromJson(result, ActivityListMainBean.class);
                                if (mainBean != null) {
                                    final StringBuilder sb = new StringBuilder();
                                    String openUrl = "";
                                    if (mainBean.getResult() != null && mainBean.getResult().size() > 0) {
                                        for(ActivityListMainBean.ActivityByTypeBean mainBeanResult : mainBean.getResult()) {
                                            if (mainBeanResult != null && mainBeanResult.getActivityInfo() != null && !TextUtils.isEmpty(mainBeanResult.getActivityInfo().getUrl())) {
                                                // Same selection rule: the first URL longer than one
                                                // character is opened, and the rest go into the
                                                // faceUrls list.
                                                if ((TextUtils.isEmpty(openUrl)) && (mainBeanResult.getActivityInfo().getUrl().length() > 1)) {
                                                    openUrl = mainBeanResult.getActivityInfo().getUrl();
                                                } else {
                                                    sb.append(mainBeanResult.getActivityInfo().getUrl()).append(",");
                                                }
                                            }
                                        }
                                        String paramsValue = sb.toString();
                                        Logger.d("wp_log_console_wellevia", "ActivitySDKImpl showActivityListByTypesAndExtend onActivityData paramsValue =" + paramsValue + " openUrl=" + openUrl);
                                        String encodeParamsValue = "";
                                        final String paramsValueResult;
                                        // Strips the one trailing comma; a non-empty sb always
                                        // ends with it.
                                        if (paramsValue.length() > 1 && paramsValue.endsWith(",")) {
                                            paramsValue = paramsValue.substring(0, paramsValue.length() - 1);
                                            paramsValueResult = paramsValue;
                                        } else {
                                            paramsValueResult = "";
                                        }
                                        // With no usable openUrl, the bean's own code and message
                                        // are passed to onFail.
                                        if (!TextUtils.isEmpty(openUrl)) {
                                            if (!TextUtils.isEmpty(paramsValueResult)) {
                                                Logger.d("wp_log_console_wellevia", "ActivitySDKImpl showActivityListByTypesAndExtend before encode ,  paramsValue=" + paramsValueResult);
                                                try {
                                                    encodeParamsValue = URLEncoder.encode(paramsValueResult, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    Logger.d("wp_log_console_wellevia", "ActivitySDKImpl encode exception ,  e=" + e.getMessage());
                                                }
                                                Logger.d("wp_log_console_wellevia", "ActivitySDKImpl showActivityListByTypesAndExtend after encode ,  paramsValue=" + encodeParamsValue);
                                                if (openUrl.contains("?")) {
                                                    openUrl = openUrl + "&faceUrls=" + encodeParamsValue;
                                                } else {
                                                    openUrl = openUrl + "?faceUrls=" + encodeParamsValue;
                                                }
                                            }
                                            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl showActivityListByTypesAndExtend showWebViewWithUrl ,  openUrl=" + openUrl);
                                            final String url = openUrl;
                                            // Same UI-thread hop and second abort check as in
                                            // openActivityListByType.
                                            ctx.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (aborted) {
                                                        aborted = false;
                                                        ActivityCallbackManager.getInstance().onFail(config, -508, "abort showWebViewWithUrl.");
                                                        Logger.e("wp_log_console_wellevia", "ActivitySDKImpl abort showWebViewWithUrl ");
                                                    } else {
                                                        ActivityCallbackManager.getInstance().onSuccess(config);
                                                        ActivitySDK.getInstance().showWebViewWithUrl(ctx, url);
                                                    }
                                                }
                                            });
                                        } else {
                                            ActivityCallbackManager.getInstance().onFail(config, mainBean.getCode(), mainBean.getMessage());
                                        }
                                    } else {
                                        ActivityCallbackManager.getInstance().onFail(config, mainBean.getCode(), mainBean.getMessage());
                                    }
                                } else {
                                    ActivityCallbackManager.getInstance().onFail(config, -502, "接口返回内容错误");
                                }
                            }
                        }
                    });
        } catch (Exception e) {
             // Only exceptions raised before the request is handed off arrive here; they are
             // reported as -502 with the exception message.
             ActivityCallbackManager.getInstance().onFail(config, -502, "exception.getMessage() = " + e.getMessage());
            Logger.e("wp_log_console_wellevia", "ActivitySDKImpl showActivityListByTypesAndExtend  e=" + e.getMessage());
        }
    }

    // 领取活动奖励
    public void receiveActivityAwards(
            final ActivityConfig config,
            final Context ctx,
            String activityId,
            final ActivitySDK.OnActivityDataListener listener) {
        if (TextUtils.isEmpty(cachedActivityHost)) {
            cachedActivityHost = DomainManager.getInstance().getActivityHost();
        }
        // Posts to the prize-send endpoint with activityId added to the user params. The listener
        // gets the success flag and raw text as received, or (false, message) if sending throws. A
        // null activityId is stored in the map as a null value.
        final String url = cachedActivityHost + "/activity/mobile/" + "prize/send";
        try {
            final String appId = ThreadManager.getInstance().getAppId();
            String channelId = null;
            String mediaId = null;
            String signature = null;
            if (config != null) {
                if (config.mSignatureInfo != null) {
                    signature = config.mSignatureInfo.get(appId);
                }
                channelId = config.mChannelId;
                mediaId = config.mMediaId;
            }
            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl receiveActivityAwardsWithId channelId=" + channelId + " mediaId=" + mediaId);

            // activityId travels as an extend param, so it is merged after the user fields and
            // would replace any same-named entry.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("activityId", activityId);

            ActivityRequestManager.getInstance().request(
                    ctx,
                    url,
                    appId,
                    signature,
                    buildUserParamsWithExtend(appId, ctx, null, paramsMap),
                    true,
                    false,
                    channelId,
                    mediaId,
                    new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String result) {
                            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl receiveActivityAwardsWithId success=" + success + " data=" + result);
                            if (listener != null) {
                                // Passes the reply through unchanged, with no parsing, network
                                // check or abort handling.
                                listener.onActivityData(success, result);
                            }
                        }
                    });
        } catch (Exception e) {
            // The exception text is passed where the response body would normally be.
            if (listener != null) {
                listener.onActivityData(false, "内部调用错误. msg = " + e.getMessage());
            }
        }
    }

    /**
     * Here the appId argument, not ThreadManager's, is the signature lookup key, the request's
     * app id argument and the appId/signAppId params. An exception gives (false, message), as for
     * the other pass-through calls.
     */
    public void getActivityList(final ActivityConfig config, Context ctx, final String appId, final ActivitySDK.OnActivityListListener listener) {
        // Unlike the other methods, the host is reloaded from DomainManager on every call, and the
        // refreshed value is kept for all later calls.
        cachedActivityHost = DomainManager.getInstance().getActivityHost();
        final String url = cachedActivityHost + "/activity/mobile/" +  "getActivityList";
        try {
            String channelId = null;
            String mediaId = null;
            String signature = null;
            if (config != null) {
                if (config.mSignatureInfo != null) {
                    signature = config.mSignatureInfo.get(appId);
                }
                channelId = config.mChannelId;
                mediaId = config.mMediaId;
            }
            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityList channelId=" + channelId + " mediaId=" + mediaId);
            // Sends only the user params, with no activity types or extra keys, through the same
            // request path.
            ActivityRequestManager.getInstance().request(
                    ctx,
                    url,
                    appId,
                    signature,
                    buildUserParams(appId, ctx),
                    true,
                    false,
                    channelId,
                    mediaId,
                    new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String result) {
                            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityList success=" + success + " data=" + result);
                            if (listener != null) {
                                listener.onActivityList(success, result);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onActivityList(false, "内部调用错误. msg = " + e.getMessage());
            }
        }
    }

    // 获取活动具体内容
    public void getActivityDetail(
            final ActivityConfig config,
            Context ctx,
            final String appId,
            final String activityId,
            final ActivitySDK.OnActivityDetailListener listener) {
        if (TextUtils.isEmpty(cachedActivityHost)) {
            cachedActivityHost = DomainManager.getInstance().getActivityHost();
        }
        // Like getActivityList, it uses the caller's appId for the signature lookup and the params
        // instead of ThreadManager's. It still reuses the cached host once one is set.
        final String url = cachedActivityHost + "/activity/mobile/" +  "getActivityById";
        try {
            String channelId = null;
            String mediaId = null;
            String signature = null;
            if (config != null) {
                if (config.mSignatureInfo != null) {
                    signature = config.mSignatureInfo.get(appId);
                }
                channelId = config.mChannelId;
                mediaId = config.mMediaId;
            }
            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityDetail channelId=" + channelId + " mediaId=" + mediaId);
            final HashMap<String, String> params = buildUserParams(appId, ctx);
            // activityId is added after the map is built; buildUserParams returns a new map, so
            // this change affects only this request.
            params.put("activityId", activityId);
            ActivityRequestManager.getInstance().request(
                    ctx,
                    url,
                    appId,
                    signature,
                    params,
                    true,
                    false,
                    channelId,
                    mediaId,
                    new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String result) {
                            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityList success=" + success + " data=" + result);
                            if (listener != null) {
                                listener.onActivityDetail(success, result);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onActivityDetail(false, "内部调用错误. msg = " + e.getMessage());
            }
        }
    }

    // 活动列表中是否有可领取的活动
    public void getActivityListPrizeStatus(final ActivityConfig config, Context ctx, List<String> activityType, final ActivitySDK.OnActivityDataListener listener) {
        if (TextUtils.isEmpty(cachedActivityHost)) {
            cachedActivityHost = DomainManager.getInstance().getActivityHost();
        }
        // Asks whether activities of the given string types have prizes to claim, and hands the
        // raw reply to the listener unchanged.
        final String url = cachedActivityHost + "/activity/mobile/" + "getActivityListPrizeStatus";
        try {
            final String appId = ThreadManager.getInstance().getAppId();
            String channelId = null;
            String mediaId = null;
            String signature = null;
            if (config != null) {
                if (config.mSignatureInfo != null) {
                    signature = config.mSignatureInfo.get(appId);
                }
                channelId = config.mChannelId;
                mediaId = config.mMediaId;
            }
            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityListPrizeStatus channelId=" + channelId + " mediaId=" + mediaId);
            // The string types are joined by buildActivityTypeParams and passed as extend params,
            // while the integer type list argument is null here. A null or empty list therefore
            // sends no activityType key at all.
            ActivityRequestManager.getInstance().request(
                    ctx,
                    url,
                    appId,
                    signature,
                    buildUserParamsWithExtend(appId, ctx, null, buildActivityTypeParams(activityType)),
                    true,
                    false,
                    channelId,
                    mediaId,
                    new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean success, String result) {
                            Logger.d("wp_log_console_wellevia", "ActivitySDKImpl getActivityListPrizeStatus success=" + success + " data=" + result);
                            if (listener != null) {
                                listener.onActivityData(success, result);
                            }
                        }
                    });
        } catch (Exception e) {
            if (listener != null) {
                listener.onActivityData(false, "内部调用错误. msg = " + e.getMessage());
            }
        }

    }

    /**
     * Fetches the server board config for the current app id and reports the board matching
     * serverId on the current OS. Only entries with board type 3, isProd 1, non-null serverIds and
     * a non-empty osType count. An entry listing serverId answers at once. An entry listing '0' is
     * kept as a fallback and reported after the scan, with a later '0' entry that has board info
     * overwriting an earlier one. It reports -501 for an empty serverId, -502 when nothing
     * applies, and -503 on a request error.
     */
    public void getOutOfServiceAnnouncement(String serverId, ActivitySDK.IOutOfServerTipsListener listener) {
        Logger.d("getOutOfServiceAnnouncement serverId = " + serverId);
        if (TextUtils.isEmpty(serverId)) {
            if (listener != null) {
                listener.onFail(-501, "serverId is null.");
            }
            return;
        }
        try {
            int channelType = ThreadManager.getInstance().getChannelType();
            // Channel types other than 0 are rejected with -502, and no request is made.
            if (channelType == 0) {
                String appId = ThreadManager.getInstance().getAppId();
                final String configUrl = "https://materials.example/activities/material/prod/" + appId + "/serverBoardMaterialConfig.json";
                HttpRequest urlRequest = new HttpRequest(configUrl, HttpRequest.Method.GET);
                urlRequest.execute(new ResponseCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Fallback values start as empty strings and status 0, and they are sent
                        // only when a '0' entry matched.
                        boolean match = false;
                        String serverBoardContent = "";
                        String errorContent = "";
                        int serverStatus = 0;
                        // An empty body skips parsing and falls through to the -502 report below.
                        if (!TextUtils.isEmpty(result)) {
                            ActivityMaterialConfigBean configBean = JsonUtils.fromJson(result, ActivityMaterialConfigBean.class);
                            if (configBean != null && configBean.getDetails() != null) {
                                for (ActivityMaterialConfigBean.ActivityMaterialDetailBean bean : configBean.getDetails()) {
                                    if (bean != null) {
                                        if (bean.getServerIds() != null && !TextUtils.isEmpty(bean.getOsType())) {
                                            // Comma-split entries are compared as-is with
                                            // TextUtils.equals, so spaces in the config stop a
                                            // match: ' 12' does not equal '12'. The same holds for
                                            // osType entries.
                                            String[] serverIds = bean.getServerIds().split(",");
                                            if ((bean.getBoardType() == 3) && (bean.getIsProd() == 1)) {
                                                for (String serverIdItem : serverIds) {
                                                    Logger.d("getOutOfServiceAnnouncement serverIdItem = " + serverIdItem);
                                                    // 判断平台类型是否匹配
                                                    String[] osTypes = bean.getOsType().split(",");
                                                    for (String osType : osTypes) {
                                                        Logger.d("getOutOfServiceAnnouncement osType = " + osType);
                                                        // An exact serverId match on the current OS wins
                                                        // immediately. It sends the board info, or empty
                                                        // strings and status 0 when the entry has none, and
                                                        // the return leaves onResponse, skipping any '0'
                                                        // fallback already recorded.
                                                        if (TextUtils.equals(serverIdItem, serverId) && TextUtils.equals(OsTypeUtils.getOsType(), osType)) {
                                                            if (bean.getServerBoardInfo() != null) {
                                                                if (listener != null) {
                                                                    listener.onSuccess(bean.getServerBoardInfo().getServerBoardContent(), bean.getServerBoardInfo().getErrorContent(), bean.getServerBoardInfo().getServerStatus());
                                                                }
                                                            } else {
                                                                if (listener != null) {
                                                                    listener.onSuccess("", "", 0);
                                                                }
                                                            }
                                                            return;
                                                        } else if (TextUtils.equals("0", serverIdItem) && TextUtils.equals(OsTypeUtils.getOsType(), osType)) {
                                                            if (bean.getServerBoardInfo() != null) {
                                                                serverBoardContent = bean.getServerBoardInfo().getServerBoardContent();
                                                                errorContent = bean.getServerBoardInfo().getErrorContent();
                                                                serverStatus = bean.getServerBoardInfo().getServerStatus();
                                                            }
                                                            match = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Only a '0' entry sets match, and an exact match has already returned.
                        // Reaching here without match therefore means no entry applied, which is
                        // reported as -502 together with the raw text.
                        if (match) {
                            if (listener != null) {
                                listener.onSuccess(serverBoardContent, errorContent, serverStatus);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFail(-502, "response is wrong. result = " + result);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (listener != null) {
                            // Request failures are reported as -503 with the throwable's message.
                            listener.onFail(-503, "url request onError throwable = " + throwable.getMessage());
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.onFail(-502, "channel type not support.");
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(-502, "inner exception. e = " + e.getMessage());
            }
        }
    }

    // 获取运营文章ActId列表
    public void getArticleMaterialActIdList(String appId, List<String> activityTypeList, ActivitySDK.OnGetArticleMaterialActIdListListener listener) {
        Logger.d("getArticleMaterialActIdListWithAppId appId = " + appId +  ", activityTypeList = " + activityTypeList);
        // Only the caller's appId is checked for emptiness. It also names the config file, whereas
        // checkActivityMaterialActIdExist takes the app id from ThreadManager.
        if (TextUtils.isEmpty(appId)) {
            if (listener != null) {
                listener.onFail(-501, "appId is null.");
            }
            return;
        }
        boolean isBoardType = false;
        // Only a list containing the string '8' is handled. Any other list, or a null or empty
        // one, ends in -501 below without a request.
        if ((activityTypeList != null) && (activityTypeList.size() > 0)) {
            for (String activityType : activityTypeList) {
                Logger.d("getArticleMaterialActIdListWithAppId activityType = " + activityType);
                if (TextUtils.equals("8", activityType)) {
                    isBoardType = true;
                    break;
                }
            }
        }
        try {
            if (isBoardType) {
                int channelType = ThreadManager.getInstance().getChannelType();
                if (channelType == 0) {
                    // The config file path is built from the appId argument.
                    final String configUrl = "https://materials.example/activities/material/prod/" + appId + "/boardMaterialConfig.json";
                    HttpRequest urlRequest = new HttpRequest(configUrl, HttpRequest.Method.GET);
                    urlRequest.execute(new ResponseCallback<String>() {
                        @Override
                        public void onResponse(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                Logger.d("getArticleMaterialActIdListWithAppId result = " + result);
                                ActivityMaterialConfigBean configBean = JsonUtils.fromJson(result, ActivityMaterialConfigBean.class);
                                if (configBean != null && configBean.getDetails() != null) {
                                    // Collects the actId of each production entry for the current
                                    // OS. An entry whose osType lists the current OS twice adds
                                    // its actId twice. An empty list is still reported through
                                    // onSuccess.
                                    List<String> actIdList = new ArrayList<>();
                                    for (ActivityMaterialConfigBean.ActivityMaterialDetailBean bean : configBean.getDetails()) {
                                        if (bean != null && !TextUtils.isEmpty(bean.getOsType())) {
                                            // 判断平台类型是否匹配
                                            String[] osTypes = bean.getOsType().split(",");
                                            // 仅处理isProd = 1的配置
                                            if (bean.getIsProd() == 1) {
                                                for (String osType : osTypes) {
                                                    Logger.d("getArticleMaterialActIdListWithAppId osType = " + osType);
                                                    if (TextUtils.equals(OsTypeUtils.getOsType(), osType)) {
                                                        actIdList.add(bean.getActId());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (listener != null) {
                                        listener.onSuccess(actIdList);
                                    }
                                    // The return ensures the failure call below runs only when the
                                    // body was empty or did not parse into a bean with details.
                                    return;
                                }
                            }
                            if (listener != null) {
                                listener.onFail(-502, "response is wrong. result = " + result);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (listener != null) {
                                listener.onFail(-503, "url request onError throwable = " + throwable.getMessage());
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        // As in getOutOfServiceAnnouncement, only channel type 0 fetches the
                        // config; other channels fail with -502.
                        listener.onFail(-502, "channel type not support.");
                    }
                }

            } else {
                if (listener != null) {
                    listener.onFail(-501, "not support this activityTypeList. activityTypeList = " + activityTypeList);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(-502, "inner exception. e = " + e.getMessage());
            }
        }
    }

    // 检测运营文章是否存在
    public void checkActivityMaterialActIdExist(List<String> activityTypeList, ActivitySDK.OnGetArticleMaterialStatusListListener listener) {
        Logger.d("getActivityMaterialActIdExist  activityTypeList = " + activityTypeList);
        // Reports whether any production board entry for the current OS has an actId missing from
        // the set parsed from ThreadManager's actId JSON. It uses the same '8' type gate and
        // channel 0 gate as getArticleMaterialActIdList, but the app id for the file comes from
        // ThreadManager.
        boolean isBoardType = false;
        if ((activityTypeList != null) && (activityTypeList.size() > 0)) {
            for (String activityType : activityTypeList) {
                Logger.d("getActivityMaterialActIdExist activityType = " + activityType);
                if (TextUtils.equals("8", activityType)) {
                    isBoardType = true;
                    break;
                }
            }
        }
        try {
            if (isBoardType) {
                int channelType = ThreadManager.getInstance().getChannelType();
                if (channelType == 0) {
                    // The app id for the config path comes from ThreadManager, not from the
                    // caller.
                    String appId = ThreadManager.getInstance().getAppId();
                    final String configUrl = "https://materials.example/activities/material/prod/" + appId + "/boardMaterialConfig.json";
                    HttpRequest urlRequest = new HttpRequest(configUrl, HttpRequest.Method.GET);
                    urlRequest.execute(new ResponseCallback<String>() {
                        @Override
                        public void onResponse(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                Logger.d("getActivityMaterialActIdExist result = " + result);
                                ActivityMaterialConfigBean configBean = JsonUtils.fromJson(result, ActivityMaterialConfigBean.class);
                                if (configBean != null) {
                                    boolean isMaterialActIdExist = false;
                                    // Null or empty details skip the scan, and the result is
                                    // reported as false rather than as a failure.
                                    if ((configBean.getDetails() != null) && (configBean.getDetails().size() > 0)) {
                                        String actIdJson = ThreadManager.getInstance().getActIdJson();
                                        // The set is parsed once per response, before the loop,
                                        // and used to skip ids already present in it.
                                        HashSet<Integer> actIdSets = ActIdParser.parseActIdSet(actIdJson);
                                        for (ActivityMaterialConfigBean.ActivityMaterialDetailBean detail : configBean.getDetails()) {
                                            Logger.d("getActivityMaterialActIdExist detail = " + detail);
                                            if (detail != null && !TextUtils.isEmpty(detail.getOsType())) {
                                                // 判断平台类型是否匹配
                                                String[] osTypes = detail.getOsType().split(",");
                                                // 仅处理isProd = 1的配置
                                                if (detail.getIsProd() == 1) {
                                                    int actId;
                                                    // A production entry with a non-numeric actId,
                                                    // reached before any hit, stops the whole check with
                                                    // -502 instead of being skipped. Integer.parseInt
                                                    // also rejects null and empty ids.
                                                    try {
                                                        actId = Integer.parseInt(detail.getActId());
                                                        Logger.d("getActivityMaterialActIdExist configBean actId = " + actId);
                                                    } catch (Exception e) {
                                                        if (listener != null) {
                                                            listener.onFail(-502, "wrong actId type.");
                                                        }
                                                        return;
                                                    }
                                                    // Ids already in the set are skipped. Example: with
                                                    // the set {101, 102} and config ids 101 and 205 for
                                                    // this OS, the answer is true via 205; with ids 101
                                                    // and 102 alone, it is false.
                                                    if (actIdSets.contains(actId)) {
                                                        continue;
                                                    }
                                                    // split drops trailing empty strings, so an osType
                                                    // made only of commas, such as ',', yields an empty
                                                    // array, and that entry is skipped.
                                                    if (osTypes.length <= 0) {
                                                        continue;
                                                    }
                                                    for (String osType : osTypes) {
                                                        Logger.d("getActivityMaterialActIdExist osType = " + osType);
                                                        if (TextUtils.equals(OsTypeUtils.getOsType(), osType)) {
                                                            isMaterialActIdExist = true;
                                                            break;
                                                        }
                                                    }
                                                    // Stops scanning at the first hit; the inner break
                                                    // only leaves the osType loop.
                                                    if (isMaterialActIdExist) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Reached with false when no entry qualified, and with true
                                    // after the first hit.
                                    if (listener != null) {
                                        listener.onSuccess(isMaterialActIdExist);
                                    }
                                    return;
                                }
                            }
                            if (listener != null) {
                                listener.onFail(-502, "response is wrong. result = " + result);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (listener != null) {
                                listener.onFail(-503, "url request onError throwable = " + throwable.getMessage());
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onFail(-502, "channel type not support.");
                    }
                }

            } else {
                if (listener != null) {
                    listener.onFail(-501, "not support this activityTypeList. activityTypeList = " + activityTypeList);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(-502, "inner exception. e = " + e.getMessage());
            }
        }
    }


    // 构造请求用户信息参数
    private static HashMap<String, String> buildUserParams(String appId, Context ctx) {
        // Sends no activity types and no extra params, leaving only the fixed keys and the user
        // fields.
        return buildUserParamsWithTypes(appId, ctx, null);
    }

    /**
     * Passes an empty extend map, which buildUserParamsWithExtend skips, so the result holds the
     * fixed keys, activityType and the user fields.
     */
    private static HashMap<String, String> buildUserParamsWithTypes(String appId, Context ctx, List<Integer> activityTypeList) {
        return buildUserParamsWithExtend(appId, ctx, activityTypeList, new HashMap<String, String>());
    }

    public static HashMap<String, String> buildUserParamsWithExtend(String appId, Context ctx, List<Integer> activityTypeList, Map<String, String> extendParamsMap) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("signAppId", appId + "@1");
        params.put("appId", appId);
        // A null or empty list leaves activityType out entirely instead of sending an empty value.
        if ((activityTypeList != null) && (activityTypeList.size() > 0)) {
            StringBuilder activityTypeSb = new StringBuilder();
            // The comma goes before every element after the first, so there is no trailing
            // separator to strip.
            for (int i = 0; i < activityTypeList.size(); i++) {
                if(i != 0){
                    activityTypeSb.append(",");
                }
                activityTypeSb.append(activityTypeList.get(i));
            }
            params.put("activityType", activityTypeSb.toString());
        }
        params.put("sdkId", "1");
        GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(ctx);
        if (gameUserInfo != null) {
            Logger.d("generateActivityListParams gameUserInfo=" + gameUserInfo.toString());
            // Any exception while reading user info or filling the JSON is printed and swallowed,
            // so the request still goes out with the keys put before it. If the exception occurs
            // before extendMap is stored, the extendMap key is missing.
            try {
                // Empty or null user fields are left out rather than sent as empty strings.
                if (!TextUtils.isEmpty(gameUserInfo.getUid())) {
                    params.put("uid", gameUserInfo.getUid());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getServiceId())) {
                    params.put("serverId", gameUserInfo.getServiceId());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getRoleId())) {
                    params.put("roleId", gameUserInfo.getRoleId());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getToken())) {
                    params.put("token", gameUserInfo.getToken());
                }

                // The profile fields are collected into one JSON object, sent as the string value
                // of extendMap whenever user info exists. It is '{}' when every field is empty.
                JSONObject extendMap = new JSONObject();
                if (!TextUtils.isEmpty(gameUserInfo.getRoleLevel())) {
                    extendMap.put("roleLevel", gameUserInfo.getRoleLevel());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getRoleVip())) {
                    extendMap.put("roleVipLevel", gameUserInfo.getRoleVip());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getGender())) {
                    extendMap.put("gender", gameUserInfo.getGender());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getOccupation())) {
                    extendMap.put("occupation", gameUserInfo.getOccupation());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getUserCharge())) {
                    extendMap.put("userCharge", gameUserInfo.getUserCharge());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getOfflineDuration())) {
                    extendMap.put("offlineDuration", gameUserInfo.getOfflineDuration());
                }
                if (!TextUtils.isEmpty(gameUserInfo.getSect())) {
                    extendMap.put("sect", gameUserInfo.getSect());
                }
                // Entries from the user's own extend map are put after the named fields, so a key
                // such as roleLevel there replaces the value set above.
                if (gameUserInfo.getExtendMap() != null && gameUserInfo.getExtendMap().size() > 0) {
                    for (String key : gameUserInfo.getExtendMap().keySet()) {
                        extendMap.put(key, gameUserInfo.getExtendMap().get(key));
                    }
                }
                params.put("extendMap", extendMap.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (extendParamsMap != null && extendParamsMap.size() > 0) {
            // putAll lets the caller's params win over every key above, including appId, signAppId
            // and uid.
            params.putAll(extendParamsMap);
        }
        return params;
    }

    /**
     * Joins the string types with commas into a single activityType entry. Example: ['8', '3']
     * gives activityType '8,3'; a null or empty list gives an empty map.
     */
    private static HashMap<String, String> buildActivityTypeParams(List<String> activityTypeList) {
        final HashMap<String, String> params = new HashMap<>();
        if ((activityTypeList != null) && (activityTypeList.size() > 0)) {
            StringBuilder activityTypeSb = new StringBuilder();
            for (int i = 0; i < activityTypeList.size(); i++) {
                if(i != 0){
                    activityTypeSb.append(",");
                }
                activityTypeSb.append(activityTypeList.get(i));
            }
            params.put("activityType", activityTypeSb.toString());
        }
        return params;
    }

}
