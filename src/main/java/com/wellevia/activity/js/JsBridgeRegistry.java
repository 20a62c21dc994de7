/*
 * Maps each WebView to the page-action handler made for its dialog: create makes an ActivityJsImpl
 * and stores it, and remove drops it and calls its release. WebViewBridgeManager.init calls create
 * and its release calls remove, so a handler is kept for as long as the WebView's bridge.
 */
package com.wellevia.activity.js;

import android.webkit.WebView;

import com.wellevia.activity.dialog.ActivityDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the page-action handler (an ActivityJsImpl) of each WebView.
 */
public final class JsBridgeRegistry {

    private static final JsBridgeRegistry INSTANCE = new JsBridgeRegistry();

    private final Map<WebView, JsBridgeBase> handlers = new HashMap<>();

    private JsBridgeRegistry() {
    }

    public static JsBridgeRegistry getInstance() {
        return INSTANCE;
    }

    /** Makes the handler of the dialog's WebView and keeps it for that WebView. */
    public JsActionHandler create(WebView webView, ActivityDialog dialog) {
        JsBridgeBase handler = new ActivityJsImpl(dialog);
        handlers.put(webView, handler);
        return handler;
    }

    public JsActionHandler get(WebView webView) {
        // Null when create was never called for this WebView or remove already ran.
        return handlers.get(webView);
    }

    /** Forgets the WebView's handler and releases it. */
    public void remove(WebView webView) {
        JsBridgeBase handler = handlers.remove(webView);
        if (handler != null) {
            handler.release();
        }
    }
}
