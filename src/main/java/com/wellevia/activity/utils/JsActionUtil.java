/*
 * Carries out the customer-service page's bridge actions: each method reads its arguments from the
 * "data" object of BaseInfo, calls ChatApi, its client or WMKefuClient, and turns the success or
 * error callback into one JSON reply through reply. answer adapts a result mapper into an
 * MXClient.Callback, so every asynchronous action replies in the same shape. Besides one shared
 * Gson, no state is kept.
 */
package com.wellevia.activity.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sdk.mxsdk.MXClient;
import com.wanmei.vipimsdk.WMKefuClient;
import com.wanmei.vipimsdk.WMKefuServiceInfo;
import com.wellevia.activity.chat.ChatApi;
import com.wellevia.activity.chat.callback.ICustomerServiceInfoBeanCallback;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.models.BaseInfo;
import com.wellevia.activity.panel.view.panel.EmotionPanel;
import com.wellevia.jsbridge.JsCallback;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.function.Function;

/**
 * The customer-service page's actions (vipCustomerService*, renderKefuPageComplete,
 * getKeyboardInputHeight), as JsBridgeBase routes them. Each answers the page once with
 * {"code":int,"message":str[,"result":...]}: 0 and "成功", or the IM server's code and message
 * (-1 when it can not be reached).
 */
public final class JsActionUtil {

    private static final Gson GSON = new Gson();

    private JsActionUtil() {
    }

    /** renderKefuPageComplete: the page is drawn, so the panel's chat bar shows. */
    public static void performDialogAction(ActivityDialog dialog, JsCallback jsCallback) {
        // The reply is sent as soon as notifyPageComplete returns, without waiting for the chat
        // bar to appear.
        dialog.notifyPageComplete();
        reply(jsCallback, 0, "成功", null);
    }

    /** getKeyboardInputHeight: {"height": the chat bar's height in dp; 0 without the panel}. */
    public static void setSharePage(ActivityDialog dialog, JsCallback jsCallback) {
        Object container = dialog.getContainer();
        // Any other container, or none, gives height 0 rather than an error, so the page always
        // gets a number.
        int height = container instanceof EmotionPanel ? ((EmotionPanel) container).getEmotionViewHeight() : 0;
        reply(jsCallback, 0, "成功", Collections.singletonMap("height", height));
    }

    /** vipCustomerServiceGetKeFuInfo: the player's VIP service account. */
    public static void setWebViewCacheStatus(final JsCallback jsCallback) {
        ChatApi.getInstance().getServiceUserInfoWithSuccess(new ICustomerServiceInfoBeanCallback() {
            @Override
            public void onSuccess(WMKefuServiceInfo info) {
                reply(jsCallback, 0, "成功", info);
            }

            @Override
            public void onFail(int code, String msg) {
                reply(jsCallback, code, msg, null);
            }
        });
    }

    /** vipCustomerServiceDownloadFile {msgId}: the message's image or video, saved; {"filePath"}. */
    public static void processInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        String msgId = data(baseInfo).optString("msgId");
        // The download goes to kefu/<msgId> under the files folder of the context that
        // ThreadManager holds.
        File dest = new File(ThreadManager.getInstance().getContext().getFilesDir(), "kefu" + File.separator + msgId);
        ChatApi.getInstance().client().download(msgId, dest,
                answer(jsCallback, file -> Collections.singletonMap("filePath", file.getAbsolutePath())));
    }

    /** vipCustomerServiceGetLocalMsg: {"list": the conversation, then the messages that failed}. */
    public static void performInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        ChatApi.getInstance().getMessages(answer(jsCallback, list -> Collections.singletonMap("list", list)));
    }

    /** resendVipCustomerServiceMsg {msgId}: sends a failed message again; the message as stored. */
    public static void dispatchInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        // The identity mapper passes the stored message on unchanged as the result.
        ChatApi.getInstance().client().resend(data(baseInfo).optString("msgId"), answer(jsCallback, message -> message));
    }

    /** vipCustomerServiceEvaluate {score 1-5, comment}. */
    public static void handleInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        JSONObject data = data(baseInfo);
        // A missing score reads as 0 and a missing comment as "", by optInt and optString; the
        // mapper returns null, so the success reply has no result key.
        WMKefuClient.evaluate(ChatApi.getInstance().uid(), data.optInt("score"), data.optString("comment"),
                answer(jsCallback, result -> null));
    }

    private static JSONObject data(BaseInfo baseInfo) {
        // A null BaseInfo, a null JSON object or a missing "data" all become an empty object, so
        // the actions read "" or 0 instead of failing on null.
        JSONObject data = baseInfo == null || baseInfo.getJsonObject() == null ? null : baseInfo.getJsonObject().optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    /**
     * The mapper runs only on success; on error the server's code and message go to the page and
     * no result is built.
     */
    private static <T> MXClient.Callback<T> answer(final JsCallback jsCallback, final Function<T, Object> result) {
        return new MXClient.Callback<T>() {
            @Override
            public void onSuccess(T value) {
                reply(jsCallback, 0, "成功", result.apply(value));
            }

            @Override
            public void onError(int code, String message) {
                reply(jsCallback, code, message, null);
            }
        };
    }

    private static void reply(JsCallback jsCallback, int code, String message, Object result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        // A null result leaves the key out rather than writing null, which is how evaluate and all
        // failures reply.
        if (result != null) {
            // toJsonTree serialises maps, lists and SDK beans alike, so getKeyboardInputHeight
            // answers e.g. {"code":0,"message":"成功","result":{"height":48}}.
            answer.add("result", GSON.toJsonTree(result));
        }
        jsCallback.onCallBack(answer.toString());
    }
}
