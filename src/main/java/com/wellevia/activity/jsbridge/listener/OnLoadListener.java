package com.wellevia.activity.jsbridge.listener;

/**
 * Load state of the page in a bridged WebView (see WebViewBridgeManager).
 */
public interface OnLoadListener {

    /** The WebView started loading url. */
    void onLoadStart(String url);

    /** The WebView finished loading url, or the page sent renderPageComplete. */
    void onLoadFinish(String url);

    /** The page sent renderPageTimeout. */
    void onLoadTimeOut(String url);
}
