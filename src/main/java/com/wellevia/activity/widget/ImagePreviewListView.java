/*
 * Holds one ImageView on a black background, a list of urls, and the index shown. show loads the
 * url through ImageCacheManager, decodes the bytes, and posts the bitmap to the view only if the
 * index is unchanged. Taps step the index forward and hide the view past the end.
 */
package com.wellevia.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.wellevia.activity.cache.ImageCacheManager;
import com.wellevia.activity.callback.ImageLoadCallback;
import com.wellevia.activity.utils.Logger;

import java.util.List;

/**
 * Full-screen preview of the page's images, opened by the page's openImageBrowser: one image at a
 * time, loaded through the image cache; a tap shows the next, and after the last the preview hides.
 */
public class ImagePreviewListView extends FrameLayout {

    private final ImageView imageView;
    private List<String> urls;
    private int index;

    public ImagePreviewListView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires setImgListUrl to have run first, since urls is null until then.
                if (index + 1 < urls.size()) {
                    show(index + 1);
                } else {
                    setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Shows the images, starting at index.
     */
    public void setImgListUrl(List<String> urls, int index) {
        this.urls = urls;
        // Clamps the start: index 5 with three urls shows index 2, and -1 shows index 0.
        show(Math.max(0, Math.min(index, urls.size() - 1)));
    }

    /** The image shown, as its index in the list. */
    public int getIndex() {
        return index;
    }

    private void show(final int shown) {
        index = shown;
        // Clearing first keeps the previous image from showing while the next one loads.
        imageView.setImageBitmap(null);
        ImageCacheManager.getInstance().loadImage(urls.get(shown), new ImageLoadCallback() {
            @Override
            public void onSucceed(String key, String localPath, byte[] bytes) {
                // Decoding runs wherever the callback runs; only setting the bitmap is posted to
                // the view's thread.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A late load for an image the user has already tapped past is dropped.
                        if (index == shown) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }

            @Override
            public void onFail(String result) {
                // On failure the view stays blank, and a tap still moves on.
                Logger.e("ImagePreviewListView load fail " + result);
            }
        });
    }
}
