package com.wellevia.activity.widget;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Full-screen preview of the page's images, opened by the page's openImageBrowser.
 */
public class ImagePreviewListView extends FrameLayout {

    public ImagePreviewListView(Context context) {
        super(context);
    }

    /**
     * Shows the images, starting at index.
     */
    public void setImgListUrl(List<String> urls, int index) {
        throw new UnsupportedOperationException("group F: image preview (openImageBrowser)");
    }
}
