package com.wellevia.activity.player.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * View of a video-on-demand player. It wraps an outside video SDK that this build does not have,
 * so it never plays.
 */
public class WMVodPlayer extends FrameLayout {

    public WMVodPlayer(Context context) {
        super(context);
    }

    /**
     * Stops playback. Nothing plays here, so there is nothing to stop.
     */
    public void stopPlay() {
    }
}
