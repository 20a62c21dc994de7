/*
 * Builds the emotion input dialog in code and keeps the pack list (items) and the loaded pack
 * names (loaded) as state shared by the tabs and the pager. Packs come from newInstance, or from
 * onEmotionLoaded, which may run before or after the view exists. Tab child i always stands for
 * items.get(i), so index arithmetic joins the two. showPage fills the pager only when the selected
 * pack is in loaded, and send hands the text to the listener and then dismisses the dialog.
 */
package com.wellevia.activity.panel.view.panel;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellevia.activity.emoji.EmotionResourceLoader;
import com.wellevia.activity.models.EmojiInfo;
import com.wellevia.activity.panel.view.panel.emotion.EmotionItemInfo;
import com.wellevia.activity.panel.view.panel.emotion.EmotionPagerView;
import com.wellevia.activity.panel.view.panel.emotion.EmotionParser;
import com.wellevia.activity.panel.view.panel.emotion.EmotionSpan;
import com.wellevia.activity.panel.view.panel.listener.EmotionInputListener;
import com.wellevia.activity.panel.view.panel.util.EmotionImageLoader;
import com.wellevia.activity.panel.view.panel.view.Indicator;
import com.wellevia.activity.panel.view.panel.view.XEditText;
import com.wellevia.activity.utils.DimenUtils;
import com.wellevia.activity.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Input dialog at the bottom of the screen: an edit box with a send button, one tab per emotion
 * pack of the config, and the pages of the selected pack once that pack is reported loaded.
 * Sending hands the text (emotions as their codes) to the input listener and closes the dialog.
 */
public class EmotionPanelDialog extends DialogFragment {

    /**
     * Used both as the pager's layout height and as the page height given to buildEmotionViews, so
     * the two always agree.
     */
    private static final int PAGE_HEIGHT_DP = 150;

    /**
     * Order sets both the tab order and the index used by selectedIndex and tabs.getChildAt.
     */
    private final List<EmotionItemInfo> items = new ArrayList<>();
    /**
     * Keyed by zipName, the same key indexOf uses to match packs.
     */
    private final Set<String> loaded = new HashSet<>();
    /**
     * Starts at 0 and survives until the view is created, so the first tab is selected by default.
     */
    private int selectedIndex;
    private EmotionInputListener inputListener;
    private XEditText editText;
    private LinearLayout tabs;
    private EmotionPagerView pagerView;
    private Indicator indicator;

    /**
     * @param config the packs to show as tabs, in order; null for none
     */
    public static EmotionPanelDialog newInstance(EmojiInfo config) {
        // Items are filled before any view exists; onCreateView adds their tabs later.
        EmotionPanelDialog dialog = new EmotionPanelDialog();
        if (config != null && config.list != null) {
            for (EmojiInfo.Item item : config.list) {
                // Null entries are skipped, so the tab indexes count only the non-null packs.
                if (item != null) {
                    dialog.items.add(EmotionResourceLoader.getInstance().toItemInfo(item));
                }
            }
        }
        return dialog;
    }

    /**
     * @param style theme resource id for the dialog window; 0 for the default theme
     */
    public void setPanelStyle(int style) {
        // The window always has no title; only the theme comes from the caller.
        setStyle(STYLE_NO_TITLE, style);
    }

    public void setOnInputListener(EmotionInputListener listener) {
        this.inputListener = listener;
    }

