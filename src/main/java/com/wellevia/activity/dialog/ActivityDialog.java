/*
 * Hosts a web page in a dialog fragment and connects it to the rest of the SDK. The page URL is
 * checked against allowed domains, optionally swapped for an offline copy, and loaded into the
 * inherited browser view, which is then bound to the JS bridge, the chat service and an optional
 * emotion panel. Window bounds, cutout mode, touch pass-through and background all come from the
 * ActivityConfig given to setConfig; onActivityCreated reads it without a null check, so it must
 * be set before the view is created. Off-screen loading shrinks the window to 1 by 1 until the
 * page finishes, and a main-thread handler closes the dialog if loading outlasts the timeout.
 * Players, an image preview and an orientation listener share one container and follow the
 * fragment lifecycle; closeDialog tears all of this down and dismisses 200 ms later.
 */
package com.wellevia.activity.dialog;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.callback.ResultCallBack;
import com.wellevia.activity.chat.ChatApi;
import com.wellevia.activity.core.ActivityController;
import com.wellevia.activity.dfga.DfgaManager;
import com.wellevia.activity.js.JsBridgeRegistry;
import com.wellevia.activity.jsbridge.WebViewBridgeManager;
import com.wellevia.activity.jsbridge.listener.OnLoadListener;
import com.wellevia.activity.manager.DensityHelper;
import com.wellevia.activity.manager.StringResolver;
import com.wellevia.activity.manager.WebViewSetupManager;
import com.wellevia.activity.models.CreateVideoPlayerInfo;
import com.wellevia.activity.models.CreateVodPlayerInfo;
import com.wellevia.activity.models.OpenImageBrowserInfo;
import com.wellevia.activity.offline.OfflineManager;
import com.wellevia.activity.panel.view.panel.EmotionPanel;
import com.wellevia.activity.panel.view.panel.EmotionPanelController;
import com.wellevia.activity.player.widget.WMLivePlayer;
import com.wellevia.activity.player.widget.WMVodPlayer;
import com.wellevia.activity.utils.CutoutUtils;
import com.wellevia.activity.utils.DeviceUtils;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.NetworkUtil;
import com.wellevia.activity.utils.TraceLogger;
import com.wellevia.activity.video.live.LivePlayerManager;
import com.wellevia.activity.video.vod.VodPlayerManager;
import com.wellevia.activity.widget.Brower;
import com.wellevia.activity.widget.ImagePreviewListView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog process
 */
public class ActivityDialog extends BaseWebDialog {
    /**
     * Page URL read from the "url" argument in onCreate; onOpenOuter also falls back to it when
     * the page supplies no URL.
     */
    private String url;

    /**
     * True between onSaveInstanceState and the next onResume; dismissSafely checks it to choose
     * between dismiss and dismissAllowingStateLoss.
     */
    private boolean saveState;

    /**
     * Set through setConfig, or restored from the "config" parcelable in onCreate after process
     * recreation; nearly every setup step reads it.
     */
    private ActivityConfig config;
    /**
     * Created in initWebView; onPause disables it every time, while onResume and
     * enableOrientationListener enable it only when orientationEnabled is true.
     */
    private OrientationEventListener orientationListener;
    /**
     * Gate for every enable call on the orientation listener; it must be set before initWebView
     * runs, because that method posts the first enable.
     */
    private boolean orientationEnabled = false;
    private int surfaceRotation = Surface.ROTATION_0;// 十字交叉（0,90,180,270）布局摆放时横竖屏基准值
    // 打开图片预览
    private ImagePreviewListView previewListView;
    // 视频播放
    private WMVodPlayer vodPlayer;
    /**
     * At most one live player is tracked; addLivePlayer refuses a new one while this one is still
     * attached to a parent.
     */
    private WMLivePlayer livePlayer;
    /**
     * Called from onDismiss before the panel is detached and before the superclass handles the
     * dismiss.
     */
    private DismissListener dismissListener;

    /**
     * Set only in onCreateView when panel mode is on and a config exists; once set, its root
     * replaces the browser as the container for child views.
     */
    private EmotionPanel panel;

    /**
     * Main-looper handler that carries the off-screen timeout and the posted player and
     * orientation tasks; closeDialog clears it and sets it to null.
     */
    private Handler mHandler;
    // 离屏加载时，web loading超时 (set by setOffScreenLoad; an on-screen page has none)
    private long offScreenTimeout = 0L;

    /**
     * Either this flag or config.cutOutAdapt turns on short-edge cutout layout in onCreateView.
     */
    private boolean cutOutAdapt = false;
    /**
     * When true, onCreateView applies the cutout flags without first checking
     * CutoutUtils.isCutoutModeEdges.
     */
    private boolean newActivity = false;
    /**
     * When true, closeDialog sends a "webviewClosingSoon" custom action to the config's JS action
     * listener before the close listeners run.
     */
    private boolean webViewClosingSoon = false;
    /**
     * Returned by isPanelMode; it decides whether onCreateView wraps the view in an
     * EmotionPanelController and whether the configured bounds are applied.
     */
    private boolean panelEnabled = false;
    /**
     * When true, the window is sized with (-1, -1) instead of the configured width and height,
     * both at setup and after off-screen load.
     */
    private boolean landscape = false;

    public void setPanelEnabled(boolean enable) {
        this.panelEnabled = enable;
    }

