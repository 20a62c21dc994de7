/*
 * Wires a dialog's WebView to its page. init makes the handler through JsBridgeRegistry, wraps it
 * in an SdkWebJsBridge, adds that as the JavaScript interface and installs a WebViewClient that
 * reports page start and finish. Both maps are keyed by the WebView, and listeners are looked up
 * only when an event fires, so setOnLoadListener may be called before or after init. Bridges call
 * onPageMessage after each page message. release undoes init: it drops the bridge and listener,
 * then the interface, then the handler.
 */
package com.wellevia.activity.jsbridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.js.JsActionHandler;
import com.wellevia.activity.js.JsBridgeRegistry;
import com.wellevia.activity.jsbridge.listener.OnLoadListener;
import com.wellevia.activity.utils.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins each dialog WebView to its page bridge ("sdkweb") and keeps, per WebView, the bridge and
 * the load listener.
 * <p>
 * Load events: onLoadStart when the WebView starts a page, onLoadFinish when it finishes one or
 * when the page sends renderPageComplete, onLoadTimeOut when the page sends renderPageTimeout.
 * Native to page: {@link #nativeToJsWithWebView(String, WebView)} calls the page function
 * {@code window.nativeToJs(json)} with the JSON as a string.
 */
public final class WebViewBridgeManager {

    private static final WebViewBridgeManager INSTANCE = new WebViewBridgeManager();

    private final Map<WebView, BaseJsBridge> bridges = new HashMap<>();
    private final Map<WebView, OnLoadListener> loadListeners = new HashMap<>();

    private WebViewBridgeManager() {
    }

    public static WebViewBridgeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the page-action handler of the dialog and its bridge, and adds the bridge to the
     * WebView. Calling it again for the same WebView replaces both.
     */
    public void init(final WebView webView, ActivityConfig config, ActivityDialog dialog) {
        if (webView == null) {
            return;
        }
        JsActionHandler handler = JsBridgeRegistry.getInstance().create(webView, dialog);
        SdkWebJsBridge bridge = new SdkWebJsBridge(handler);
        // The bridge's fields are set here rather than in its constructor; postMessage drops
        // messages until webView is set.
        bridge.config = config;
        bridge.webView = webView;
        bridge.pageContext = dialog;
        // Without JavaScript enabled, the page can't run its script or call the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // Removing first makes a second init replace the earlier interface under the same name;
        // the page sees the interface from its next load on.
        webView.removeJavascriptInterface(bridge.getBridgeName());
        webView.addJavascriptInterface(bridge, bridge.getBridgeName());
        bridges.put(webView, bridge);
        // Replaces any WebViewClient set on the view earlier.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                OnLoadListener listener = loadListeners.get(view);
                if (listener != null) {
                    listener.onLoadStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                OnLoadListener listener = loadListeners.get(view);
                if (listener != null) {
                    listener.onLoadFinish(url);
                }
            }
        });
    }

    public void setOnLoadListener(WebView webView, OnLoadListener listener) {
        if (webView != null) {
            // A null listener is stored as given and acts as no listener, since every lookup
            // checks for null.
            loadListeners.put(webView, listener);
        }
    }

    /**
     * Called by the bridge on the UI thread after it handled a page message.
     */
    void onPageMessage(WebView webView, String funcname) {
        OnLoadListener listener = loadListeners.get(webView);
        if (listener == null) {
            return;
        }
        if ("renderPageComplete".equals(funcname)) {
            // getUrl gives the URL shown now. onLoadFinish may be heard twice for one page: once
            // from onPageFinished and once from renderPageComplete.
            listener.onLoadFinish(webView.getUrl());
        } else if ("renderPageTimeout".equals(funcname)) {
            listener.onLoadTimeOut(webView.getUrl());
        }
    }

    /**
     * Drops the WebView's bridge, listener and page-action handler.
     */
    public void release(WebView webView) {
        if (webView == null) {
            return;
        }
        // Each step copes with a missing entry, so release may be called twice or without init.
        BaseJsBridge bridge = bridges.remove(webView);
        loadListeners.remove(webView);
        if (bridge != null) {
            webView.removeJavascriptInterface(bridge.getBridgeName());
        }
        JsBridgeRegistry.getInstance().remove(webView);
    }

    public void onActivityResult(WebView webView, int requestCode, int resultCode, Intent data) {
        // No bridge means init never ran or release already did; the result is then dropped.
        BaseJsBridge bridge = bridges.get(webView);
        if (bridge != null) {
            bridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends an event to the page: {@code window.nativeToJs("<json>")}, on the UI thread.
     */
    public void nativeToJsWithWebView(String json, final WebView webView) {
        nativeToJsWithWebView(json, webView, null);
    }

    /**
     * As {@link #nativeToJsWithWebView(String, WebView)}; the value the script returns goes to
     * callback.
     */
    public void nativeToJsWithWebView(String json, final WebView webView, final ValueCallback<String> callback) {
        if (webView == null) {
            return;
        }
        Logger.d("wp_log_console_wellevia", "NativeToJs --> " + json);
        // Example: json {"a":1} gives window.nativeToJs && window.nativeToJs("{\"a\":1}"); a null
        // json is sent as an empty string.
        final String script = "window.nativeToJs && window.nativeToJs("
                + JSONObject.quote(json == null ? "" : json) + ");";
        // Posted even when called on the UI thread, so the script runs after the work already
        // queued there.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, callback);
            }
        });
    }
}
