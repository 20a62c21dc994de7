/*
 * An ImageSpan whose drawable is decoded from an image file and bounded to a square of the given
 * size, aligned to the bottom of the line.
 */
package com.wellevia.activity.panel.view.panel.emotion;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;

/**
 * Shows an emotion image over its text code in an edit box or text; the text itself stays the
 * code, so the text sent is plain.
 */
public class EmotionSpan extends ImageSpan {

    /**
     * @param imagePath the emotion's image file
     * @param size      side of the square image in px
     */
    public EmotionSpan(Context context, String imagePath, int size) {
        super(drawable(context, imagePath, size), ImageSpan.ALIGN_BOTTOM);
    }

    private static BitmapDrawable drawable(Context context, String imagePath, int size) {
        // The file is decoded in full on the calling thread every time a span is built; the bounds
        // only scale how it is drawn.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(imagePath));
        // Square bounds: a size of 30 draws the image at 30 by 30 px, whatever its own
        // proportions.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
