/*
 * Drives a chat input bar shown inside a DialogFragment: an edit text, send and album buttons, and
 * an emotion panel whose tabs and pages come from a list of EmotionItemInfo. init must run first
 * to cache the views and wire sending, delete handling and draft saving; showPanel then builds a
 * PanelManager once and reacts to its keyboard, focus, click and panel events. Opening the emotion
 * panel fetches the item list through EmotionResourceLoader, downloads items through
 * ResourceLoader, and rebuilds the pager when the group on screen finishes loading. Typed text is
 * stored per contentKey in SharedPreferences and restored by init.
 */
package com.wellevia.activity.panel.view.panel;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.liteav.base.system.LiteavSystemInfo;
import com.wellevia.activity.emoji.EmotionResourceLoader;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.panel.view.panel.emotion.EmotionInfo;
import com.wellevia.activity.panel.view.panel.emotion.EmotionItemInfo;
import com.wellevia.activity.panel.view.panel.emotion.EmotionPagerView;
import com.wellevia.activity.panel.view.panel.emotion.EmotionParser;
import com.wellevia.activity.panel.view.panel.emotion.EmotionSpan;
import com.wellevia.activity.panel.view.panel.emotion.EmotionTextParser;
import com.wellevia.activity.panel.view.panel.listener.OnClickEventListener;
import com.wellevia.activity.panel.view.panel.listener.OnFocusChangeListener;
import com.wellevia.activity.panel.view.panel.listener.OnKeyboardStateListener;
import com.wellevia.activity.panel.view.panel.listener.OnPanelChangeListener;
import com.wellevia.activity.panel.view.panel.util.EmotionImageLoader;
import com.wellevia.activity.panel.view.panel.util.EmotionResourceUtils;
import com.wellevia.activity.panel.view.panel.util.KeyboardUtils;
import com.wellevia.activity.panel.view.panel.util.ScreenUtils;
import com.wellevia.activity.panel.view.panel.view.Indicator;
import com.wellevia.activity.panel.view.panel.view.PanelSwitchLayout;
import com.wellevia.activity.panel.view.panel.view.XEditText;
import com.wellevia.activity.panel.view.panel.view.content.RelativeContentContainer;
import com.wellevia.activity.utils.DeviceUtils;
import com.wellevia.activity.utils.DimenUtils;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情键盘管理类
 */
public class EmotionKeyBoardManager {

    private final String TAG = "EmotionKeyBoardManager";

    /**
     * Actions reported to MoreFunctionClickListener; in this class the album button wired in init
     * is the only sender, always passing MORE_FUNCTION_ALBUM.
     */
    public enum MoreFunction {
        MORE_FUNCTION_ALBUM,
    }

    private XEditText editText;
    private View albumButton;
    private View addButton;
    private ImageView sendButton;
    private EmotionPagerView pagerView;
    private View emotionButton;
    private View emotionDividerLine;
    private ViewGroup chatContainer;
    private LinearLayout emotionContainers;
    private View selectedTabView;

    /**
     * Height in dp of the chat bar as computed by applyViewSize, either a seventh of the chat
     * width or 41 when the floor applies; stays 0 until a positive width is applied.
     */
    private int emotionViewHeight;

    private Activity activity;
    private Indicator indicator;
    private View rootView;
    private RelativeContentContainer contentContainer;
    private PanelSwitchLayout panelSwitchLayout;

    /**
     * Set on the first loadEmotionResources call so the item list from EmotionResourceLoader is
     * appended to itemInfos only once.
     */
    private boolean initialized;
    /**
     * Emotion groups backing the tabs; the tab at child index i and the pages shown for
     * selectedIndex i both read entry i, so the order must not change after tabs are built.
     */
    private List<EmotionItemInfo> itemInfos = new ArrayList<>();
    /**
     * Index of the group whose pages the pager shows; initEmotionPager sets it to 0 and
     * showEmotionPage changes it only when the requested index is in range.
     */
    private int selectedIndex;
    /**
     * Pager size captured on the first initEmotionPager call, after the height lost 70 dp plus 2
     * px; reused by tab switches and by reloads after a download.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * Name of the group being displayed; onResourceLoaded compares a finished download against it
     * so only the visible group is rebuilt.
     */
    private String loadingResource;
    /**
     * Guards the asynchronous load callback; while false, finished downloads are ignored and
     * nothing is posted.
     */
    private boolean attached = false;

