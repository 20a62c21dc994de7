/*
 * Drives a three-state switch (none, keyboard, panel) for the PanelSwitchLayout inside a
 * DialogFragment. The Builder gathers listeners and flags, and the constructor finds the layout,
 * its first EditText and every PanelView in it. It then wires the trigger clicks and a global
 * layout listener that measures the keyboard from the window's visible frame. Clicks call
 * showPanel or showKeyboard, and checkKeyboard reacts to the keyboard appearing or going away. All
 * of them end in setState, which records the state and notifies the panel listeners, so build must
 * run only once the dialog and its view exist.
 */
package com.wellevia.activity.panel.view.panel;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;

import com.wellevia.activity.panel.view.panel.listener.OnClickEventListener;
import com.wellevia.activity.panel.view.panel.listener.OnFocusChangeListener;
import com.wellevia.activity.panel.view.panel.listener.OnKeyboardStateListener;
import com.wellevia.activity.panel.view.panel.listener.OnPanelChangeListener;
import com.wellevia.activity.panel.view.panel.util.KeyboardUtils;
import com.wellevia.activity.panel.view.panel.util.ScreenUtils;
import com.wellevia.activity.panel.view.panel.view.PanelSwitchLayout;
import com.wellevia.activity.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the PanelSwitchLayout shown by a DialogFragment between the soft keyboard, one of its
 * PanelViews and nothing, and tells the listeners. A panel opens when the view named by its tag is
 * clicked and takes the keyboard's last height (half the layout before the keyboard was seen).
 */
public class PanelManager {

    private static final String TAG = "PanelManager";
    /**
     * Values reported through setState: none calls onNone, keyboard calls onKeyboard and panel
     * calls onPanel.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_KEYBOARD = 1;
    private static final int STATE_PANEL = 2;

    private final Builder builder;
    private final Activity activity;
    private final Window window;
    private final PanelSwitchLayout switchLayout;
    private final EditText editText;
    private final List<PanelView> panels = new ArrayList<>();
    private PanelView currentPanel;
    private int state = STATE_NONE;
    /**
     * Measured separately from state, because the keyboard can still be on screen while the state
     * is already panel.
     */
    private boolean keyboardShowing;
    /**
     * Last measured keyboard height in pixels; it stays 0 until the keyboard has been seen once.
     */
    private int keyboardHeight;

