/*
 * Turns page actions into work: each JsActionHandler method either forwards to an abstract method
 * that ActivityJsImpl supplies, sometimes under another name and with the message cast to a
 * narrower type, or does the job itself with Android APIs. Replies go out as a JSON string built
 * from ResultManager's answer for a code, with a "result" member added by result() when there is a
 * payload, and jsonOrText decides whether reply text is embedded as JSON or as a string. The
 * engine-bound actions share toEngine, which needs an OnJsActionListener. No fields hold state;
 * what persists lives in two SharedPreferences files and the process-wide CookieManager.
 */
package com.wellevia.activity.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.callback.ResultCallBack;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.manager.ResultManager;
import com.wellevia.activity.models.ActSdkShareInfo;
import com.wellevia.activity.models.AjaxInfo;
import com.wellevia.activity.models.AlbumPickInfo;
import com.wellevia.activity.models.BaseInfo;
import com.wellevia.activity.models.CaptureInfo;
import com.wellevia.activity.models.ChangeDatabaseActIdStatusInfo;
import com.wellevia.activity.models.CloseInfo;
import com.wellevia.activity.models.ControlVideoPlayerInfo;
import com.wellevia.activity.models.CreateVideoPlayerInfo;
import com.wellevia.activity.models.CreateVodPlayerInfo;
import com.wellevia.activity.models.CustomInfo;
import com.wellevia.activity.models.DatabaseInfo;
import com.wellevia.activity.models.EditFileInfo;
import com.wellevia.activity.models.EmojiInfo;
import com.wellevia.activity.models.LogInfo;
import com.wellevia.activity.models.NotifyNextShowInfo;
import com.wellevia.activity.models.OpenImageBrowserInfo;
import com.wellevia.activity.models.PermissionInfo;
import com.wellevia.activity.models.RenderPageCompleteInfo;
import com.wellevia.activity.models.RenderPageTimeoutInfo;
import com.wellevia.activity.models.RotateInfo;
import com.wellevia.activity.models.ShareInfo;
import com.wellevia.activity.models.UploadFileInfo;
import com.wellevia.activity.models.UploadParams;
import com.wellevia.activity.moment.jsaction.bean.ImagePickerBean;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.DeviceUtils;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.NetworkUtil;
import com.wellevia.activity.utils.OsTypeUtils;
import com.wellevia.activity.utils.SignUtil;
import com.wellevia.jsbridge.JsCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of ActivityJsImpl. It declares the methods ActivityJsImpl implements and maps each page
 * action of {@link JsActionHandler} onto them; the actions ActivityJsImpl has no method for are
 * written here.
 */
public abstract class JsBridgeBase implements JsActionHandler {

    public JsBridgeBase() {
    }

    // ---- implemented by ActivityJsImpl ----

    @Override
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void release();

    /**
     * Reached from uploadImage, and selectImg from pickImage, with the page's message already cast
     * to UploadParams.
     */
    public abstract void uploadImg(Context context, UploadParams params, JsCallback callback);

    public abstract void selectImg(Context context, UploadParams params, JsCallback callback);

    @Override
    public abstract void openImagePicker(ImagePickerBean actionBean, JsCallback callback);

    @Override
    public abstract void cancelClosingNotice();

    public abstract void webViewRotate(RotateInfo rotateInfo, JsCallback jsCallback);

    @Override
    public abstract void close();

    @Override
    public abstract void changeDatabaseActIdStatus(ChangeDatabaseActIdStatusInfo statusInfo, JsCallback jsCallback);

    /**
     * performDialogAction, getScalePercent, setSharePage and setWebViewCacheStatus serve actions
     * with unrelated names (renderKefuPageComplete, getWebViewState, getKeyboardInputHeight,
     * vipCustomerServiceGetKeFuInfo); the forwarding methods below are the only record of that
     * pairing.
     */
    public abstract void performDialogAction(JsCallback jsCallback);

    public abstract void getScalePercent(JsCallback jsCallback);

    public abstract void notifyClose(CloseInfo closeInfo, JsCallback jsCallback);

    @Override
    public abstract void createVideoPlayer(CreateVideoPlayerInfo playerInfo, JsCallback jsCallback);

    @Override
    public abstract void controlVideoPlayer(ControlVideoPlayerInfo controlInfo, JsCallback jsCallback);