    public ContentSendListener sendListener;
    /**
     * Handed to sendListener with each send; only a call with true clears the edit text and
     * overwrites the stored draft with an empty string, so an unsuccessful send keeps the typed
     * text.
     */
    private SendResult clearCallback = new SendResult() {
        @Override
        public void onClear(boolean success) {
            if (success) {
                if (null != editText) {
                    editText.setText(null);
                    saveEditContent(null);
                }
            }
        }
    };
    /**
     * 保存记录的key
     */
    private String contentKey;

    /**
     * 发送内容监听接口
     */
    public interface ContentSendListener {
        void onSend(String content, SendResult callback);
    }

    public interface SendResult {
        void onClear(boolean success);
    }

    public interface CompleteCallback {
        void onComplete();
    }

    public interface MoreFunctionClickListener {
        void onMoreFunction(MoreFunction function);
    }

    public void setSendListener(ContentSendListener sendListener) {
        this.sendListener = sendListener;
    }

    public MoreFunctionClickListener moreFunctionListener;

    public void setMoreFunctionListener(MoreFunctionClickListener moreFunctionListener) {
        this.moreFunctionListener = moreFunctionListener;
    }

    /**
     * Told that input is finished: right after each non-empty send, and when all panels close
     * while the chat container is visible.
     */
    public CompleteCallback completeCallback;

