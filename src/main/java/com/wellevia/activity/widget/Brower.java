/*
 * Wraps the page WebView in a RelativeLayout and routes its file chooser through the listener.
 * onShowFileChooser keeps the WebView's callback and asks the listener to start the chooser
 * activity; onActivityResult hands the result back for the matching request code. Size and
 * transparency are set through the WebView's layout params and background. close unbinds the
 * bridge, answers any pending chooser, and destroys the view.
 */
package com.wellevia.activity.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.wellevia.activity.jsbridge.WebViewBridgeManager;
import com.wellevia.activity.manager.DensityHelper;
import com.wellevia.activity.utils.Logger;

/**
 * The dialog's browser: a RelativeLayout holding the page WebView. Players and the image preview
 * are added to it next to the WebView.
 * <p>
 * barStyle, survey and offlineEnable are kept as given; no title bar is drawn in this build.
 */
public class Brower extends RelativeLayout {

    /** Request code of the page's file chooser. */
    private static final int FILE_CHOOSER_REQUEST_CODE = 10100;

    private final WebView webView;
    private OnBrowerListener onBrowerListener;
    /**
     * Holds the chooser callback until a result or null answers it; every path that drops it
     * answers it first.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private int barStyle;
    private boolean survey;
    private boolean offlineEnable;

    public interface OnBrowerListener {
        void onClose();

        void onStartActivityForResult(Intent intent, int requestCode);

        void onBackgroundColor(String color);

        void onOpenOuter(String url);
    }

    public Brower(Context context) {
        super(context);
        webView = new WebView(context);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                if (onBrowerListener == null) {
                    // Returning false when there is no listener lets the WebView treat the chooser
                    // as not handled.
                    return false;
                }
                if (filePathCallback != null) {
                    // A chooser still waiting is cancelled with null before the new one replaces
                    // it, so it is never left unanswered.
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                // The result comes back through onActivityResult with FILE_CHOOSER_REQUEST_CODE.
                onBrowerListener.onStartActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
                return true;
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    public void setOnBrowerListener(OnBrowerListener listener) {
        this.onBrowerListener = listener;
    }

    public void setBarStyle(int barStyle) {
        this.barStyle = barStyle;
    }

    public void setSurvey(boolean survey) {
        this.survey = survey;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    public void loadUrl(String url) {
        // barStyle, survey and offlineEnable are read only by this log line.
        Logger.d("Brower loadUrl " + url + ", barStyle = " + barStyle + ", survey = " + survey
                + ", offlineEnable = " + offlineEnable);
        webView.loadUrl(url);
    }

    /**
     * Reads the bar settings from the online url when an offline copy is loaded instead: its
     * "barStyle" query param, when it is a number, replaces the bar style.
     */
    public void parseBarStyle(String url) {
        try {
            String value = Uri.parse(url).getQueryParameter("barStyle");
            if (value != null) {
                // Example: a query of barStyle= 2 gives 2; a non-number throws
                // NumberFormatException, which is caught below, and the old style stays. A missing
                // param changes nothing.
                barStyle = Integer.parseInt(value.trim());
            }
        } catch (RuntimeException e) {
            Logger.d("Brower parseBarStyle no bar style in " + url);
        }
    }

    /**
     * Sets the WebView size in dp; a negative value is a layout constant (-1 match parent).
     */
    public void setWebSize(int width, int height) {
        // The cast holds because the constructor added the WebView with RelativeLayout params.
        LayoutParams params = (LayoutParams) webView.getLayoutParams();
        params.width = toPx(width);
        params.height = toPx(height);
        webView.setLayoutParams(params);
    }

    private int toPx(int dp) {
        // Negative values pass unchanged, so -1 stays MATCH_PARENT and -2 stays WRAP_CONTENT; 0
        // and above are converted from dp to pixels.
        return dp < 0 ? dp : DensityHelper.getInstance().dp2px(getContext(), dp);
    }

    /**
     * Lets the window background show through the page.
     */
    public void setTransparent() {
        setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, which leaves a pending chooser waiting.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            onActivityResultInternal(resultCode, data);
        }
    }

    /**
     * Hands a chooser result to the page's pending file chooser, if any.
     */
    public void onActivityResultInternal(int resultCode, Intent data) {
        if (filePathCallback != null) {
            // parseResult gives null for a cancelled or empty result; the callback is cleared so
            // it is answered only once.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    /**
     * Unbinds the page bridge and destroys the WebView.
     */
    public void close() {
        // The order is: unbind the bridge, cancel a pending chooser, stop loading, then detach the
        // WebView before destroying it.
        WebViewBridgeManager.getInstance().release(webView);
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        webView.stopLoading();
        removeView(webView);
        webView.destroy();
    }
}
