/*
 * Draws page dots in onDraw from two counters; setCount and setCurrent update them and each asks
 * for a redraw.
 */
package com.wellevia.activity.panel.view.panel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wellevia.activity.utils.DimenUtils;

/**
 * A row of page dots, centred; the current page's dot is white, the others grey.
 */
public class Indicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Indicator(Context context) {
        super(context);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single page, or none, draws no dots at all.
        if (count <= 1) return;
        float radius = DimenUtils.dp2px(getContext(), 3);
        float gap = DimenUtils.dp2px(getContext(), 10);
        // Centres the row of dot centres: a width of 300 px, a gap of 30 px and 5 dots put the
        // first centre at (300 - 120) / 2 = 90.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A current index outside 0 to count - 1 leaves every dot grey.
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + gap * i, y, radius, paint);
        }
    }
}
