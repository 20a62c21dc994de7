/*
 * Single-method callback; the clicked view is passed so that one listener can serve several views.
 */
package com.wellevia.activity.panel.view.panel.listener;

import android.view.View;

/**
 * Told of clicks on the edit box and on the views that open a panel, before the panel switches.
 */
public interface OnClickEventListener {

    void onClick(View view);
}
