/*
 * RelativeLayout whose ResetAction walks up the parent chain to the nearest PanelSwitchLayout and
 * asks it to close the keyboard or panel. The touch hook fires that action on a down touch only
 * while setHookTouchChanged(true) is in force. getResetActionImpl lets other code fire the same
 * action directly.
 */
package com.wellevia.activity.panel.view.panel.view.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.wellevia.activity.panel.view.panel.view.PanelSwitchLayout;

/**
 * The content part of a PanelSwitchLayout. With the touch hook on, a touch that no child takes
 * closes the keyboard or panel.
 */
public class RelativeContentContainer extends RelativeLayout {

    /**
     * Closes the keyboard or panel shown under this content.
     */
    public interface ResetAction {
        void reset();
    }

    /**
     * Off by default, so touches pass through without closing anything.
     */
    private boolean hookTouchChanged;

    private final ResetAction resetAction = new ResetAction() {
        @Override
        public void reset() {
            ViewParent parent = getParent();
            // The layout may sit several levels up, not only as the direct parent; when none is
            // found the reset does nothing.
            while (parent != null && !(parent instanceof PanelSwitchLayout)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                ((PanelSwitchLayout) parent).checkoutPanelNoneWhenShow();
            }
        }
    };

    public RelativeContentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeContentContainer(Context context) {
        super(context);
    }

    public void setHookTouchChanged(boolean hookTouchChanged) {
        this.hookTouchChanged = hookTouchChanged;
    }

    public ResetAction getResetActionImpl() {
        return resetAction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hookTouchChanged && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            resetAction.reset();
        }
        // The event still goes on to RelativeLayout, so the hook leaves the return value
        // unchanged.
        return super.onTouchEvent(event);
    }
}
