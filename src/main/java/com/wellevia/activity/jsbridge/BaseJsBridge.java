/*
 * Receives page messages on the WebView's JavaBridge thread and reads callbackId and funcname from
 * them. It then hands each message, with a PageCallback, to the subclass's handleMessage on the UI
 * thread. After the handler runs, the funcname goes to WebViewBridgeManager.onPageMessage, which
 * turns renderPageComplete and renderPageTimeout into load events. The fields are filled in by
 * WebViewBridgeManager.init after construction, so a message that arrives before webView is set is
 * dropped.
 */
package com.wellevia.activity.jsbridge;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.js.JsActionHandler;
import com.wellevia.activity.utils.Logger;
import com.wellevia.jsbridge.JsCallback;

import org.json.JSONObject;

/**
 * JavaScript interface of a WebView, added under {@link #getBridgeName()} by WebViewBridgeManager.
 * <p>
 * Page to native: {@code window.<bridgeName>.postMessage(json)}, where json is
 * {"funcname":..,"type":..,"data":{..}} and may carry a "callbackId".
 * Native to page (the answer of that call): {@code window.<bridgeName>Callback(callbackId, answer)},
 * both arguments as JS strings (callbackId is null when the message had none).
 */
public abstract class BaseJsBridge {

    protected JsActionHandler jsActionHandler;
    protected ActivityConfig config;
    protected WebView webView;
    protected ActivityDialog pageContext;

    public BaseJsBridge(JsActionHandler jsActionHandler) {
        this.jsActionHandler = jsActionHandler;
    }

    /**
     * Called by the page on the WebView's JavaBridge thread; the message is handled on the UI
     * thread.
     */
    @JavascriptInterface
    public void postMessage(final String json) {
        // Read once into a local so that the check and the posts below all use the same view.
        final WebView view = webView;
        if (view == null) {
            return;
        }
        String callbackId = null;
        String funcname = null;
        try {
            JSONObject message = new JSONObject(json);
            callbackId = message.has("callbackId") ? message.optString("callbackId") : null;
            funcname = message.optString("funcname");
        } catch (Exception e) {
            Logger.e("BaseJsBridge bad message: " + json);
        }
        final JsCallback callback = new PageCallback(view, getBridgeName() + "Callback", callbackId);
        final String name = funcname;
        view.post(new Runnable() {
            @Override
            public void run() {
                // handleMessage runs first, so a load listener that hears renderPageComplete does
                // so after the page's action was handled.
                handleMessage(json, callback);
                WebViewBridgeManager.getInstance().onPageMessage(view, name);
            }
        });
    }

    protected abstract void handleMessage(String json, JsCallback jsCallback);

    protected abstract String getBridgeName();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Answers one page call by calling the page's callback function on the UI thread.
     */
    private static final class PageCallback implements JsCallback {
        private final WebView view;
        private final String function;
        private final String callbackId;

        PageCallback(WebView view, String function, String callbackId) {
            this.view = view;
            this.function = function;
            this.callbackId = callbackId;
        }

        @Override
        public void onCallBack(String json) {
            // Example: with bridge name "sdkweb", id "7" and answer {"code":0}, the script is
            // window.sdkwebCallback && window.sdkwebCallback("7", "{\"code\":0}"); the && guard
            // skips the call when the page defines no such function, and a null answer is sent as
            // an empty string.
            final String script = "window." + function + " && window." + function + "("
                    + (callbackId == null ? "null" : JSONObject.quote(callbackId)) + ", "
                    + JSONObject.quote(json == null ? "" : json) + ");";
            Logger.d("wp_log_console_wellevia", "NativeToJs --> " + json);
            // evaluateJavascript is posted to the view because onCallBack may be called off the UI
            // thread, where WebView calls are not allowed.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });
        }
    }
}