    @Override
    public abstract void sharePageComplete(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void actSDKShare(ActSdkShareInfo shareInfo, JsCallback jsCallback);

    public abstract void destroyVideoPlayer(JsCallback jsCallback);

    @Override
    public abstract void canPlayVideo(JsCallback jsCallback);

    @Override
    public abstract void createVodPlayer(CreateVodPlayerInfo createVodPlayerInfo, JsCallback jsCallback);

    public abstract void handleVodPlayer(BaseInfo baseInfo, JsCallback jsCallback);

    @Override
    public abstract void canPlayVod(JsCallback jsCallback);

    public abstract void openImageListPreView(OpenImageBrowserInfo imageInfo, JsCallback jsCallback);

    public abstract void setSharePage(JsCallback jsCallback);

    /**
     * Each of the four *InfoAction methods serves one vipCustomerService action; which serves
     * which is set only by the forwarding methods below.
     */
    public abstract void processInfoAction(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void performInfoAction(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void dispatchInfoAction(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void handleInfoAction(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void attachLivePlayer(JsCallback jsCallback);

    public abstract void innerOpenWebView(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void webViewCapture(CaptureInfo captureInfo, JsCallback jsCallback);

    public abstract void setWebViewCacheStatus(JsCallback jsCallback);

    public abstract void showInputDialog(JsCallback jsCallback);

    public abstract void getEmojiDataInfo(EmojiInfo emojiInfo, JsCallback jsCallback);

    @Override
    public abstract void showAlbumPicker(AlbumPickInfo pickInfo, JsCallback jsCallback);

    @Override
    public abstract void getLoginData(JsCallback jsCallback);

    @Override
    public abstract void savePhoto(BaseInfo baseInfo, JsCallback jsCallback);

    @Override
    public abstract void requestPermission(PermissionInfo permissionInfo, JsCallback jsCallback);

    @Override
    public abstract void editNativeFile(EditFileInfo fileInfo, JsCallback jsCallback);

    public abstract void uploadNativeFile(UploadFileInfo uploadFileInfo, JsCallback jsCallback);

    // ---- page actions under another name in ActivityJsImpl ----

    @Override
    public void uploadImage(Context context, BaseInfo baseInfo, JsCallback jsCallback) {
        // Throws ClassCastException when the dispatcher parsed the message into a BaseInfo that
        // isn't an UploadParams; the same holds for pickImage.
        uploadImg(context, (UploadParams) baseInfo, jsCallback);
    }

    @Override
    public void pickImage(Context context, BaseInfo baseInfo, JsCallback jsCallback) {
        selectImg(context, (UploadParams) baseInfo, jsCallback);
    }

    @Override
    public void rotateScreen(RotateInfo rotateInfo, JsCallback jsCallback) {
        webViewRotate(rotateInfo, jsCallback);
    }

    @Override
    public void openNativeWebView(BaseInfo baseInfo, JsCallback jsCallback) {
        innerOpenWebView(baseInfo, jsCallback);
    }

    @Override
    public void takeScreenshot(CaptureInfo captureInfo, JsCallback jsCallback) {
        webViewCapture(captureInfo, jsCallback);
    }

    @Override
    public void getWebViewState(JsCallback jsCallback) {
        // A renamed action: keep this pairing when renaming either side, or the page's request
        // lands on another method.
        getScalePercent(jsCallback);
    }

    @Override
    public void setPlayerBackground(JsCallback jsCallback) {
        attachLivePlayer(jsCallback);
    }

    @Override
    public void closeVideoPlayer(JsCallback jsCallback) {
        destroyVideoPlayer(jsCallback);
    }

    @Override
    public void updateWebViewProperty(CloseInfo closeInfo, JsCallback jsCallback) {
        notifyClose(closeInfo, jsCallback);
    }

    @Override
    public void closeVodPlayer(BaseInfo baseInfo, JsCallback jsCallback) {
        handleVodPlayer(baseInfo, jsCallback);
    }

    @Override
    public void uploadNativeFileToCloud(UploadFileInfo uploadFileInfo, JsCallback jsCallback) {
        uploadNativeFile(uploadFileInfo, jsCallback);
    }

    @Override
    public void actSdkShare(ActSdkShareInfo shareInfo, JsCallback jsCallback) {
        actSDKShare(shareInfo, jsCallback);
    }

    @Override
    public void openImageBrowser(OpenImageBrowserInfo imageInfo, JsCallback jsCallback) {
        openImageListPreView(imageInfo, jsCallback);
    }

    @Override
    public void downloadKeyboardEmojiData(EmojiInfo emojiInfo, JsCallback jsCallback) {
        getEmojiDataInfo(emojiInfo, jsCallback);
    }

    @Override
    public void keyboardInputText(JsCallback jsCallback) {
        showInputDialog(jsCallback);
    }

    @Override
    public void vipCustomerServiceDownloadFile(BaseInfo baseInfo, JsCallback jsCallback) {
        processInfoAction(baseInfo, jsCallback);
    }

    @Override
    public void vipCustomerServiceGetLocalMsg(BaseInfo baseInfo, JsCallback jsCallback) {
        performInfoAction(baseInfo, jsCallback);
    }

    @Override
    public void resendVipCustomerServiceMsg(BaseInfo baseInfo, JsCallback jsCallback) {
        dispatchInfoAction(baseInfo, jsCallback);
    }

    @Override
    public void vipCustomerServiceEvaluate(BaseInfo baseInfo, JsCallback jsCallback) {
        handleInfoAction(baseInfo, jsCallback);
    }

    @Override
    public void vipCustomerServiceGetKeFuInfo(JsCallback jsCallback) {
        setWebViewCacheStatus(jsCallback);
    }

    @Override
    public void renderKefuPageComplete(JsCallback jsCallback) {
        performDialogAction(jsCallback);
    }

    @Override
    public void getKeyboardInputHeight(JsCallback jsCallback) {
        setSharePage(jsCallback);
    }

    // ---- page actions written here ----

    @Override
    public void log(LogInfo logInfo) {
        // getJsonObject() must not be null; a message without a data object logs the text null.
        Logger.d("wp_log_console_wellevia", "JsLog --> " + logInfo.getJsonObject().optJSONObject("data"));
    }

    /**
     * Makes the request the page describes: a GET, or a form POST for method "POST", with the
     * page's params plus channelId and mediaId when given; when signKey (the config's signature for
     * the page's signatureKey) is set, also appId (the signatureKey, unless the page gives one), "t"
     * and "sign" (SignUtil); headers from the config. Answers {"code":0,..,"result":<reply,
     * as JSON when it is JSON>}, -3 when the request fails, -2 for a url that is not http(s).
     */
    @Override
    public void handleAjax(String signKey, AjaxInfo ajaxInfo, Map<String, String> headers, String channelId,
                           String mediaId, final JsCallback jsCallback) {
        // Checked before anything is built, so a url that fails the check never reaches
        // HttpRequest.
        if (!NetworkUtil.isHttpUrl(ajaxInfo.getUrl())) {
            jsCallback.onCallBack(ResultManager.getInstance().getResult(-2));
            return;
        }
        // Copied so the additions below don't change the page's AjaxInfo map; a null map starts
        // empty.
        HashMap<String, String> params = ajaxInfo.getParams() == null ? new HashMap<String, String>()
                : new HashMap<>(ajaxInfo.getParams());
        // channelId and mediaId overwrite same-named params the page sent.
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channelId", channelId);
        }
        if (!TextUtils.isEmpty(mediaId)) {
            params.put("mediaId", mediaId);
        }
        if (!TextUtils.isEmpty(signKey)) {
            // A page-given appId is kept; otherwise the signatureKey becomes appId, and it is
            // added before signing so the sign covers it.
            if (!params.containsKey("appId")) {
                params.put("appId", ajaxInfo.getSignatureKey());
            }
            // t and sign always replace page values; sign is computed last, over every param
            // including t, appId and the ids, but not over itself.
            params.put("t", String.valueOf(System.currentTimeMillis()));
            params.put("sign", SignUtil.sign(params, signKey));
        }
        // Only a case-insensitive "POST" gives POST: "post" is POST, while "PUT" or a missing
        // method becomes GET.
        HttpRequest request = new HttpRequest(ajaxInfo.getUrl(),
                "POST".equalsIgnoreCase(ajaxInfo.getMethod()) ? HttpRequest.Method.POST : HttpRequest.Method.GET);
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.addParam(param.getKey(), param.getValue());
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        // A null response is answered with no result member, since jsonOrText hands null back;
        // every HttpRequest error answers -3 with no detail.
        request.enqueue(new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                jsCallback.onCallBack(result(0, jsonOrText(response)));
            }

            @Override
            public void onError(Throwable throwable) {
                jsCallback.onCallBack(ResultManager.getInstance().getResult(-3));
            }
        });
    }

    /** Opens data.url in the browser (ACTION_VIEW): code 0, -2 without a url, -7 when none opens it. */
    @Override
    public void openInBrowser(Context context, BaseInfo baseInfo, JsCallback jsCallback) {
        // data() tolerates a missing or non-object data member, so a message without a url gets ""
        // here and the -2 answer.
        String url = data(baseInfo).optString("url");
        if (TextUtils.isEmpty(url)) {
            jsCallback.onCallBack(ResultManager.getInstance().getResult(-2));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
        // it Android throws instead of opening the page.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The catch also covers ActivityNotFoundException when no installed app handles the url;
        // Uri.parse does not validate, so any scheme gets this far.
        try {
            context.startActivity(intent);
            jsCallback.onCallBack(ResultManager.getInstance().getResult(0));
        } catch (Exception e) {
            Logger.e("safariOpen " + url + " failed: " + e.getMessage());
            jsCallback.onCallBack(ResultManager.getInstance().getResult(-7));
        }
    }

    @Override
    public void share(ShareInfo shareInfo, JsCallback jsCallback, ActivitySDK.OnJsActionListener listener) {
        // share, getUserMessage and handleCustom take the same path; only the message model
        // differs.
        toEngine(shareInfo, jsCallback, listener);
    }

    @Override
    public void getUserMessage(BaseInfo baseInfo, JsCallback jsCallback, ActivitySDK.OnJsActionListener listener) {
        toEngine(baseInfo, jsCallback, listener);
    }

    @Override
    public void handleCustom(CustomInfo customInfo, JsCallback jsCallback, ActivitySDK.OnJsActionListener listener) {
        toEngine(customInfo, jsCallback, listener);
    }

    /** Turns on remote debugging of the page, where its console shows. */
    @Override
    public void showConsole(WebView webView) {
        Logger.d("wp_log_console_wellevia", "showConsole");
        // The setting is static: it enables debugging for every WebView in the process, not only
        // webView, and it stays on afterwards.
        WebView.setWebContentsDebuggingEnabled(true);
    }

    /**
     * The page's key-value store ("wp_act_web_database"): get answers result {"key","value"} (value
     * null when absent), set stores value and remove drops the key, each answering result {"key",
     * "value"}; -2 without a key or for another action.
     */
    @Override
    public void handleDatabase(DatabaseInfo databaseInfo, JsCallback jsCallback, WebView webView) {
        String key = databaseInfo.getKey();
        String action = databaseInfo.getAction();
        // Validation comes first, so an invalid message opens no preferences file; example: action
        // "clear" answers -2.
        if (TextUtils.isEmpty(key) || !("get".equals(action) || "set".equals(action) || "remove".equals(action))) {
            jsCallback.onCallBack(ResultManager.getInstance().getResult(-2));
            return;
        }
        // One file for every page in the app, taken from the WebView's context, so pages using the
        // same key overwrite each other.
        SharedPreferences preferences = webView.getContext().getSharedPreferences("wp_act_web_database",
                Context.MODE_PRIVATE);
        if ("set".equals(action)) {
            // apply writes to disk later but updates the in-memory map at once, so the read below
            // already sees the change.
            preferences.edit().putString(key, databaseInfo.getValue()).apply();
        } else if ("remove".equals(action)) {
            preferences.edit().remove(key).apply();
        }
        // set echoes the value it was given rather than reading it back, get reads the store, and
        // remove always reports null; example: get on an absent key "k" answers result
        // {"key":"k","value":null}.
        String value = "set".equals(action) ? databaseInfo.getValue() : preferences.getString(key, null);
        JSONObject entry = new JSONObject();
        try {
            entry.put("key", key);
            entry.put("value", "remove".equals(action) || value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // put fails only for a non-finite number
        }
        jsCallback.onCallBack(result(0, entry));
    }

    /** Removes the WebViews' cookies and answers code 0 once they are gone (-7 when they weren't). */
    @Override
    public void clearCookie(BaseInfo baseInfo, final JsCallback jsCallback, WebView webView, String url) {
        Logger.d("clearCookie url = " + url + ", page = " + webView.getUrl());
        final CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies works asynchronously on the app-wide store, so every WebView loses its
        // cookies; the answer is sent only from the callback.
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean removed) {
                // flush persists the removal before hasCookies decides the code; the removed flag
                // passed in is not consulted.
                cookieManager.flush();
                jsCallback.onCallBack(ResultManager.getInstance().getResult(cookieManager.hasCookies() ? -7 : 0));
            }
        });
    }

    /**
     * Answers result {"os","osVersion","brand","model","appVersion","packageName","sdkVersion",
     * "channelId","mediaId","url"}; a value that is not set is "".
     */
    @Override
    public void getDeviceInfo(JsCallback jsCallback, WebView webView, String url, String channelId, String mediaId) {
        Context context = webView.getContext();
        JSONObject info = new JSONObject();
        try {
            info.put("os", OsTypeUtils.getOsType());
            info.put("osVersion", DeviceUtils.getOsVersion());
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            // orEmpty turns a null lookup into "" so the key stays present, since JSONObject drops
            // a key whose value is null.
            info.put("appVersion", orEmpty(DeviceUtils.getAppVersion(context)));
            info.put("packageName", orEmpty(DeviceUtils.getPackageName(context)));
            // A fixed string, not read from the build.
            info.put("sdkVersion", "1.21.4");
            info.put("channelId", orEmpty(channelId));
            info.put("mediaId", orEmpty(mediaId));
            info.put("url", orEmpty(url));
        } catch (JSONException e) {
            // put fails only for a non-finite number
        }
        jsCallback.onCallBack(result(0, info));
    }

    /**
     * Records when the page wants to be shown next: the epoch millis in "wp_act_preferences" under
     * "wp_act_next_show_time_" + actId.
     */
    @Override
    public void notifyNextShow(Context context, NotifyNextShowInfo notifyNextShowInfo) {
        Logger.d("notifyNextShow actId = " + notifyNextShowInfo.getActId() + ", nextShowTime = "
                + notifyNextShowInfo.getNextShowTime());
        // Nothing is sent back to the page; a null actId is stored under the bare prefix, one
        // entry shared by every such message.
        context.getSharedPreferences("wp_act_preferences", Context.MODE_PRIVATE).edit()
                .putLong("wp_act_next_show_time_" + orEmpty(notifyNextShowInfo.getActId()),
                        notifyNextShowInfo.getNextShowTime())
                .apply();
    }

    @Override
    public void renderPageComplete(RenderPageCompleteInfo info, ActivityDialog pageContext) {
        // The dialog's load listener hears it from WebViewBridgeManager.onPageMessage, which
        // BaseJsBridge calls after this message is handled.
        Logger.d("renderPageComplete pageContext = " + pageContext);
    }

    @Override
    public void renderPageTimeout(RenderPageTimeoutInfo info, ActivityDialog pageContext) {
        // As renderPageComplete: WebViewBridgeManager.onPageMessage tells the load listener.
        Logger.d("renderPageTimeout pageContext = " + pageContext);
    }

    /**
     * Hands the page's message to the engine (OnJsActionListener); the engine's answer (responseToJs)
     * reaches the page as {"code":0,..,"result":<answer, as JSON when it is JSON>}. Without a
     * listener the page gets -502.
     */
    private static void toEngine(BaseInfo baseInfo, final JsCallback jsCallback, ActivitySDK.OnJsActionListener listener) {
        // A missing engine listener is answered at once instead of leaving the page waiting.
        if (listener == null) {
            jsCallback.onCallBack(ResultManager.getInstance().getResult(-502));
            return;
        }
        // The whole message, not only its data, goes to the engine as a JSON string.
        listener.onJsAction(baseInfo.getJsonObject().toString(), new ResultCallBack() {
            @Override
            public void onResult(String data) {
                // Example: an engine answer of {"ok":true} becomes the object result {"ok":true};
                // an answer of done becomes the string result "done".
                jsCallback.onCallBack(result(0, jsonOrText(data)));
            }

            @Override
            public void onResultMap(HashMap<String, Object> data) {
                // A null map leaves the answer without result; otherwise the map is wrapped as a
                // JSONObject.
                jsCallback.onCallBack(result(0, data == null ? null : new JSONObject(data)));
            }
        });
    }

    /** ResultManager's {"code","message"} with "result" added when it is not null. */
    private static String result(int code, Object result) {
        String answer = ResultManager.getInstance().getResult(code);
        if (result == null) {
            return answer;
        }
        try {
            // ResultManager's text is parsed and extended; if it is not a JSON object the bare
            // answer goes back without the result.
            return new JSONObject(answer).put("result", result).toString();
        } catch (JSONException e) {
            return answer;
        }
    }

    /** text as a JSON object or array when it is one, else the text itself. */
    private static Object jsonOrText(String text) {
        String trimmed = text == null ? "" : text.trim();
        try {
            // Whitespace is trimmed only to detect JSON; example: "  [1,2]" becomes a JSONArray,
            // while "{oops" fails to parse and comes back as the string "{oops".
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed);
            }
        } catch (JSONException e) {
            // plain text
        }
        // The untrimmed text is returned, and null stays null, so result() leaves the result
        // member out.
        return text;
    }

    /** The message's "data" object; empty when there is none. */
    private static JSONObject data(BaseInfo baseInfo) {
        // optJSONObject gives null for a data member that is missing or is not an object.
        JSONObject data = baseInfo.getJsonObject() == null ? null : baseInfo.getJsonObject().optJSONObject("data");
        // A fresh empty object, so callers' optString calls give "" instead of failing.
        return data == null ? new JSONObject() : data;
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
