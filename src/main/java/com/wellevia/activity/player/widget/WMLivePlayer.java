package com.wellevia.activity.player.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * View of a live-stream player. It wraps an outside video SDK that this build does not have.
 */
public class WMLivePlayer extends FrameLayout {

    public WMLivePlayer(Context context) {
        super(context);
    }

    public void startPlay(String url) {
        throw new UnsupportedOperationException("group F: live player (video SDK)");
    }

    /**
     * Stops playback. Nothing plays here, so there is nothing to stop.
     */
    public void stopPlay() {
    }
}