    /**
     * Overrides the superclass query so that panel mode is switched by setPanelEnabled instead of
     * being fixed.
     */
    @Override
    protected boolean isPanelMode() {
        return panelEnabled;
    }


    /**
     * 移除系统注入的js接口
     * @param webView
     */
    private void removeJsInterfaces(WebView webView) {
        // A null WebView is skipped, and any Throwable from the removals is only printed, so setup
        // carries on when an interface is absent.
        if(webView != null) {
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * 初始化方法
     * @param url url
     * @return DialogFragment
     */
    public static ActivityDialog newInstance(String url) {
        // The URL goes into the fragment arguments rather than a field, so it survives recreation
        // and is read back in onCreate.
        ActivityDialog f = new ActivityDialog();

        // Supply url input as an argument.
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);

        return f;
    }

    /**
     * Receives a single callback per dismiss; see onDismiss for where it falls in the teardown
     * order.
     */
    public static interface DismissListener {
        void onDismissed();
    }

    /**
     * Reads the URL and, when restoring, the saved config and density data; a fresh instance
     * instead relies on setConfig being called before it is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLogger.trace(TraceLogger.DEFAULT_TAG, "activity dialog lifecycle onCreate.");
        // Bound to the main looper, so the timeout close and the player and orientation tasks
        // posted later all run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        DfgaManager.getInstance().initAppInfo(getActivity(), "1.21.4");
        url = getArguments().getString("url");
        Logger.d("ActivityDialog onCreate " + url+", getActivity() = "+getActivity());
        // The config restored here uses the same "config" key that onSaveInstanceState writes, and
        // DensityHelper is initialised again only on this restore path.
        if (savedInstanceState != null) {
            config = savedInstanceState.getParcelable("config");
            DensityHelper.getInstance().init(getActivity());
        }
    }


    /**
     * Players are released first, inside a catch, so that a player failure cannot stop
     * super.onDestroy, the bridge release or the trace finish from running.
     */
    @Override
    public void onDestroy() {
        try {
            releaseVodPlayer();
            releaseLivePlayer();
        } catch (Exception e) {
            Logger.e("ActivityDialog onDestroy close player error. msg = " + e.getMessage());
        }
        // The bridge release that follows is skipped when closeDialog has already set browser to
        // null.
        super.onDestroy();
        if (browser != null) {
            WebViewBridgeManager.getInstance().release(browser.getWebView());
        }
        TraceLogger.finish(TraceLogger.DEFAULT_TAG);
    }

    /**
     * Cutout flags are applied before super.onCreateView builds the content;
     * layoutInDisplayCutoutMode exists only from API 28, hence the version check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("onCreateView isCutoutModeEdges = "+ CutoutUtils.isCutoutModeEdges(getActivity()));
        TraceLogger.trace(TraceLogger.DEFAULT_TAG, "activity dialog lifecycle onCreateView start.");
        // A dialog launched in its own activity applies short-edge cutout whenever cutout
        // adaptation is requested, without asking CutoutUtils first.
        if (newActivity) {
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                   && getDialog() != null && getDialog().getWindow() != null
                   && (cutOutAdapt || (config != null && config.cutOutAdapt))
           ){
               Logger.d("onCreateView mIsNewActivity cutOutAdapt");
               getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
               WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
               lp.layoutInDisplayCutoutMode= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
               getDialog().getWindow().setAttributes(lp);
           }
        } else {
            // Inside a host activity, the cutout flags are added only when the host already draws
            // into the cutout edges and adaptation is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && getDialog() != null && getDialog().getWindow() != null
                    && CutoutUtils.isCutoutModeEdges(getActivity())) {
                if (cutOutAdapt || (config != null && config.cutOutAdapt)) {
                    Logger.d("onCreateView cutOutAdapt");
                    getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getDialog().getWindow().setAttributes(lp);
                }
            }
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Logger.d("ActivityDialog", "mConfig=" + config);
        // With no config, the WebView settings, bridge and listeners are not set up here; show()
        // can still run initWebView if the browser exists.
        if (config != null) {
            Logger.d("ActivityDialog", "mConfig.x=" + config.mX + "mConfig.width=" + config.mWidth);
            initWebView();
            // In panel mode the returned view is the panel root wrapping the base view, so
            // getContainer points at the panel from this point on.
            if (isPanelMode()) {
                panel = new EmotionPanelController(getActivity(), view, config);
                return panel.root();
            }
        }
        TraceLogger.trace(TraceLogger.DEFAULT_TAG, "activity dialog lifecycle onCreateView end.");
        return view;
    }

    /**
     * Loads the page only after the domain check passes; otherwise it shows a localized tip and
     * closes the dialog at once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TraceLogger.trace(TraceLogger.DEFAULT_TAG, "activity dialog lifecycle onActivityCreated start.");
        // NetworkUtil.isSecureUrl tests the URL against config.mWebSecurityDomains; a URL that
        // fails is never loaded.
        if (NetworkUtil.isSecureUrl(url, config.mWebSecurityDomains)) {
            Logger.d("onActivityCreated loadUrl: " + url);
            browser.setBarStyle(config.barStyle);
            browser.setSurvey(config.isSurvey);
            browser.setOfflineEnable(config.offlineEnable);
            // 离线包功能调整线上url为离线的url
            if (config != null && config.offlineEnable) {
                // OfflineManager may return a local URL for the online one; that local URL is what
                // gets loaded.
                String offlineUrl = OfflineManager.getInstance().getOfflineUrl(browser.getContext().getApplicationContext(), url);
                Logger.d("ActivityDialog onActivityCreated offlineUrl =" + offlineUrl);
                browser.loadUrl(offlineUrl);
                // 如果请求参数不一致则重新扔进去解析
                if (!TextUtils.isEmpty(url) && !url.equals(offlineUrl)) {
                    // When the offline URL differs from the original, the bar style is parsed
                    // again from the original URL so its query parameters still apply.
                    browser.parseBarStyle(url);
                }
            } else {
                browser.loadUrl(url);
            }

            // Background is applied after loadUrl; if any background is configured,
            // applyWebBackground also makes the browser transparent.
            applyWebBackground();
            Logger.d("onActivityCreated mHandler = " + mHandler + ", mOffScreenTimeOut = " + offScreenTimeout);
            // 离屏加载页面loading状态超时，会关闭页面
            if (mHandler != null && offScreenTimeout > 0) {
                // offScreenTimeout is in seconds: the default of 5 becomes a 5000 ms delay.
                // onLoadFinish and onLoadTimeOut clear this close by emptying the handler's queue.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("OffScreenLoad mOffScreenTimeOut = " + offScreenTimeout);
                        //装载超时关闭当前webview
                        closeDialog();
                    }
                }, offScreenTimeout * 1000);
            }
        } else {
            // Out-of-domain URL: the page is never loaded, the tip is shown, and the dialog is
            // torn down through the usual close path.
            showToast(StringResolver.getString(getActivity(), "wp_act_security_domain_tip"));
            closeDialog();
        }
        TraceLogger.trace(TraceLogger.DEFAULT_TAG, "activity dialog lifecycle onActivityCreated end.");
    }

    // 获取显示器rotation
    private int getDisplayRotation(){
        // Current rotation of the default display, one of the Surface.ROTATION_* constants; the
        // orientation listener uses it to pick a direction.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getRotation();
    }

    /**
     * Clearing saveState here lets later closes use a plain dismiss again; players resume only if
     * one was added.
     */
    @Override
    public void onResume() {
        super.onResume();
        saveState = false;
        if (vodPlayer != null) {
            VodPlayerManager.getInstance().resume();
        }

        if (livePlayer != null) {
            LivePlayerManager.getInstance().resume();
        }
        // The listener is re-enabled only when orientation handling is switched on, matching the
        // unconditional disable in onPause.
        if (null != orientationListener && orientationEnabled) {
            orientationListener.enable();
        }
    }

    /**
     * Forwards results for activities that the page started through onStartActivityForResult back
     * to that WebView's bridge.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WebViewBridgeManager.getInstance().onActivityResult(browser.getWebView(), requestCode, resultCode, data);
    }

    /**
     * Pauses the player managers only when a player of that kind is attached, and stops
     * orientation sensing while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (vodPlayer != null) {
            VodPlayerManager.getInstance().pause();
        }

        if (livePlayer != null) {
            LivePlayerManager.getInstance().pause();
        }
        if (null != orientationListener) {
            orientationListener.disable();
        }
    }

    /**
     * The back key goes through the same teardown as a close request from the page.
     */
    @Override
    protected void onBackKeyClose() {
        super.onBackKeyClose();
        Logger.d("onBackKeyClose ActivityDialog");
        closeDialog();
    }

    /**
     * The panel is told the dialog is visible only after the superclass has shown it.
     */
    @Override
    protected void onDialogShow() {
        super.onDialogShow();
        if (panel != null) {
            panel.onViewShow(this);
        }
    }

    /**
     * 关闭Dialog
     */
    public void closeDialog() {
        // Notifies the controller first, then the JS and close listeners, then frees the browser,
        // handler and offline resources; the actual dismiss runs 200 ms later.
        Logger.i("ActivityDialog close");
        ActivityController.getInstance().onDialogClosed();
        // The JS action result is ignored; the empty callback only satisfies the listener
        // signature.
        if(webViewClosingSoon) {
            if (config != null && config.mOnJsActionListener != null) {
                Logger.d("wp_log_console_wellevia", "close webviewClosingSoon onJsAction");
                JSONObject object = new JSONObject();
                try {
                    object.put("funcname", "custom");
                    object.put("type", "webviewClosingSoon");
                } catch (JSONException e) {
                }
                config.mOnJsActionListener.onJsAction(object.toString(), new ResultCallBack() {
                    @Override
                    public void onResult(String data) {
                    }

                    @Override
                    public void onResultMap(HashMap<String, Object> data) {

                    }
                });
            }
        }
        // Both the web close listener and the survey close listener are called when set; neither
        // one suppresses the other.
        if (config != null && config.mOnWebCloseListener != null) {
            Logger.i("mOnWebCloseListener onWebClose");
            config.mOnWebCloseListener.onWebClose();
        }

        if (config != null && config.mOnSurveyCloseListener != null) {
            Logger.d("mOnSurveyCloseListener onWebClose");
            config.mOnSurveyCloseListener.onWebClose();
        }
        // The chat service is unregistered from this WebView's bridge before the bridge entry is
        // removed, since the lookup depends on that registry entry.
        if (browser != null) {
            // 释放服务页面
            ChatApi.getInstance().unregister(JsBridgeRegistry.getInstance().get(browser.getWebView()));
            // Posted through the browser view before it is closed and set to null; after 200 ms
            // dismissSafely picks the dismiss variant from saveState.
            browser.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d("close mSaveState=" + saveState);
                    dismissSafely();
                }
            }, 200);
            // After this block browser is null, so onDestroy's bridge release and any later
            // closeDialog call skip the browser steps.
            JsBridgeRegistry.getInstance().remove(browser.getWebView());
            browser.close();
            browser = null;
        }

        // Removing every pending callback cancels the off-screen timeout and any queued player or
        // orientation task; the handler is then set to null.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // The offline resources are released only when offline mode was on and the fragment is
        // still attached to an activity.
        if (config != null && config.offlineEnable && getActivity() != null) {
            OfflineManager.getInstance().release(getActivity().getApplicationContext());
        }
    }

    /**
     * Once state has been saved, a plain dismiss would throw IllegalStateException, so
     * dismissAllowingStateLoss is used; any other failure is only logged.
     */
    public void dismissSafely() {
        try {
            if (saveState) {
                dismissAllowingStateLoss();
            } else {
                dismiss();
            }
        } catch (Exception e) {
            Logger.e("mSaveState=" + saveState + " message:" + e.getLocalizedMessage());
        }
    }

    /**
     * Order: the external listener first, then the panel detach, then the superclass dismissal
     * handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
        if (panel != null) panel.onDetach();
        super.onDismiss(dialog);
    }

    /**
     * Appends tab-separated key/value pairs to the WebView's default agent, giving
     * "<default>\tsdkname/activitysdk\tsdkversion/…\tos/2\tappversion/…\tpackagename/…\tosversion/…".
     */
    private String buildUserAgent(String ua) {
        return new StringBuilder(ua).append("\t")
                .append("sdkname").append("/").append("activitysdk").append("\t")
                .append("sdkversion").append("/").append("1.21.4").append("\t")
                .append("os").append("/").append("2").append("\t")
                .append("appversion").append("/").append(DeviceUtils.getAppVersion(getActivity())).append("\t")
                .append("packagename").append("/").append(DeviceUtils.getPackageName(getActivity())).append("\t")
                .append("osversion").append("/").append(DeviceUtils.getOsVersion()).toString();
    }

    /**
     * Applies WebView settings, window bounds, touch mode, browser and load listeners, and the
     * orientation listener; it reads config and browser without null checks.
     */
    private void initWebView() {
        // The default agent is captured before it is overwritten, so the SDK tags extend it rather
        // than replace it.
        String defaultUa = browser.getWebView().getSettings().getUserAgentString();
        browser.getWebView().getSettings().setAllowFileAccess(true);
        browser.getWebView().getSettings().setAllowContentAccess(true);
        browser.getWebView().getSettings().setUserAgentString(buildUserAgent(defaultUa));
        browser.getWebView().getSettings().setBuiltInZoomControls(config.mIsSupportZoom);
        browser.getWebView().getSettings().setDisplayZoomControls(false);
        browser.getWebView().getSettings().setUseWideViewPort(true);
        // Every load skips the HTTP cache; offline content arrives through a separate offline URL,
        // not through this cache.
        browser.getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        browser.getWebView().getSettings().setDomStorageEnabled(config.mIsSupportDomStorage);
        // Text zoom is pinned at 100 percent, so page text does not follow the system font scale.
        browser.getWebView().getSettings().setTextZoom(100);
        // setMixedContentMode exists only from API 21; compatibility mode lets some insecure
        // subresources load inside secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            browser.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The system interfaces are removed only on API 16 and below.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            removeJsInterfaces(browser.getWebView());
        }
        Logger.d("mConfig (x,y)=(%d, %d), %d x %d", config.mX, config.mY, config.mWidth, config.mHeight);
        // 配置的宽高未超过真实宽高时，才应用配置的位置和尺寸
        int screenWidth = DensityHelper.getInstance().getScreenWidth();
        int screenHeight = DensityHelper.getInstance().getScreenHeight();
        // Config bounds are in dp and are converted before comparison; for example, mX 20 and
        // mWidth 300 give dp2px(320), which must stay below the screen width in pixels.
        int rightPx = DensityHelper.getInstance().dp2px(getActivity(), config.mX + config.mWidth);
        int bottomPx = DensityHelper.getInstance().dp2px(getActivity(), config.mY + config.mHeight);
        // If either edge reaches the screen, or panel mode is on, neither position nor size is set
        // here and the window keeps its current layout.
        if (rightPx < screenWidth && bottomPx < screenHeight
                && !isPanelMode()
        ) {
            browser.setWebSize(config.mWidth, config.mHeight);
            setPosition(config.mX, config.mY);
            // 离屏加载的时候宽高设置为1
            if (offScreenLoad) {
                // A 1 by 1 window keeps the page rendering unseen; onLoadFinish restores the real
                // size.
                setSize(1, 1);
            } else if (landscape) {
                // (-1, -1) is passed to setSize in place of the configured dimensions whenever
                // landscape is set.
                setSize(-1, -1);
            } else {
                setSize(config.mWidth, config.mHeight);
            }
        }
        // Runs whether or not the bounds were applied, so off-screen or touch-outside windows
        // always pass touches through.
        setDialogTouchOutside();
        // Routes the browser's close, activity-for-result, background colour and open-externally
        // requests back into this dialog.
        browser.setOnBrowerListener(new Brower.OnBrowerListener() {
            @Override
            public void onClose() {
                ActivityDialog.this.closeDialog();
            }

            @Override
            public void onStartActivityForResult(Intent intent, int code) {
                ActivityDialog.this.startActivityForResult(intent, code);
            }

            @Override
            public void onBackgroundColor(String color) {
                setDialogBackground(color);
            }

            @Override
            public void onOpenOuter(String url) {
                // An empty URL from the page falls back to the dialog's own URL, so the current
                // page opens externally.
                if(TextUtils.isEmpty(url)) {
                    url = ActivityDialog.this.url;
                }
                Logger.d("currentUrl = "+url);
                ActivityDialog.this.openExternalUrl(url);
            }
        });
        // The bridge is bound to this WebView together with config and this dialog; later bridge
        // calls look it up by WebView.
        WebViewBridgeManager.getInstance().init(browser.getWebView(), config, this);
        WebViewBridgeManager.getInstance().setOnLoadListener(browser.getWebView(), new OnLoadListener() {
            @Override
            public void onLoadStart(String url) {
                Logger.d("onLoadStart width = " + ActivityDialog.this.config.mWidth + ", height = " + ActivityDialog.this.config.mHeight);
            }

            @Override
            public void onLoadFinish(String url) {
                Logger.d("onLoadFinish width = " + ActivityDialog.this.config.mWidth + ", height = " + ActivityDialog.this.config.mHeight);
                // Clearing the handler here cancels the pending off-screen timeout close, along
                // with any other queued task.
                ActivityDialog.this.mHandler.removeCallbacksAndMessages(null);
                // 离屏加载,重新设置webview宽高
                if (ActivityDialog.this.offScreenLoad) {
                    int screenWidth = DensityHelper.getInstance().getScreenWidth();
                    int screenHeight = DensityHelper.getInstance().getScreenHeight();
                    /* 这里判断下宽高是否超出真实宽高，如果超出，则设置宽高为真实的宽高*/
                    int rightPx = DensityHelper.getInstance().dp2px(ActivityDialog.this.getActivity(), ActivityDialog.this.config.mX + ActivityDialog.this.config.mWidth);
                    int bottomPx = DensityHelper.getInstance().dp2px(ActivityDialog.this.getActivity(), ActivityDialog.this.config.mY + ActivityDialog.this.config.mHeight);
                    // If the configured bounds overflow the screen, a non-panel window is
                    // stretched to the full screen pixel size instead of staying at 1 by 1.
                    if (rightPx >= screenWidth
                            || bottomPx >= screenHeight) {
                        if (!ActivityDialog.this.isPanelMode() && ActivityDialog.this.getDialog() != null && ActivityDialog.this.getDialog().getWindow() != null) {
                            Logger.d("onLoadFinish setDialogSize screenWidth = " + screenWidth + ", screenHeight = " + screenHeight);
                            ActivityDialog.this.getDialog().getWindow().setLayout(screenWidth, screenHeight);
                        }
                    } else {
                        // Otherwise the configured position and size are applied, or (-1, -1) in
                        // landscape; panel mode skips resizing.
                        if(!ActivityDialog.this.isPanelMode()) {
                            if(!landscape) {
                                ActivityDialog.this.setPosition(ActivityDialog.this.config.mX, ActivityDialog.this.config.mY);
                                ActivityDialog.this.setSize(ActivityDialog.this.config.mWidth, ActivityDialog.this.config.mHeight);
                            } else {
                                ActivityDialog.this.setSize(-1, -1);
                            }
                        }
                    }
                    // Orientation handling is re-armed only after the off-screen page has finished
                    // and been resized.
                    ActivityDialog.this.enableOrientationListener();
                }
                TraceLogger.trace(TraceLogger.DEFAULT_TAG,
                        "js2native renderPageComplete.");
            }

            @Override
            public void onLoadTimeOut(String url) {
                Logger.d("onLoadTimeOut width = " + ActivityDialog.this.config.mWidth + ", height = " + ActivityDialog.this.config.mHeight);
                // Same queue clearing as onLoadFinish; the dialog closes only when an off-screen
                // timeout was configured.
                ActivityDialog.this.mHandler.removeCallbacksAndMessages(null);
                // 离屏加载超时
                if (ActivityDialog.this.offScreenTimeout > 0 ) {
                    //装载超时关闭当前webview
                    closeDialog();
                }
            }
        });
        // Extra WebView setup that depends on config runs after the bridge and load listeners are
        // attached.
        WebViewSetupManager.getInstance().setup(browser.getWebView(), config);

        // Turns sensor angles into changeOrientation calls; surfaceRotation, set when the listener
        // is enabled, says whether the layout started upright or sideways.
        orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            // Per-listener state holding the last direction handled, as 0, 1 or -1; it lives
            // inside this listener object, not in the dialog.
            int rotation = 0; //0：正向，1：顺时针旋转90度，-1：逆时针旋转90度
            @Override
            public void onOrientationChanged(int orientation) {
                //手机平放时，检测不到有效的角度
                if (orientation == ORIENTATION_UNKNOWN) return;
                // active and lockedOrientation are inherited from the superclass; while active is
                // false every reading is ignored.
                if (!active) return;
                // Sideways start: near-landscape readings return the page to direction 0, and
                // near-upright readings (below 10 or above 350) pick 1 or -1.
                if (surfaceRotation != Surface.ROTATION_0) {
                    // Only the bands 80–100 and 260–280 go on; for example a reading of 45 returns
                    // at once.
                    if (orientation <= 350 && orientation >= 10) {
                        // 只响应接近横屏的角度
                        if (!(orientation > 80 && orientation < 100) && !(orientation > 260 && orientation < 280)) {
                            return;
                        }
                        // With rotation still 0 and lockedOrientation not equal to
                        // Integer.MAX_VALUE, the reading is ignored; otherwise rotation is reset
                        // to 0 before changeOrientation(0, false).
                        if (rotation == 0) {
                            if (lockedOrientation != Integer.MAX_VALUE) {
                                return;
                            }
                        } else {
                            rotation = 0;
                        }
                        changeOrientation(0, false);
                    } else {
                        // Near-upright reading on a sideways start: a display rotation of
                        // ROTATION_90 maps to 1, anything else to -1.
                        Logger.d("onOrientationChanged mSurfaceRotation = " + surfaceRotation+", rotation = "+rotation);
                        // Runs only when no direction is recorded yet, so repeated upright
                        // readings do not call changeOrientation again.
                        if(rotation != 1 && rotation != -1) {
                            if(getDisplayRotation() == Surface.ROTATION_90) {
                                rotation = 1;
                            } else {
                                rotation = -1;
                            }
                            changeOrientation(rotation,false);
                        }

                        // When lockedOrientation equals Integer.MAX_VALUE, the direction is
                        // recalculated from surfaceRotation and applied on every such reading.
                        if(lockedOrientation == Integer.MAX_VALUE) {
                            if(surfaceRotation == Surface.ROTATION_90) {
                                rotation = 1;
                            } else {
                                rotation = -1;
                            }
                            changeOrientation(rotation,false);
                        }
                    }
                } else {
                    // Upright start: while lockedOrientation equals Integer.MAX_VALUE,
                    // changeOrientation(0, true) is called on every valid reading before the band
                    // checks.
                    if(lockedOrientation == Integer.MAX_VALUE) {
                        changeOrientation(0,true);
                    }

                    // Readings of 10–350 outside the two bands change nothing; readings below 10
                    // or above 350 reset a non-zero rotation to 0.
                    if(orientation <= 350 && orientation >= 10) {
                        // Example: a reading of 90 with rotation 0 calls changeOrientation(1,
                        // true) and, if that returns true, records rotation as -1.
                        if (orientation > 80 && orientation < 100) {
                            if(rotation == -1) {//说明当前是横屏摆放
                                return;
                            }
                            if (rotation == 0) {
                                if(changeOrientation(1,true)) {//从竖屏转为横屏
                                    rotation = -1;
                                }
                                return;
                            }
                            // Reaching this point with rotation 1 means the opposite band was
                            // handled earlier, so the page goes back to direction 0.
                            if (rotation == 1 && changeOrientation(0, true)) {
                                rotation = 0;
                            }
                        } else if (orientation > 260 && orientation < 280) {
                            // Mirror of the 80–100 band: a reading of 270 with rotation 0 calls
                            // changeOrientation(-1, true) and, on success, records rotation as 1.
                            if(rotation == 1) {//说明当前是横屏摆放
                               return;
                            }
                            if (rotation == 0) {
                                if(changeOrientation(-1,true)) {//从竖屏转为横屏
                                   rotation = 1;
                                }
                                return;
                            }
                            if (rotation == -1 && changeOrientation(0, true)) {
                                rotation = 0;
                            }
                        }
                    } else if (rotation != 0) {
                        // A near-upright reading clears any recorded sideways direction and
                        // applies direction 0.
                        rotation = 0;
                        changeOrientation(0, true);
                    }
                }
            }
        };

        // Enables orientation only if it was switched on; off-screen pages call this again after
        // their load finishes.
        enableOrientationListener();
        // The chat service is registered only for panel dialogs that have the service enabled;
        // closeDialog unregisters it.
        if (config.serviceEnable && isPanelMode()) {
            ChatApi.getInstance().register(JsBridgeRegistry.getInstance().get(browser.getWebView()));
        }
    }

    /**
     * Posted to the main handler so enabling happens on the UI thread; it does nothing when
     * orientationEnabled is false.
     */
    private void enableOrientationListener() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (orientationEnabled) {
                    orientationListener.enable();
                    // The display rotation at enable time becomes the baseline surfaceRotation
                    // that the listener compares against.
                    surfaceRotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                    Logger.e("mSurfaceRotation = " + surfaceRotation);
                }
            }
        });
    }

    /**
     * Touch pass-through is applied for off-screen loads or when config.canTouchOutside is set;
     * otherwise the window stays modal.
     */
    private void setDialogTouchOutside() {
        Logger.d("wp_log_console_wellevia", "canTouchOutside=" + (config != null && config.canTouchOutside));
        Window window = getDialog().getWindow();
        if (window != null && (offScreenLoad ||(config != null && config.canTouchOutside))) {
            // FLAG_NOT_TOUCH_MODAL sends touches outside the window to the windows behind it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            //yes的时候不需要背景变暗
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // A non-focusable window gets no key input or soft keyboard focus.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            Logger.d("wp_log_console_wellevia", "setDialogTouchOutside canTouchOutside =" + config.canTouchOutside);
        }
    }

    /**
     * Only read in closeDialog; set it before closing for the webviewClosingSoon action to be
     * sent.
     */
    public void setWebViewClosingSoon(boolean state) {
        webViewClosingSoon = state;
    }

    public void setConfig(ActivityConfig config) {
        this.config = config;
        if(config != null) {
            // useByEngine is a superclass field copied from the config; a null config leaves it
            // unchanged.
            useByEngine = config.useByEngine;
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void notifyPageComplete() {
        if (panel != null) {
            panel.onPageComplete();
        }
    }

    /**
     * 返回承载子View的容器，面板存在时使用面板根布局
     * @return
     */
    public ViewGroup getContainer() {
        // Players and the image preview are added to and removed from this container, so it must
        // resolve the same way when they are released.
        return panel != null && panel.root() != null ? panel.root() : browser;
    }

    /**
     * Requires a panel, that is panel mode with a config present when the view was created.
     */
    public int getEmotionViewHeight() {
        return panel.getEmotionViewHeight();
    }

    /**
     * Returns false without changes while a preview is visible; a hidden preview is reused with
     * the new image list.
     */
    public boolean setPreviewList(OpenImageBrowserInfo imageBrowserInfo) {
        Logger.d("ImagePreviewListView setPreViewList. info = " + imageBrowserInfo);
        // 已有打开的预览时不再打开
        if (previewListView != null && previewListView.getVisibility() == View.VISIBLE) {
            return false;
        }
        Logger.d("ImagePreviewListView setPreViewList. mPreviewListView = " + previewListView);
        // The preview view is created and added only once, filling the container and aligned to
        // its top-left.
        if (previewListView == null) {
            previewListView = new ImagePreviewListView(getActivity());
            RelativeLayout.LayoutParams previewParams
                    = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            previewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            previewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            getContainer().addView(previewListView, previewParams);
        }
        previewListView.setImgListUrl(imageBrowserInfo.imgList, imageBrowserInfo.index);
        previewListView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Returns false when the current player is still attached or when the info has no URLs;
     * otherwise it attaches the player and starts playback.
     */
    public boolean addVodPlayer(WMVodPlayer player, final CreateVodPlayerInfo videoInfo, RelativeLayout.LayoutParams params) {
        Logger.d("addVodPlayer player = " + player + ", mWMVodPlayer = " + vodPlayer);
        boolean canCreate = true;
        // Parsed as (player set and detached) or (no player), so an attached existing player
        // blocks any new one.
        if (vodPlayer != null && vodPlayer.getParent() == null || vodPlayer == null) {
            canCreate = true;
        } else {
            canCreate = false;
        }
        Logger.d("addVodPlayer canCreate = " + canCreate);
        // Checked after canCreate, so an empty URL list is refused even when no player exists yet.
        if (!canCreate || videoInfo == null || videoInfo.urls == null || videoInfo.urls.size() <= 0) {
            return false;
        }
        vodPlayer = player;
        getContainer().addView(vodPlayer, params);
        // Playback starts on a later main-loop turn, after the player has been added to the
        // container.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VodPlayerManager.getInstance().play(vodPlayer, videoInfo);
            }
        });
        return true;
    }

    /**
     * Stops playback before removing the view; calling it with no player does nothing.
     */
    public void releaseVodPlayer() {
        if (vodPlayer != null) {
            vodPlayer.stopPlay();
            getContainer().removeView(vodPlayer);
            vodPlayer = null;
        }
    }

    /**
     * Same attach rule as addVodPlayer, but videoInfo is not checked, and playback starts only
     * when autoPlay is set.
     */
    public boolean addLivePlayer(WMLivePlayer player, final CreateVideoPlayerInfo videoInfo, RelativeLayout.LayoutParams params) {
        Logger.d("setLivePlayer player = " + player + ", mWMVodPlayer = " + vodPlayer);
        boolean canCreate = true;
        if (livePlayer != null && livePlayer.getParent() == null || livePlayer == null) {
            canCreate = true;
        } else {
            canCreate = false;
        }
        Logger.d("setLivePlayer canCreate = " + canCreate);
        if (canCreate) {
            livePlayer = player;
            // Index 0 puts the live player below every other child of the container.
            getContainer().addView(player, 0, params);

            if (videoInfo.autoPlay) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("setLivePlayer videoConfig.url = " + videoInfo.url);
                        livePlayer.startPlay(videoInfo.url);
                    }
                });
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Stops then removes the live player and clears the reference so a new one can be added.
     */
    public void releaseLivePlayer() {
        if (livePlayer != null) {
            livePlayer.stopPlay();
            getContainer().removeView(livePlayer);
            livePlayer = null;
        }
    }

    /**
     * Persists config under "config" for onCreate to restore, and marks state as saved so later
     * closes use dismissAllowingStateLoss.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState = true;
        String debugValue = config == null ? "= null" : config.mDebug + "";
        Logger.v("onSaveInstanceState mDebug = "+debugValue);
        outState.putParcelable("config", config);
    }

    /**
     * The panel is notified only after the superclass has stopped the fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (panel != null) panel.onStop();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // An existing browser is configured before showing; an IllegalStateException from show
            // is logged and swallowed.
            if (browser != null) {
                initWebView();
            }
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Returns null after closeDialog has run.
     */
    public Brower getBrowser() {
        return browser;
    }

    /**
     * Shows a short toast on the host activity and also logs the message.
     */
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        Logger.d(message);
    }

    public ActivityConfig getConfig() {
        return config;
    }

    public void setOrientationEnabled(boolean enable) {
        orientationEnabled = enable;
    }

    /**
     * Sets the inherited active flag; while it is false the orientation listener ignores every
     * reading.
     */
    public void setOrientationActive(boolean enable) {
        this.active = enable;
    }

    /**
     * Must be set before onCreateView to select which cutout rule applies.
     */
    public void setNewActivity(boolean newActivity) {
        Logger.d("wp_log_console_wellevia", "isNewActivity:" + newActivity);
        this.newActivity = newActivity;
    }

    public void setCutOutAdapt(boolean cutOutAdapt) {
        Logger.d("wp_log_console_wellevia", "setCutOutAdapt:" + cutOutAdapt);
        this.cutOutAdapt = cutOutAdapt;
    }

    /**
     * True if either the config or this dialog's own flag asks for cutout adaptation.
     */
    public boolean isCutOutAdapt() {
        return (config != null && config.cutOutAdapt) || cutOutAdapt;
    }

    /**
     * Timeout is in seconds; example: setOffScreenLoad(true, 0) stores 5, and onActivityCreated
     * closes the dialog after 5000 ms unless loading ends first.
     */
    public void setOffScreenLoad(boolean offScreenLoad, long timeOut) {
        Logger.d("wp_log_console_wellevia", "setOffScreenLoad:" + offScreenLoad + " timeout:" + timeOut);
        this.offScreenLoad = offScreenLoad;
        if (offScreenLoad) {
            this.offScreenTimeout = timeOut > 0 ? timeOut : 5L;
        } else {
            // Turning off-screen loading off with a positive timeout leaves the previously stored
            // timeout as it was.
            if (timeOut <= 0 ) {
                offScreenTimeout = 0L;
            }
        }
    }

    /**
     * 设置WebDialog 背景颜色
     */
    private void setDialogBackground(String color) {
        // Fired from the browser listener; an empty colour is ignored and an unparsable one is
        // logged.
        Logger.d("setDialogBackground color="+color);
        if(TextUtils.isEmpty(color)) return;
        try {
            Window window = ActivityDialog.this.getDialog().getWindow();
            if (window != null) {
                // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
                // IllegalArgumentException otherwise, which the catch below handles.
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(color));
                window.setBackgroundDrawable(colorDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(e.toString());
        }
    }

    /**
     * 设置WebDialog 背景图片和背景颜色
     */
    private void applyWebBackground() {
        if (config != null) {
            Logger.d("setWebBgConfig mBgImage=" + config.mBgImage + " mBgColor=" + config.mBgColor + " mBgColorHex=" + config.mBgColorHex);
            // Priority is hex string, then color int (any non-zero ARGB value), then drawable
            // resource.
            if (config.mBgImage > 0 || config.mBgColor != 0 || !TextUtils.isEmpty(config.mBgColorHex)) {
                try {
                    // The browser is made transparent so the window background underneath shows
                    // through the page.
                    if(browser != null) {
                       browser.setTransparent();
                    }
                    Window window = ActivityDialog.this.getDialog().getWindow();
                    if (window != null) {
                        if (!TextUtils.isEmpty(config.mBgColorHex)) {
                            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(config.mBgColorHex));
                            window.setBackgroundDrawable(colorDrawable);
                        } else if (config.mBgColor != 0) {
                            ColorDrawable colorDrawable = new ColorDrawable(config.mBgColor);
                            window.setBackgroundDrawable(colorDrawable);
                        } else if (config.mBgImage > 0) {
                            window.setBackgroundDrawableResource(config.mBgImage);
                        }
                    }
                } catch (Exception e) {
                    // A bad hex colour or a missing resource is logged and the window keeps its
                    // previous background.
                    e.printStackTrace();
                    Logger.d(e.toString());
                }
            }

        }
    }

    /**
     * Must be set before initWebView or onLoadFinish to affect how they size the window.
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * 播放器存在时，通知页面返回键事件
     */
    @Override
    protected void sendGoBackEvent() {
        // Sends {"type":"onGoBack","data":{"playerType":"0"}} for an on-demand player, or "1" for
        // a live one; the on-demand player wins when both exist.
        JSONObject jsonObject = new JSONObject();
        Logger.d("sendGoBackEvent ActivityDialog");
        if(vodPlayer != null) {
            try {
                jsonObject.put("type", "onGoBack");
                JSONObject dataJson = new JSONObject();
                dataJson.put("playerType", "0");
                jsonObject.put("data", dataJson);
            } catch (JSONException e) {
            }
        } else if(livePlayer == null) {
            // With neither player present, no event is sent and the page is not told about the
            // back key.
            return;
        } else {
            try {
                jsonObject.put("type","onGoBack");
                JSONObject dataJson = new JSONObject();
                dataJson.put("playerType", "1");
                jsonObject.put("data", dataJson);
            } catch (JSONException e) {
            }
        }
        // Uses browser without a null check, so it must be called before closeDialog clears it.
        WebViewBridgeManager.getInstance().nativeToJsWithWebView(jsonObject.toString(), browser.getWebView());
    }

    /**
     * 使用外部应用打开url
     * @param url
     */
    public void openExternalUrl(String url) {
        // An ACTION_VIEW intent lets the system choose an app that handles the URI scheme.
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        Logger.d("ActivityDialog openOuter url=" + url);
        // A failed start, such as no app handling the URI, is logged and ignored.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.e("ActivityDialog openOuter" + e.getMessage());
        }
    }
}
