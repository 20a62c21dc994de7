/*
 * Single-method callback carrying the keyboard's visibility and its height together.
 */
package com.wellevia.activity.panel.view.panel.listener;

/**
 * Told when the soft keyboard shows or hides, with its height in px (0 when hidden).
 */
public interface OnKeyboardStateListener {

    void onKeyboardChange(boolean showing, int height);
}
