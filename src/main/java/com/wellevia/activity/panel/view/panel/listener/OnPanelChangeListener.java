/*
 * Callback interface with one method for each bottom state, plus a report when the shown panel
 * changes size.
 */
package com.wellevia.activity.panel.view.panel.listener;

import com.wellevia.activity.panel.view.panel.PanelView;

/**
 * Told which of keyboard, a panel or nothing is shown under the content.
 */
public interface OnPanelChangeListener {

    void onKeyboard();

    void onNone();

    /**
     * Receives the panel view that is now shown.
     */
    void onPanel(PanelView view);

    /**
     * A shown panel changed size; sizes in px.
     */
    void onPanelSizeChange(PanelView panelView, boolean portrait, int oldWidth, int oldHeight, int width, int height);
}
