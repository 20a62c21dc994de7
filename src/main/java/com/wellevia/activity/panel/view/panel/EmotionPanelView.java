/*
 * A PanelView with no behaviour of its own; both constructors pass straight through, so it works
 * from layout XML or from code.
 */
package com.wellevia.activity.panel.view.panel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The panel holding the emotion tabs and pages.
 */
public class EmotionPanelView extends PanelView {

    public EmotionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionPanelView(Context context) {
        super(context);
    }
}