    /**
     * Marks a pack loaded and shows its pages if its tab is selected. A pack not in the config gets
     * a tab at the end.
     */
    public void onEmotionLoaded(EmotionItemInfo info) {
        if (info == null) return;
        // A pack reported twice keeps its first index and adds no second tab.
        int index = indexOf(info);
        if (index < 0) {
            items.add(info);
            index = items.size() - 1;
            // Before onCreateView, tabs is null; the new item still gets its tab from the loop in
            // onCreateView.
            if (tabs != null) addTab(index);
        }
        loaded.add(info.zipName);
        if (tabs != null) {
            // Reloads the tab icon from iconPath now that the pack is loaded; the cast relies on
            // tab i being the ImageView for items.get(i).
            EmotionImageLoader.loadImage((ImageView) tabs.getChildAt(index), info.iconPath);
        }
        // Packs that are not selected only get marked here; their pages are built when their tab
        // is selected.
        if (index == selectedIndex) showPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // A vertical stack of the input row, a 44dp tab strip, the pager at PAGE_HEIGHT_DP and a
        // 16dp indicator.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF303030);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        editText = new XEditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Width 0 with weight 1 gives the edit box all the space the 40dp send button does not
        // take.
        inputRow.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView send = new ImageView(context);
        send.setImageResource(android.R.drawable.ic_menu_send);
        inputRow.addView(send, new LinearLayout.LayoutParams(dp(40), dp(40)));
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabs = new LinearLayout(context);
        tabScroll.addView(tabs);
        root.addView(tabScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        pagerView = new EmotionPagerView(context);
        root.addView(pagerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(PAGE_HEIGHT_DP)));
        indicator = new Indicator(context);
        root.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(16)));

        // The keyboard's done action and the send button both go through send.
        editText.setOnImeActionDoneListener(new XEditText.OnImeActionDoneListener() {
            @Override
            public void onImeActionDone() {
                send();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // A backspace right after an emotion removes the whole code.
        editText.setDelKeyEventListener(new XEditText.OnDelKeyEventListener() {
            @Override
            public boolean onDelKey() {
                // Only a span that ends exactly at the cursor is removed. For example, with the
                // cursor at 9 and a span over 2 to 9, characters 2 to 9 are deleted in one press.
                Editable text = editText.getText();
                int end = editText.getSelectionStart();
                for (EmotionSpan span : text.getSpans(end, end, EmotionSpan.class)) {
                    if (text.getSpanEnd(span) == end) {
                        text.delete(text.getSpanStart(span), end);
                        // Returning true consumes the key, so the normal single-character delete
                        // does not also run.
                        return true;
                    }
                }
                // No span ends at the cursor, so the key is left to its normal delete.
                return false;
            }
        });
        // Tabs are built in items order, which keeps child indexes matching item indexes.
        for (int i = 0; i < items.size(); i++) {
            addTab(i);
        }
        // Applies the highlight and the pages for the index kept from before the view existed.
        select(selectedIndex);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null when the fragment is not shown as a dialog, and then the window
        // setup is skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Resizes the window above the keyboard and asks for the keyboard to be shown as the
            // dialog starts.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        editText.requestFocus();
    }

    private void send() {
        String content = editText.getText().toString();
        // Empty text neither calls the listener nor closes the dialog.
        if (TextUtils.isEmpty(content)) return;
        if (inputListener != null) inputListener.onInput(content);
        // Cleared before the dismiss, so the box is empty if the same instance is shown again.
        editText.setText(null);
        // Does not throw when the host's state is already saved, at the cost of that dismiss
        // possibly being lost.
        dismissAllowingStateLoss();
    }

    /**
     * The index is captured per tab, so a click always selects the pack at that position.
     */
    private void addTab(final int index) {
        ImageView tab = new ImageView(tabs.getContext());
        int padding = dp(6);
        tab.setPadding(padding, padding, padding, padding);
        EmotionImageLoader.loadImage(tab, items.get(index).iconPath);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        tabs.addView(tab, new LinearLayout.LayoutParams(dp(44), dp(44)));
    }

    private void select(int index) {
        selectedIndex = index;
        // The highlight drawable is looked up by name each time; resource 0 removes the background
        // from the other tabs.
        int background = ResourceUtils.getDrawableResId(tabs.getContext(), "wp_act_drawable_round_5");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundResource(i == index ? background : 0);
        }
        showPage();
    }

    /**
     * Pages of the selected pack when it is loaded; empty otherwise.
     */
    private void showPage() {
        if (pagerView == null) return;
        // Covers having no packs: with items empty and selectedIndex 0, the pager and the
        // indicator are cleared.
        if (selectedIndex >= items.size() || !loaded.contains(items.get(selectedIndex).zipName)) {
            pagerView.removeAllViews();
            indicator.setCount(0);
            return;
        }
        EmotionItemInfo info = items.get(selectedIndex);
        // The pack's emotions are parsed from its path on every call, so selecting a tab again
        // rebuilds its pages.
        pagerView.buildEmotionViews(info.path, indicator, editText, EmotionParser.parseEmotions(info.path),
                getResources().getDisplayMetrics().widthPixels, dp(PAGE_HEIGHT_DP));
    }

    private int indexOf(EmotionItemInfo info) {
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two null zipNames as equal.
            if (TextUtils.equals(items.get(i).zipName, info.zipName)) return i;
        }
        return -1;
    }

    private int dp(float dp) {
        // Needs an attached fragment, because it measures against getActivity.
        return DimenUtils.dp2px(getActivity(), dp);
    }
}
