/*
 * Shows a web page in a DialogFragment whose whole content is a Brower created in onCreateView,
 * inside a transparent window that starts full screen. Subclasses hook in through onDialogShow,
 * onBackKeyClose and sendGoBackEvent, which the show and key listeners set in onActivityCreated
 * call. changeOrientation and onDestroy share lockedOrientation and originalOrientation: the first
 * turn saves the activity's own setting and destroying the fragment puts it back. setPosition and
 * setSize act on the dialog window, so they do nothing while getDialog() returns null.
 */
package com.wellevia.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.wellevia.activity.manager.DensityHelper;
import com.wellevia.activity.player.widget.WMLivePlayer;
import com.wellevia.activity.player.widget.WMVodPlayer;
import com.wellevia.activity.widget.Brower;

/**
 * Frameless dialog holding a {@link Brower}. It places and sizes its window in dp, turns the host
 * activity for the page, and turns the back key into {@link #sendGoBackEvent()} while a player is
 * shown or {@link #onBackKeyClose()} otherwise.
 */
public abstract class BaseWebDialog extends DialogFragment {

    /**
     * Replaced by a new Brower each time onCreateView runs; null before the first view is made.
     */
    protected Brower browser;
    /** The page loads in a 1×1 window and is shown when it has loaded. */
    protected boolean offScreenLoad;
    protected boolean useByEngine;
    /** The orientation listener turns the activity only while this is set (page's screenRotate). */
    protected boolean active;
    /** Activity orientation last requested by {@link #changeOrientation}; Integer.MAX_VALUE before. */
    protected int lockedOrientation = Integer.MAX_VALUE;
    /** The activity's own requested orientation, given back when the dialog goes. */
    private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets DialogFragment pick its default theme for STYLE_NO_FRAME; the style must be
        // set here because onCreateDialog reads it when it builds the dialog.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        browser = new Brower(getActivity());
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Touches outside the page don't cancel the dialog; back presses are taken by the key
            // listener set in onActivityCreated.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                // Installing the decor now makes the floating theme set its wrap-content size
                // here, before setSize, instead of over it in setContentView.
                window.getDecorView();
                // A transparent background lets the areas the page leaves transparent show the
                // activity beneath.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Starts full screen; setSize can shrink it later.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
        return browser;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // Set once the dialog exists; both listeners only route to the overridable hooks below.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                onDialogShow();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Other keys return false so the dialog's default handling still sees them.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Acts on ACTION_UP only but still returns true for ACTION_DOWN, so one press
                // fires one hook and the dialog's own back handling never cancels it.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (isPlayerShowing()) {
                        sendGoBackEvent();
                    } else {
                        onBackKeyClose();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        // Restores only after a successful changeOrientation, so a dialog that never turned the
        // screen leaves the activity's orientation alone.
        if (activity != null && lockedOrientation != Integer.MAX_VALUE) {
            activity.setRequestedOrientation(originalOrientation);
            // Reset so a second pass cannot restore again over an orientation set since.
            lockedOrientation = Integer.MAX_VALUE;
        }
        super.onDestroy();
    }

    /**
     * Hook for subclasses; the base dialog never reports panel mode.
     */
    protected boolean isPanelMode() {
        return false;
    }

    /** The back key was pressed while no player is shown. */
    protected void onBackKeyClose() {
    }

    /** The dialog window has been shown. */
    protected void onDialogShow() {
    }

    /** The back key was pressed while a player is shown. */
    protected void sendGoBackEvent() {
    }

    /**
     * False before the dialog is created, after it is dismissed, or while it is hidden.
     */
    public boolean isShowingDialog() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * Theme of the emotion keyboard dialog opened over this one: this dialog's own (frameless).
     */
    public int getPanelStyle() {
        return getTheme();
    }

    /**
     * Turns the host activity a quarter at a time from its base: rotation 0 keeps the base
     * (portrait when portraitBase, else landscape), 1 and -1 turn it one way or the other.
     *
     * @return true when the orientation was requested
     */
    protected boolean changeOrientation(int rotation, boolean portraitBase) {
        Activity activity = getActivity();
        // Returns false without touching orientation when the fragment is detached or its activity
        // is finishing.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        int orientation;
        // Example: portraitBase true and rotation -1 gives REVERSE_LANDSCAPE; any nonzero rotation
        // other than 1, such as 2, takes the same branch as -1.
        if (rotation == 0) {
            orientation = portraitBase ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (portraitBase) {
            orientation = rotation == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            orientation = rotation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        // Saves the activity's own setting only on the first turn; a later save would capture an
        // orientation this dialog set, and onDestroy would restore that instead.
        if (lockedOrientation == Integer.MAX_VALUE) {
            originalOrientation = activity.getRequestedOrientation();
        }
        activity.setRequestedOrientation(orientation);
        // Recorded after the request so onDestroy knows a restore is due.
        lockedOrientation = orientation;
        return true;
    }

    /**
     * Places the window's top-left corner at (x, y) dp.
     */
    public void setPosition(int x, int y) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // LEFT|TOP gravity makes x and y offsets from the screen's top-left rather than from the
        // default gravity's anchor.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Both values go through DensityHelper.dp2px with the host activity and replace the
        // previous x and y rather than adding to them.
        params.x = DensityHelper.getInstance().dp2px(getActivity(), x);
        params.y = DensityHelper.getInstance().dp2px(getActivity(), y);
        window.setAttributes(params);
    }

    /**
     * Sizes the window in dp; a negative value is a layout constant (-1 match parent).
     */
    public void setSize(int width, int height) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Example: setSize(-1, 300) keeps MATCH_PARENT for the width and converts 300 dp for the
        // height.
        window.setLayout(toPx(width), toPx(height));
    }

    private int toPx(int dp) {
        // Negative values pass through untouched because -1 and -2 are MATCH_PARENT and
        // WRAP_CONTENT; zero and positive values are converted.
        return dp < 0 ? dp : DensityHelper.getInstance().dp2px(getActivity(), dp);
    }

    private Window getWindow() {
        // Null while the fragment has no dialog, so the callers above return quietly.
        return getDialog() == null ? null : getDialog().getWindow();
    }

    /** A player sits in the dialog view or in the browser. */
    private boolean isPlayerShowing() {
        // getView() is the view onCreateView returned, which here is browser itself, so both
        // checks look at the same group unless a subclass returns a different view.
        return hasPlayer(getView()) || hasPlayer(browser);
    }

    private static boolean hasPlayer(View view) {
        // Null or a plain View has no children, so it never holds a player.
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        // Only direct children are checked; a player nested in a layout inside the group is not
        // found.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WMVodPlayer || child instanceof WMLivePlayer) {
                return true;
            }
        }
        return false;
    }
}
