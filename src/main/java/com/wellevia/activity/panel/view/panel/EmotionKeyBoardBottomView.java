/*
 * Inflates a chat layout into this RelativeLayout and hands all further work to the one
 * EmotionKeyBoardManager it owns. Construction inflates the layout. init then passes it to the
 * manager and marks the panel attached. The fluent setters return this so that setup can be
 * chained. The EmotionPanel callbacks map onto manager operations: onViewShow shows the panel,
 * onPageComplete shows the chat container, onStop hides the keyboard and onDetach clears the
 * attached flag.
 */
package com.wellevia.activity.panel.view.panel;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellevia.activity.panel.view.panel.emotion.EmotionItemInfo;
import com.wellevia.activity.utils.ResourceUtils;

import java.util.List;

/**
 * Bottom panel view that inflates the chat layout and forwards its
 * lifecycle and configuration to an {@link EmotionKeyBoardManager}.
 */
public class EmotionKeyBoardBottomView extends RelativeLayout implements EmotionPanel {

    /**
     * Created with the field, so it exists before any method runs; the listeners, content key and
     * attached flag set through this view are held here.
     */
    private EmotionKeyBoardManager manager = new EmotionKeyBoardManager();
    private float DEFAULT_VIEW_WIDTH_RATIO = (float) 262 / 775;
    private float DEFAULT_HEIGHT_WIDTH_RATIO = 9 / (float) 16;

    /**
     * Root of the inflated chat layout, set during construction and later given to the manager in
     * init.
     */
    private View emotionView;

    public EmotionKeyBoardBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmotionKeyBoardBottomView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Both constructors call this, so the layout exists before init can use it; the layout id is
     * looked up by name at runtime, and no parent is given to inflate so the params below decide
     * its size.
     */
    private void initView(Context context) {
        emotionView = View.inflate(context, ResourceUtils.getLayoutId(context, "wp_act_common_chat_for_web"), null);
        addView(emotionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Gives the caller's view and its PanelLayout placement to the manager and returns this for
     * chaining.
     */
    public EmotionKeyBoardBottomView addViewWithConfig(View view, PanelLayout panelLayout) {
        if (manager != null) {
            manager.addPanelView(view, panelLayout);
        }
        return this;
    }

    @Override
    public int getEmotionViewHeight() {
        return manager == null ? 0 : manager.getEmotionViewHeight();
    }

    /**
     * EmotionPanelController calls this after a file is picked from the album, so the panel closes
     * before the file is sent.
     */
    public void hideBottomView() {
        if (manager != null) {
            manager.resetPanelContent();
        }
    }

    /**
     * Must follow construction, because it needs emotionView; it also sets attached to true, so a
     * fresh panel starts attached.
     */
    public EmotionKeyBoardBottomView init(Activity activity, List<EmotionItemInfo> emotionItemInfoList){
        manager.init(emotionView, activity);
        manager.setAttached(true);
        return this;
    }

    /**
     * Not part of EmotionPanel; the controller calls it just before onViewShow to undo the false
     * flag left by onDetach.
     */
    public void onAttach() {
        if (manager != null) {
            manager.setAttached(true);
        }
    }

    @Override
    public void onDetach() {
        if (manager != null) {
            manager.setAttached(false);
        }
    }

    @Override
    public void onPageComplete() {
        if (manager != null) {
            manager.showChatContainer();
        }
    }

    @Override
    public ViewGroup root() {
        return this;
    }

    public EmotionKeyBoardBottomView setOnContentSendListener(EmotionKeyBoardManager.ContentSendListener sendListener) {
        if (manager != null) {
            manager.setSendListener(sendListener);
        }
        return this;
    }

    public EmotionKeyBoardBottomView setOnMoreFunctionClickListener(EmotionKeyBoardManager.MoreFunctionClickListener clickListener) {
        if (manager != null) {
            manager.setMoreFunctionListener(clickListener);
        }
        return this;
    }

    @Override
    public void onStop() {
        if (manager != null) {
            manager.hideKeyboard();
        }
    }

    @Override
    public void onViewShow(DialogFragment dialogFragment) {
        if (manager != null) {
            manager.showPanel(dialogFragment);
        }
    }

    /**
     * The controller passes the user's role id here, or null when no user info is found.
     */
    public EmotionKeyBoardBottomView setSaveKey(String contentKey) {
        if (manager != null) {
            manager.setContentKey(contentKey);
        }
        return this;
    }
}
