/*
 * Builds a horizontal strip of fixed-size pages from a pack's parsed emotions, each page a grid of
 * image cells. Every filled cell is wired to insert its emotion into the given edit box.
 * buildEmotionViews must run before any swipe can snap, because it records the page width and the
 * indicator that onTouchEvent uses. Snapping to a page is done by hand when the touch is released.
 */
package com.wellevia.activity.panel.view.panel.emotion;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellevia.activity.panel.view.panel.util.EmotionImageLoader;
import com.wellevia.activity.panel.view.panel.view.Indicator;
import com.wellevia.activity.utils.DimenUtils;

import java.io.File;
import java.util.List;

/**
 * Pages of emotion grids, swiped sideways one page at a time. Tapping an emotion puts its text
 * code, shown as an EmotionSpan, at the edit box's cursor.
 */
public class EmotionPagerView extends HorizontalScrollView {

    /**
     * Target side of one grid cell in dp; each cell's actual width stretches by weight to fill its
     * row.
     */
    private static final int CELL_DP = 48;

    private Indicator indicator;
    /**
     * Zero until buildEmotionViews runs, and onTouchEvent skips snapping while it is zero.
     */
    private int pageWidth;

    public EmotionPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public EmotionPagerView(Context context) {
        this(context, null);
    }

    /**
     * Replaces the pages with the emotions of the pack at emotionPath, laid out in 48dp cells on
     * pages of width x height px, and sets the indicator's page count.
     */
    public void buildEmotionViews(final String emotionPath, Indicator indicator, final EditText editText,
                                  List<EmotionInfo> emotions, int width, int height) {
        removeAllViews();
        scrollTo(0, 0);
        this.indicator = indicator;
        this.pageWidth = width;
        // All pages sit side by side in this one horizontal strip, which is the scroll view's
        // single child.
        LinearLayout strip = new LinearLayout(getContext());
        addView(strip);
        int cell = DimenUtils.dp2px(getContext(), CELL_DP);
        // At least one column and one row, even when the page is smaller than a cell. At 3 px per
        // dp a cell is 144 px, so a 1080 x 600 page gives 7 columns and 4 rows, 28 per page.
        int columns = Math.max(1, width / cell);
        int rows = Math.max(1, height / cell);
        int perPage = columns * rows;
        // Rounds up: 30 emotions at 28 per page make 2 pages, and an empty list makes 0 pages and
        // an empty strip.
        int pages = (emotions.size() + perPage - 1) / perPage;
        for (int p = 0; p < pages; p++) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            strip.addView(page, new LinearLayout.LayoutParams(width, height));
            for (int r = 0; r < rows; r++) {
                LinearLayout row = new LinearLayout(getContext());
                row.setWeightSum(columns);
                page.addView(row, new LinearLayout.LayoutParams(width, height / rows));
                for (int c = 0; c < columns; c++) {
                    // Position of this cell in the emotion list, counting row by row across the
                    // page and then page by page.
                    int index = p * perPage + r * columns + c;
                    ImageView cellView = new ImageView(getContext());
                    cellView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    int padding = DimenUtils.dp2px(getContext(), 8);
                    cellView.setPadding(padding, padding, padding, padding);
                    row.addView(cellView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    // Cells past the last emotion stay as empty placeholders, so the last page
                    // keeps the same grid shape.
                    if (index < emotions.size()) {
                        final EmotionInfo emotion = emotions.get(index);
                        final String image = emotionPath + File.separator + emotion.fileName;
                        EmotionImageLoader.loadImage(cellView, image);
                        cellView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                insert(editText, emotion.text, image);
                            }
                        });
                    }
                }
            }
        }
        if (indicator != null) {
            indicator.setCount(pages);
            indicator.setCurrent(0);
        }
    }

    private void insert(EditText editText, String text, String image) {
        if (editText == null) return;
        SpannableString code = new SpannableString(text);
        // The image is sized to 1.2 times the edit box's line height so that it matches the text
        // around it.
        code.setSpan(new EmotionSpan(getContext(), image, (int) (editText.getLineHeight() * 1.2f)),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable editable = editText.getText();
        // A negative selection, meaning there is no cursor, is clamped to 0, so the code is
        // inserted at the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // Replaces any selected text; min and max put a selection made backwards into order.
        editable.replace(Math.min(start, end), Math.max(start, end), code);
    }

    /**
     * When a swipe ends, the view settles on the nearest page and the indicator follows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (pageWidth > 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // Rounds to the nearest page: with 1080 px pages, a scrollX of 600 gives (600 + 540) /
            // 1080 = 1, so the view settles on page 1.
            int page = (getScrollX() + pageWidth / 2) / pageWidth;
            smoothScrollTo(page * pageWidth, 0);
            if (indicator != null) indicator.setCurrent(page);
        }
        return handled;
    }
}
