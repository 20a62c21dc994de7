/*
 * A FrameLayout that the PanelManager finds in the switch layout, opens from the view named by its
 * tag and sizes to the keyboard height. It forwards its size changes to the manager that collected
 * it.
 */
package com.wellevia.activity.panel.view.panel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.wellevia.activity.utils.ResourceUtils;

/**
 * A panel shown in place of the keyboard under the content. Its android:tag names the id of the
 * view that opens it (e.g. "wp_act_panel_emotion_btn").
 */
public class PanelView extends FrameLayout {

    /**
     * Set by PanelManager when it collects this view; it stays null for a panel that was never
     * collected.
     */
    private PanelManager panelManager;

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelView(Context context) {
        super(context);
    }

    /**
     * Id of the view that opens this panel; 0 when the tag names none.
     */
    int getTriggerViewId() {
        Object tag = getTag();
        // A null or empty tag gives 0; otherwise the tag text is resolved as the name of an id
        // resource.
        return tag == null || TextUtils.isEmpty(tag.toString()) ? 0 : ResourceUtils.getIdResId(getContext(), tag.toString());
    }

    void setPanelManager(PanelManager panelManager) {
        this.panelManager = panelManager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before any manager collects this view, size changes go nowhere; the manager reports only
        // those of its current panel.
        if (panelManager != null) {
            panelManager.onPanelSizeChanged(this, oldw, oldh, w, h);
        }
    }
}
