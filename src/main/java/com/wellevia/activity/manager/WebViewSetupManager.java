/*
 * Applies the WebView settings taken from the config, which here means remote content debugging.
 */
package com.wellevia.activity.manager;

import android.webkit.WebView;

import com.wellevia.activity.ActivityConfig;

/**
 * Per-WebView settings that come from the config: remote debugging of the page when mDebug is set.
 */
public final class WebViewSetupManager {

    private static final WebViewSetupManager INSTANCE = new WebViewSetupManager();

    private WebViewSetupManager() {
    }

    public static WebViewSetupManager getInstance() {
        return INSTANCE;
    }

    public void setup(WebView webView, ActivityConfig config) {
        if (webView == null) {
            return;
        }
        // This switch applies to the whole process, not to one view. A null config or an mDebug of
        // false turns debugging off for every WebView.
        WebView.setWebContentsDebuggingEnabled(config != null && config.mDebug);
    }
}