    /**
     * The work is posted through ThreadManager rather than done in the callback itself; attached
     * and pagerView are checked again inside the runnable because either may change before it
     * runs.
     */
    private ResourceLoader resourceLoader = new ResourceLoader(new ResourceLoader.Callback() {
        @Override
        public void onLoadSuccess(final String key) {
            Logger.d(TAG, "onLoadResourceSuccess,isAttach=" + attached + "pageView is null"
                    + (pagerView == null));
            if (attached) {
                ThreadManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "pagerView notifyChange");

                        if (pagerView != null && attached) {
                            onResourceLoaded(key);
                        }

                    }
                });
            }
        }
    });

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same list duplicates entries;
     * when the list is still empty afterwards the emotion button is hidden, which needs init to
     * have found emotionButton first.
     */
    public void setEmotionItems(Activity activity, List<EmotionItemInfo> items) {
        this.activity = activity;
        Logger.d("itemInfos=" + this.itemInfos);
        if (items != null && items.size() > 0) {
            itemInfos.addAll(items);
        }
        if (itemInfos.size() == 0) {
            emotionButton.setVisibility(View.GONE);
        }
    }

    /**
     * The PanelManager is built on the first call only; later calls skip to the bottom group view
     * setup. Before building, the dialog window hides the navigation bar and drops the fullscreen
     * flag, except where isSamsungDevice returns true.
     */
    public void showPanel(DialogFragment dialogFragment) {
        if (null == panelHelper) {
            // 隐藏虚拟导航键
            if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().getWindow() != null) {
                if (!isSamsungDevice()) {
                    dialogFragment.getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    dialogFragment.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            panelHelper = createPanelBuilder(dialogFragment)
                    .addKeyboardStateListener(new OnKeyboardStateListener() {
                        @Override
                        public void onKeyboardChange(boolean showing, int height) {
                            Logger.d(TAG, "系统键盘是否可见 : " + showing + " 高度为：" + height);

                        }
                    })
                    .addEditTextFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            Logger.d(TAG, "输入框是否获得焦点 : " + hasFocus + ":" + view.getId());
                            // Tabs are built here as well as on emotion button clicks;
                            // addEmotionTabs fills the container only while it is empty, so
                            // repeated focus changes add nothing.
                            if (view.getId() == editText.getId() && hasFocus) {
                                addEmotionTabs(activity, itemInfos);
                            }
                        }
                    })
                    .addViewClickListener(new OnClickEventListener() {
                        @Override
                        public void onClick(View view) {
                            int viewId = view.getId();
                            if (viewId == ResourceUtils.getIdResId(activity, "wp_act_panel_edit_text") ||
                                    viewId == ResourceUtils.getIdResId(activity, "wp_act_panel_emotion_btn")) {
                                // Only the emotion button starts loading resources and building
                                // tabs; a click on the edit text passes the outer check but does
                                // nothing further.
                                if (viewId == ResourceUtils.getIdResId(activity, "wp_act_panel_emotion_btn")) {
                                    loadEmotionResources();
                                    addEmotionTabs(activity, itemInfos);
                                }
                            }

                            Logger.d(TAG, "点击了View : " + view);
                        }
                    })
                    .addPanelChangeListener(new OnPanelChangeListener() {
                        @Override
                        public void onKeyboard() {
                            Logger.d(TAG, "唤起系统输入法");
                            // The container is made visible again in case it was left INVISIBLE,
                            // so the input bar is shown whenever the system keyboard comes up.
                            if (chatContainer.getVisibility() == View.INVISIBLE) {
                                Logger.d(TAG, "setVisible");
                                chatContainer.setVisibility(View.VISIBLE);
                            }
                            emotionButton.setSelected(false);
                        }

                        @Override
                        public void onNone() {
                            Logger.d(TAG, "隐藏所有面板");
                            // completeCallback fires only if the chat container is visible at that
                            // moment, so closing panels while it is hidden or missing reports
                            // nothing.
                            if (chatContainer != null && chatContainer.getVisibility() == View.VISIBLE) {
                                if (completeCallback != null) {
                                    completeCallback.onComplete();
                                }
                            }
                            emotionButton.setSelected(false);
                        }

                        @Override
                        public void onPanel(PanelView view) {
                            Logger.d(TAG, "唤起面板 : " + view);
                            // The emotion button's selected state tracks whether the open panel is
                            // an EmotionPanelView; keyboard and none events clear it as well.
                            if (view instanceof EmotionPanelView) {
                                emotionButton.setSelected(true);
                            } else {
                                emotionButton.setSelected(false);
                            }

                        }

                        @Override
                        public void onPanelSizeChange(PanelView panelView, boolean portrait,
                                                      int oldWidth, int oldHeight, int width, int height) {
                            Logger.d(TAG, "onPanelSizeChange : " + panelView);
                            // Only emotion panel size changes reach the pager, and
                            // initEmotionPager does work only while pagerView is null, so later
                            // size changes leave the existing pages as they are.
                            if (panelView instanceof EmotionPanelView) {
                                layoutEmotionPager(width, height);
                            }

                        }
                    })
                    .handleShortClickTabAndBack(true)
                    .logTrack(true)
                    .build();
        }
        if (null != rootView) {
            // Runs on every call, including after the manager exists. With a navigation bar the
            // bottom group is forced to 25 dp tall; its empty click listener makes it clickable,
            // so taps there are consumed instead of reaching views behind it.
            View groupView = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_view_group_bottom"));
            if (null != groupView) {
                // 是否有虚拟功能键
                if (null != activity && ScreenUtils.hasNavigationBar(activity)) {
                    groupView.getLayoutParams().height = ScreenUtils.dp2px(activity, 25f);
                }
                groupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.d(TAG, "setOnClickListener ignore");
                    }
                });
            }
        }

    }

    private PanelManager panelHelper;

    /**
     * Must run before the other methods: it caches every view by resource name, so a missing ID
     * leaves a null field and the listener setup below fails. It ends by binding delete handling
     * and restoring the saved draft, which is why setContentKey has to be called before init for
     * the right draft to load.
     */
    public void init(View rootView, Activity activity) {
        this.activity = activity;
        this.rootView = rootView;
        panelSwitchLayout = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_panel_panel_switch_layout"));
        emotionDividerLine = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_emotion_d_line"));
        addButton = rootView.findViewById(ResourceUtils.getIdResId(activity, "ap_act_panel_add_btn"));
        sendButton = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_emotion_send"));
        contentContainer = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_content_view"));
        chatContainer = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_chat_container"));
        indicator = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_indicator"));
        emotionContainers = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_ll_emotion_containers"));
        emotionButton = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_emotion_btn"));
        editText = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_edit_text"));
        albumButton = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_ll_album"));
        contentContainer.setHookTouchChanged(true);
        editText.setOnImeActionDoneListener(new XEditText.OnImeActionDoneListener() {
            @Override
            public void onImeActionDone() {
                // IME done and the send button follow the same rule: empty text is ignored,
                // otherwise the text goes to sendListener and completeCallback fires at once,
                // without waiting for the clear result.
                String content = editText.getText().toString();
                Logger.d(TAG, "send content=" + content);
                if (!TextUtils.isEmpty(content)) {
                    if (null != sendListener) {
                        sendListener.onSend(content, clearCallback);
                    }
                    if (null != completeCallback) {
                        completeCallback.onComplete();
                    }
                }
            }
        });
        // The empty listener makes the container clickable, so taps on the bar are swallowed
        // rather than passing to views behind it.
        chatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreFunctionListener != null) {
                    moreFunctionListener.onMoreFunction(MoreFunction.MORE_FUNCTION_ALBUM);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                Logger.d(TAG, "send content=" + content);
                if (!TextUtils.isEmpty(content)) {
                    if (null != sendListener) {
                        sendListener.onSend(content, clearCallback);
                    }
                    if (null != completeCallback) {
                        completeCallback.onComplete();
                    }
                }
            }
        });
        //判断是否有虚拟导航
        boolean hasNav = ScreenUtils.hasNavigationBar(activity.getApplicationContext());
        if (hasNav) {
            RelativeLayout.LayoutParams emotionParams = (RelativeLayout.LayoutParams) emotionButton.getLayoutParams();
            emotionParams.rightMargin = ScreenUtils.dp2px(activity.getApplicationContext(), 10);
        }
        bindDeleteKey();
        restoreSavedText();
    }

    /**
     * Lowercases the manufacturer reported by LiteavSystemInfo and tests it for a fixed substring;
     * any exception, such as from a null manufacturer, gives false.
     */
    public static boolean isSamsungDevice() {
        try {
            String manufacturer = LiteavSystemInfo.getManufacturer();
            return manufacturer.toLowerCase().contains("samsung");
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Places childView and a blank overlay at the same spot in contentContainer, then sizes the
     * chat container from the panel width and lines it up with them. A width or height of -1
     * passes through unchanged, which equals MATCH_PARENT; other values are dp. A left or top of
     * -1 is written back into panelLayout as 0, so the caller's object is modified.
     */
    public void addPanelView(View childView, PanelLayout panelLayout) {

        int panelWidth = -1;
        int panelHeight = -1;
        if (panelLayout.width != -1) {
            panelWidth = DimenUtils.dp2px(contentContainer.getContext(), panelLayout.width);
        }
        if (panelLayout.height != -1) {
            panelHeight = DimenUtils.dp2px(contentContainer.getContext(), panelLayout.height);
        }
        if (panelLayout.left == -1) {
            panelLayout.left = 0;
        }
        if (panelLayout.top == -1) {
            panelLayout.top = 0;
        }
        // 分别设置两个view的位置
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
        parentParams.topMargin = DimenUtils.dp2px(contentContainer.getContext(), panelLayout.top);
        parentParams.leftMargin = DimenUtils.dp2px(contentContainer.getContext(), panelLayout.left);

        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
        childParams.topMargin = DimenUtils.dp2px(contentContainer.getContext(), panelLayout.top);
        childParams.leftMargin = DimenUtils.dp2px(contentContainer.getContext(), panelLayout.left);
        final View parentBg = new View(contentContainer.getContext());
        // Indexes 0 and 1 put both views beneath any existing children in drawing order, with the
        // overlay drawn above childView.
        contentContainer.addView(childView, 0, parentParams);
        contentContainer.addView(parentBg, 1, childParams);
        // Touching the overlay closes any shown panel; returning false lets the overlay's own
        // touch handling still run.
        parentBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                panelSwitchLayout.checkoutPanelNoneWhenShow();
                return false;
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatContainer.getLayoutParams();
        params.leftMargin = DimenUtils.dp2px(contentContainer.getContext(), panelLayout.left);
        params.topMargin = DimenUtils.dp2px(contentContainer.getContext(), panelLayout.top);
        // panelLayout.width is passed in dp; applyViewSize ignores values of 0 or less, so a
        // MATCH_PARENT panel leaves the chat bar size as laid out.
        applyViewSize(panelLayout.width, parentBg);

    }

    /**
     * Picks the PanelManager.Builder constructor by DeviceUtils.isImmersiveSupported; the extra
     * true argument is used only when that check fails.
     */
    private PanelManager.Builder createPanelBuilder(DialogFragment dialogFragment) {
        PanelManager.Builder panelBuilder;
        if (DeviceUtils.isImmersiveSupported()) {
            panelBuilder = new PanelManager.Builder(dialogFragment);
        } else {
            panelBuilder = new PanelManager.Builder(dialogFragment, true);
        }
        return panelBuilder;
    }

    private void layoutEmotionPager(int width, int height) {
        initEmotionPager(editText, itemInfos, width, height);
    }

    /**
     * Starts a download of one item keyed by name, url and version; success comes back through
     * resourceLoader's callback and then onResourceLoaded.
     */
    public void loadEmotionItem(EmotionItemInfo info) {
        if (null != resourceLoader) {
            resourceLoader.loadResource(info.name, info.url, info.version);
        }
    }

    public void onEmotionFail(EmotionItemInfo info, String msg) {

    }

    public void setContentKey(String key) {
        this.contentKey = key;
    }

    public int getEmotionViewHeight() {
        return emotionViewHeight;
    }

    /**
     * Delegates to the container's reset action when one is set; otherwise nothing happens.
     */
    public void resetPanelContent() {
        if (null != contentContainer && null != contentContainer.getResetActionImpl()) {
            contentContainer.getResetActionImpl().reset();
        }
    }

    public void hideKeyboard() {
        if (null != editText) {
            KeyboardUtils.hideKeyboard(activity, editText);
        }

    }

    public void showChatContainer() {
        if (null != chatContainer) {
            chatContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the chat bar from a width in dp: height is a seventh of the width, floored at 90
     * percent of 41 dp. Example at density 3, if dp2px multiplies and px2dp divides by it:
     * chatWidth 280 gives 840 px, 120 px, 40 dp, floor 110 px, so heightPx stays 120 and
     * emotionViewHeight is 40. The edit text then gets 120*25/41 = 73 px, the emotion and add
     * buttons 120-48 = 72 px squares, and the button top margin 120*1.5/41 = 4 px.
     */
    private void applyViewSize(int chatWidth, View childView) {
        if (chatWidth > 0) {
            int chatWidthPx = DimenUtils.dp2px(chatContainer.getContext(), chatWidth);
            chatContainer.getLayoutParams().width = chatWidthPx;
            // Converting to dp and back rounds the height to a whole dp before it is used in
            // pixels.
            int height = DimenUtils.px2dp(chatContainer.getContext(), (float) chatWidthPx / 7);
            int heightPx = DimenUtils.dp2px(chatContainer.getContext(), height);
            int defaultHeightPx = DimenUtils.dp2px(chatContainer.getContext(), 41);
            defaultHeightPx = (int) (defaultHeightPx * 0.9f);
            emotionViewHeight = height;

            Logger.d("width=" + chatWidth + ",defaultHeightPx=" + defaultHeightPx + ",heightPx=" + heightPx + ",height=" + height);

            // Below the floor the height is clamped and emotionViewHeight reports 41, not the 90
            // percent value actually used for heightPx.
            if (heightPx < defaultHeightPx) {
                heightPx = defaultHeightPx;
                emotionViewHeight = 41;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childView.getLayoutParams();
            params.bottomMargin = heightPx;
            Logger.d("setLocalViewSize success," + "defaultHeightPx=" + defaultHeightPx + ",heightPx=" + heightPx + ",emotionViewHeight=" + emotionViewHeight);

            chatContainer.getLayoutParams().height = heightPx;
            ((RelativeLayout.LayoutParams) editText.getLayoutParams()).height = heightPx * 25 / 41;
            int emotionSize = heightPx - DimenUtils.dp2px(activity, 16);

            // The right padding grows by emotionSize, the same size given to the emotion button
            // below, plus 6 dp.
            editText.setPadding(DimenUtils.dp2px(editText.getContext(), 8), 0, DimenUtils.dp2px(editText.getContext(), 6) + emotionSize, 0);

            RelativeLayout.LayoutParams emotionParams = (RelativeLayout.LayoutParams) emotionButton.getLayoutParams();
            int padding = DimenUtils.dp2px(editText.getContext(), 2);
            emotionParams.height = emotionSize;
            emotionParams.width = emotionSize;
            emotionParams.topMargin = (int) (heightPx * 1.5 / 41);
            emotionButton.setPadding(padding, padding, padding, padding);

            addButton.getLayoutParams().width = emotionSize;
            addButton.getLayoutParams().height = emotionSize;
            addButton.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Builds a 30 dp square icon and hands the image load to EmotionImageLoader; only context and
     * iconFile affect the result.
     */
    private ImageView createEmotionIcon(Context context, String iconFile, String emotionName, View view, int index) {
        ImageView emotionIcon = new ImageView(context);
        emotionIcon.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.dp2px(context, 30), ScreenUtils.dp2px(context, 30)));
        EmotionImageLoader.loadImage(emotionIcon, iconFile);
        return emotionIcon;
    }

    /**
     * Each tab is a 40 dp square with a 20 dp right margin; the first tab also gets a 20 dp left
     * margin and the rounded highlight, and becomes selectedTabView.
     */
    private RelativeLayout createTabView(final Context context, final int index, String emotionName) {
        RelativeLayout tabBg = new RelativeLayout(context);
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                ScreenUtils.dp2px(context, 40), ScreenUtils.dp2px(context, 40));
        tabBg.setLayoutParams(tabParams);
        tabBg.setGravity(Gravity.CENTER);
        tabParams.rightMargin = ScreenUtils.dp2px(context, 20);

        if (index == 0) {
            tabParams.leftMargin = ScreenUtils.dp2px(context, 20);
            selectedTabView = tabBg;
            tabBg.setBackgroundResource(ResourceUtils.getDrawableResId(context, "wp_act_drawable_round_5"));
        }
        tabBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the current tab does nothing. Otherwise the pager is rebuilt with the
                // stored page size, and the highlight moves to the container child at the same
                // index, which matches because addEmotionTabs adds tabs in list order.
                if (selectedIndex != index) {
                    showEmotionPage(editText, itemInfos, pageWidth, pageHeight, index);
                    if (emotionContainers != null) {
                        View tabView = emotionContainers.getChildAt(index);
                        selectedTabView.setBackground(null);
                        selectedTabView = tabView;
                        selectedTabView.setBackgroundResource(ResourceUtils.getDrawableResId(context, "wp_act_drawable_round_5"));
                    }
                }
            }
        });
        return tabBg;
    }

    /**
     * Fills the tab row once: the child count check makes later calls no-ops, so items added after
     * the first build get no tab. A positive navigation bar height pads the row and shifts the
     * send button, delete button and divider by that height plus 15 dp.
     */
    private void addEmotionTabs(Activity activity, List<EmotionItemInfo> itemInfos) {
        if (null != emotionContainers && emotionContainers.getChildCount() == 0) {

            int navigationBarHeight = ScreenUtils.getNavigationBarHeight(activity, activity.getWindow());
            ImageView deleteButton = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_delete_btn"));
            if (navigationBarHeight > 0) {
                emotionContainers.setPadding(navigationBarHeight, 0, 0, 0);
                ViewGroup.MarginLayoutParams sendParams = (ViewGroup.MarginLayoutParams) sendButton.getLayoutParams();
                sendParams.rightMargin = navigationBarHeight + ScreenUtils.dp2px(activity, 15);
                ViewGroup.MarginLayoutParams deleteParams = (ViewGroup.MarginLayoutParams) deleteButton.getLayoutParams();
                deleteParams.rightMargin = navigationBarHeight + ScreenUtils.dp2px(activity, 15);
                ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) emotionDividerLine.getLayoutParams();
                dividerParams.leftMargin = navigationBarHeight + ScreenUtils.dp2px(activity, 15);
                dividerParams.rightMargin = navigationBarHeight + ScreenUtils.dp2px(activity, 15);
            }

            for (int i = 0; i < itemInfos.size(); i++) {
                String iconPath = itemInfos.get(i).iconPath;
                String tabName = itemInfos.get(i).name;
                final RelativeLayout tabBg = createTabView(activity, i, tabName);
                ImageView emotionIcon = createEmotionIcon(activity, iconPath, tabName, tabBg, i);
                tabBg.addView(emotionIcon);
                emotionContainers.addView(tabBg);
            }
        }
    }

    /**
     * Keeps the send button's selected state equal to whether the text is non-empty, touching it
     * only when the state differs.
     */
    private void updateSendButton(Editable s) {

        if (TextUtils.isEmpty(s) && sendButton.isSelected()) {
            sendButton.setSelected(false);
        } else if (!TextUtils.isEmpty(s)) {
            if (!sendButton.isSelected()) {
                sendButton.setSelected(true);
            }
        }
    }

    /**
     * Runs its body only while pagerView is null, then shows the first group. Example at density
     * 3: a panel height of 900 px becomes 900 - 210 - 2 = 688 px for the pages. When
     * hasNavigationBar is false but a bar height h is still reported, the pager narrows to width -
     * 2h and starts h from the left.
     */
    private void initEmotionPager(EditText editText, List<EmotionItemInfo> itemInfos, int width, int height) {
        if (pagerView == null) {
            pagerView = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_view_pager"));
            ImageView deleteButton = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_delete_btn"));
            boolean hasNav = ScreenUtils.hasNavigationBar(activity.getApplicationContext());
            //判断是否有虚拟导航
            if (!hasNav) {
                int navigationBarHeight = ScreenUtils.getNavigationBarHeight(activity, activity.getWindow());
                if (navigationBarHeight > 0) {
                    Logger.d(TAG, "pageView.navigationBarHeight=" + navigationBarHeight);
                    ViewGroup.MarginLayoutParams pageViewParams = (ViewGroup.MarginLayoutParams) pagerView.getLayoutParams();
                    pageViewParams.width = width - 2 * navigationBarHeight;
                    pageViewParams.leftMargin = navigationBarHeight;
                }
                Logger.d(TAG, "pageView.width=" + width);
            }
            // The delete button sends a synthetic delete key to the edit text instead of editing
            // the text directly.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteChar();
                }
            });
            height = height - ScreenUtils.dp2px(activity, 70) - 2;
            pageWidth = width;
            pageHeight = height;
            if (itemInfos != null && itemInfos.size() > 0) {
                EmotionItemInfo info = itemInfos.get(0);
                selectedIndex = 0;
                loadingResource = info.name;
                List<EmotionInfo> emotionInfoList = EmotionParser.parseEmotions(EmotionResourceUtils.getEmotionPath(info.name, info.version));
                pagerView.buildEmotionViews(EmotionResourceUtils.getEmotionPath(info.name,
                        info.version), indicator, editText, emotionInfoList, width, height);
            }
        }
    }

    /**
     * Rebuilds the pager for one group. If the pager is not set up yet it is found and the delete
     * button wired, with a different width rule than initEmotionPager, subtracting the bar height
     * once. An index at or beyond the list size leaves the pages and selectedIndex unchanged.
     */
    private void showEmotionPage(EditText editText, List<EmotionItemInfo> itemInfos, int width, int height, int selectedIndex) {
        if (pagerView == null) {
            pagerView = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_view_pager"));
            ImageView deleteButton = rootView.findViewById(ResourceUtils.getIdResId(activity, "wp_act_panel_delete_btn"));
            boolean hasNav = ScreenUtils.hasNavigationBar(activity.getApplicationContext());
            //判断是否有虚拟导航
            if (!hasNav) {
                int navigationBarHeight = ScreenUtils.getNavigationBarHeight(activity, activity.getWindow());
                if (navigationBarHeight > 0) {
                    Logger.d(TAG, "pageView.navigationBarHeight=" + navigationBarHeight);
                    pagerView.getLayoutParams().width = width - navigationBarHeight;
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) deleteButton.getLayoutParams();
                    layoutParams.rightMargin = navigationBarHeight + ScreenUtils.dp2px(activity, 15);
                }
                Logger.d(TAG, "pageView.width=" + width);
            }
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteChar();
                }
            });
        }
        if (itemInfos != null && itemInfos.size() > selectedIndex) {
            EmotionItemInfo info = itemInfos.get(selectedIndex);
            this.selectedIndex = selectedIndex;
            loadingResource = info.name;
            List<EmotionInfo> emotionInfoList = EmotionParser.parseEmotions(EmotionResourceUtils.getEmotionPath(info.name, info.version));
            pagerView.buildEmotionViews(EmotionResourceUtils.getEmotionPath(info.name,
                    info.version), indicator, editText, emotionInfoList, width, height);
        }
    }

    /**
     * Writes synchronously with commit; null is stored as an empty string, which restoreSavedText
     * treats as no draft.
     */
    private void saveEditContent(CharSequence content) {
        SharedPreferences sp = activity.getSharedPreferences("wp_edit_resource", Context.MODE_PRIVATE);
        if (null != content) {
            sp.edit().putString(getEditContentKey(), content.toString()).commit();
        } else {
            sp.edit().putString(getEditContentKey(), "").commit();
        }
    }

    /**
     * 保存输入框的key
     *
     * @return 返回的输入框key
     */
    private String getEditContentKey() {
        // With no key set, string concatenation yields edit_content_null, so every instance that
        // never set a key shares one draft.
        return "edit_content_" + contentKey;
    }

    /**
     * Only the group currently shown is rebuilt; downloads for other groups finish without effect
     * until their tab is chosen.
     */
    private void onResourceLoaded(String resourceName) {
        if (resourceName.equals(loadingResource)) {
            showEmotionPage(editText, itemInfos, pageWidth, pageHeight, selectedIndex);
        }
    }

    /**
     * A full down and up pair is dispatched so the edit text processes it through its own key
     * handling, as it would a real delete press.
     */
    private void deleteChar() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, down);
        editText.onKeyUp(KeyEvent.KEYCODE_DEL, up);
    }

    private void bindDeleteKey() {
        editText.setDelKeyEventListener(new XEditText.OnDelKeyEventListener() {
            @Override
            public boolean onDelKey() {
                return deleteEmotionSpan();
            }
        });
    }

    // 删除光标前的表情时先删到只剩首字符，剩下的交给删除键本身处理
    private boolean deleteEmotionSpan() {
        Editable editable = editText.getText();
        // Needs at least two characters. Example: in ab followed by a 7 character emotion spanning
        // 2 to 9, with the cursor at 9 the last span ends at 9, so characters 3 to 9 are removed
        // and index 2 is left. A cursor that is not exactly at the last span's end changes
        // nothing.
        if (!TextUtils.isEmpty(editable) && editable.length() >= 2) {
            int end = editText.getSelectionStart();
            if (end > 0) {
                EmotionSpan[] spans = editable.getSpans(0, end, EmotionSpan.class);
                if (spans != null && spans.length > 0) {
                    EmotionSpan span = spans[spans.length - 1];
                    int spanEnd = editable.getSpanEnd(span);
                    if (spanEnd == end) {
                        int spanStart = editable.getSpanStart(span);
                        editable.delete(spanStart + 1, spanEnd);
                    }
                }
            }
        }
        // false is returned in every case, including after a span was trimmed.
        return false;
    }

    /**
     * Fetches the item list only on the first call, but starts EmotionResourceLoader.load on every
     * call. Each success is posted to ThreadManager and passed to loadEmotionItem, which leads on
     * to onResourceLoaded; failures are posted to onEmotionFail.
     */
    private void loadEmotionResources() {
        if (!initialized) {
            initialized = true;
            setEmotionItems(activity, EmotionResourceLoader.getInstance().getItemInfos());
        }
        EmotionResourceLoader.getInstance().load(new EmotionResourceLoader.LoadListener() {
            @Override
            public void onSuccess(final EmotionItemInfo zipItemInfo) {
                ThreadManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("showInputDialog. onSuccess zipItemInfo = " + zipItemInfo);

                        loadEmotionItem(zipItemInfo);
                    }
                });
            }

            @Override
            public void onFail(final EmotionItemInfo zipItemInfo, final String msg) {
                ThreadManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("showInputDialog. onFail zipItemInfo = " + zipItemInfo + ", msg = " + msg);
                        onEmotionFail(zipItemInfo, msg);
                    }
                });
            }
        });
    }

    /**
     * Loads the draft for the current contentKey, parsing it back into emotion spans, before
     * adding the watcher, so restoring does not write the draft back. After that every edit is
     * saved and updates the send button; each call registers one more watcher.
     */
    public void restoreSavedText() {
        if (null != editText) {
            SharedPreferences sp = activity.getSharedPreferences("wp_edit_resource", Context.MODE_PRIVATE);
            String content = sp.getString(getEditContentKey(), "");
            if (TextUtils.isEmpty(content)) {
                editText.setText(null);
            } else {
                editText.setText(EmotionTextParser.parse(editText.getContext(), content, false));
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    saveEditContent(s);
                    updateSendButton(s);
                }
            });
        }
    }

}
