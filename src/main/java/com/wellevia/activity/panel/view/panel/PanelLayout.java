/*
 * Plain holder of four mutable dp values set by the constructor; nothing here turns -1 into its
 * default, so readers of the fields must do that.
 */
package com.wellevia.activity.panel.view.panel;

/**
 * Position and size in dp of the host view inside the panel's content; -1 means default
 * (0 for left and top, the whole parent for width and height).
 */
public class PanelLayout {
    public int left;
    public int top;
    public int width;
    public int height;

    public PanelLayout(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
