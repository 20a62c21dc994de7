/*
 * A LinearLayout that a RelativeContentContainer inside it finds by walking up its parents. Reset
 * requests from that container are passed on to the PanelManager set here.
 */
package com.wellevia.activity.panel.view.panel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.wellevia.activity.panel.view.panel.PanelManager;

/**
 * Vertical layout of the content above and the panels below it. It fills the height it is offered
 * even when asked to wrap, so the panels sit at the bottom. The PanelManager built on it does the
 * switching.
 */
public class PanelSwitchLayout extends LinearLayout {

    /**
     * Set after construction and null until then, which makes checkoutPanelNoneWhenShow do
     * nothing.
     */
    private PanelManager panelManager;

    public PanelSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelSwitchLayout(Context context) {
        super(context);
    }

    public void setPanelManager(PanelManager panelManager) {
        this.panelManager = panelManager;
    }

    /**
     * Hides the keyboard or panel if one is shown; does nothing before a PanelManager is built.
     */
    public void checkoutPanelNoneWhenShow() {
        if (panelManager != null) {
            panelManager.checkoutNone();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A wrap_content height arrives as AT_MOST; turning it into EXACTLY with the same size
        // makes the layout take all of it. UNSPECIFIED and EXACTLY specs pass through unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
