/*
 * Single-method callback that is given the view together with its new focus state.
 */
package com.wellevia.activity.panel.view.panel.listener;

import android.view.View;

/**
 * Told when the panel's edit box gains or loses focus.
 */
public interface OnFocusChangeListener {

    void onFocusChange(View view, boolean hasFocus);
}
