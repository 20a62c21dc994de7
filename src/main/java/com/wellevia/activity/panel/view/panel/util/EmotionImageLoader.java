/*
 * Decodes a local image file into the view's bitmap synchronously, skipping empty paths and
 * anything that is not a regular file.
 */
package com.wellevia.activity.panel.view.panel.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a local image file in an ImageView; a missing file leaves the view as it is.
 */
public class EmotionImageLoader {

    public static void loadImage(ImageView imageView, String file) {
        if (TextUtils.isEmpty(file) || !new File(file).isFile()) return;
        // Decoding runs on the calling thread at the file's full size.
        imageView.setImageBitmap(BitmapFactory.decodeFile(file));
    }
}