    private PanelManager(Builder builder) {
        this.builder = builder;
        this.activity = builder.dialogFragment.getActivity();
        // Requires the dialog to exist already, which is why build has to wait until the dialog
        // shows.
        this.window = builder.dialogFragment.getDialog().getWindow();
        // Depth-first search that takes the first match; the lines after this dereference the
        // results, so the view must contain a PanelSwitchLayout with an EditText inside it.
        switchLayout = find(builder.dialogFragment.getView(), PanelSwitchLayout.class);
        editText = find(switchLayout, EditText.class);
        // Panels are collected before the trigger loop below, which reads the panels list.
        collectPanels(switchLayout);
        switchLayout.setPanelManager(this);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                for (OnFocusChangeListener listener : PanelManager.this.builder.focusChangeListeners) {
                    listener.onFocusChange(view, hasFocus);
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listeners hear about the click before the switch to the keyboard.
                dispatchClick(view);
                showKeyboard();
            }
        });
        for (PanelView panel : panels) {
            bindTrigger(panel);
        }
        // Runs on every layout pass of the window; checkKeyboard acts only when the keyboard's
        // visibility changes.
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
    }

    /**
     * Hides the keyboard or the panel if either is shown.
     */
    public void checkoutNone() {
        // With no panel and no keyboard there is nothing to hide and no listener is notified.
        if (state == STATE_NONE && !keyboardShowing) return;
        hidePanels();
        setState(STATE_NONE, null);
        // The state is already none when the keyboard goes, so checkKeyboard does not notify again
        // for this hide.
        KeyboardUtils.hideKeyboard(activity, editText);
    }

    void onPanelSizeChanged(PanelView panel, int oldWidth, int oldHeight, int width, int height) {
        // Size changes of hidden panels, or of panels that are not current, are not reported.
        if (panel != currentPanel) return;
        boolean portrait = switchLayout.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        log("panel size " + width + "x" + height);
        for (OnPanelChangeListener listener : builder.panelChangeListeners) {
            listener.onPanelSizeChange(panel, portrait, oldWidth, oldHeight, width, height);
        }
    }

    private void bindTrigger(final PanelView panel) {
        int id = panel.getTriggerViewId();
        // The trigger is searched for only inside the switch layout; a PanelView with no
        // resolvable tag gets no click handler.
        View trigger = id == 0 ? null : switchLayout.findViewById(id);
        if (trigger == null) return;
        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchClick(view);
                // A click on another panel's trigger opens that panel, whether the keyboard or a
                // different panel was showing.
                if (currentPanel != panel) {
                    showPanel(panel);
                } else if (builder.handleShortClickTabAndBack) {
                    // A second click on the open panel's trigger goes back to the keyboard.
                    showKeyboard();
                }
            }
        });
    }

    private void showPanel(PanelView panel) {
        // For example, before any keyboard is seen, a 1200 px switch layout gives a 600 px panel;
        // after that, the panel takes the measured keyboard height.
        int height = keyboardHeight > 0 ? keyboardHeight : switchLayout.getHeight() / 2;
        hidePanels();
        // The height is set before the panel is made visible, so the next layout pass uses it.
        panel.getLayoutParams().height = height;
        panel.setVisibility(View.VISIBLE);
        // The state is set first, so the keyboard hiding below is not taken for "none".
        setState(STATE_PANEL, panel);
        // When the keyboard goes, checkKeyboard sees a state other than keyboard, so the panel
        // stays open and is not hidden.
        KeyboardUtils.hideKeyboard(activity, editText);
    }

    private void showKeyboard() {
        if (currentPanel != null) {
            // Closes the open panel and reports none; the keyboard state is set later by
            // checkKeyboard once the keyboard actually appears.
            hidePanels();
            setState(STATE_NONE, null);
        }
        KeyboardUtils.showKeyboard(editText);
    }

    /**
     * The keyboard counts as shown when the window's visible frame ends more than 80dp above the
     * bottom of the screen.
     */
    private void checkKeyboard() {
        View decor = window.getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Real screen height minus the bottom of the visible frame. For example, with a 2400 px
        // screen and a visible bottom at 1500 px, the height is 900 px; a 126 px navigation bar
        // leaves 774 px.
        int height = metrics.heightPixels - frame.bottom;
        if (builder.navigationBarShown) {
            height -= ScreenUtils.getNavigationBarHeight(activity, window);
        }
        // At density 3 the threshold is 240 px, so 774 px counts as showing, while a bar-sized gap
        // alone does not.
        boolean showing = height > ScreenUtils.dp2px(decor.getContext(), 80);
        // Only a change in visibility gets past here, so repeated layout passes do not notify
        // repeatedly.
        if (showing == keyboardShowing) return;
        keyboardShowing = showing;
        log("keyboard showing " + showing + ", height " + height);
        for (OnKeyboardStateListener listener : builder.keyboardStateListeners) {
            // A hidden keyboard is reported with height 0.
            listener.onKeyboardChange(showing, showing ? height : 0);
        }
        if (showing) {
            // Kept as the height for the next panel that opens.
            keyboardHeight = height;
            // A keyboard that appears closes any open panel and moves the state to keyboard.
            hidePanels();
            setState(STATE_KEYBOARD, null);
        } else if (state == STATE_KEYBOARD) {
            setState(STATE_NONE, null);
        }
    }

    private void setState(int state, PanelView panel) {
        this.state = state;
        this.currentPanel = panel;
        log("state " + state + ", panel " + panel);
        // Listeners are notified on every call, even when the state is unchanged.
        for (OnPanelChangeListener listener : builder.panelChangeListeners) {
            if (state == STATE_KEYBOARD) {
                listener.onKeyboard();
            } else if (state == STATE_PANEL) {
                listener.onPanel(panel);
            } else {
                listener.onNone();
            }
        }
    }

    private void hidePanels() {
        for (PanelView panel : panels) {
            panel.setVisibility(View.GONE);
        }
    }

    private void dispatchClick(View view) {
        for (OnClickEventListener listener : builder.clickEventListeners) {
            listener.onClick(view);
        }
    }

    private void collectPanels(View view) {
        // The search does not go inside a PanelView, so a PanelView nested in another one is not
        // collected.
        if (view instanceof PanelView) {
            ((PanelView) view).setPanelManager(this);
            panels.add((PanelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPanels(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static <T> T find(View view, Class<T> type) {
        // Pre-order search: a view that matches is returned before its children are looked at;
        // null when none matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void log(String message) {
        // Goes to Logger only when logTrack was turned on in the Builder.
        if (builder.logTrack) Logger.d(TAG, message);
    }

    public static class Builder {
        private final DialogFragment dialogFragment;
        private final boolean navigationBarShown;
        /**
         * Each list is called in the order its listeners were added.
         */
        private final List<OnKeyboardStateListener> keyboardStateListeners = new ArrayList<>();
        private final List<OnFocusChangeListener> focusChangeListeners = new ArrayList<>();
        private final List<OnClickEventListener> clickEventListeners = new ArrayList<>();
        private final List<OnPanelChangeListener> panelChangeListeners = new ArrayList<>();
        /**
         * Off by default, so a second click on an open panel's trigger only dispatches the click.
         */
        private boolean handleShortClickTabAndBack;
        private boolean logTrack;

        public Builder(DialogFragment dialogFragment) {
            // Defaults to treating the navigation bar as hideable, so its height is not taken off
            // the keyboard height.
            this(dialogFragment, false);
        }

        /**
         * @param navigationBarShown true where the navigation bar can not be hidden (no immersive
         *                           mode): the bar's height is then left out of the keyboard height
         */
        public Builder(DialogFragment dialogFragment, boolean navigationBarShown) {
            this.dialogFragment = dialogFragment;
            this.navigationBarShown = navigationBarShown;
        }

        public Builder addKeyboardStateListener(OnKeyboardStateListener listener) {
            keyboardStateListeners.add(listener);
            return this;
        }

        public Builder addEditTextFocusChangeListener(OnFocusChangeListener listener) {
            focusChangeListeners.add(listener);
            return this;
        }

        public Builder addViewClickListener(OnClickEventListener listener) {
            clickEventListeners.add(listener);
            return this;
        }

        public Builder addPanelChangeListener(OnPanelChangeListener listener) {
            panelChangeListeners.add(listener);
            return this;
        }

        /**
         * true: clicking the trigger of the panel already shown goes back to the keyboard.
         */
        public Builder handleShortClickTabAndBack(boolean handle) {
            this.handleShortClickTabAndBack = handle;
            return this;
        }

        /**
         * true: switches are logged.
         */
        public Builder logTrack(boolean logTrack) {
            this.logTrack = logTrack;
            return this;
        }

        /**
         * Must be called once the fragment's view and dialog exist (e.g. when the dialog shows).
         */
        public PanelManager build() {
            // The constructor reads the fragment's activity, dialog and view right away, and a new
            // manager is built on every call.
            return new PanelManager(this);
        }
    }
}
