/*
 * FrameLayout that owns one SDK on-demand player, created together with the view, and passes play,
 * pause, resume, stop and state queries on to it one to one.
 */
package com.wellevia.activity.player.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.rtmp.TXVodPlayer;

/**
 * View of a video-on-demand player, over the outside video SDK's player.
 */
public class WMVodPlayer extends FrameLayout {

    private final TXVodPlayer player;

    public WMVodPlayer(Context context) {
        super(context);
        player = new TXVodPlayer(context);
    }

    /** Plays url (a file or a URL); false when the player can't open it. */
    public boolean startPlay(String url) {
        // True only when the SDK's start call returns 0; any other code gives false.
        return player.startVodPlay(url) == 0;
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void stopPlay() {
        // The true flag is passed through to the SDK's stopPlay unchanged.
        player.stopPlay(true);
    }

    /** TXVodPlayer.STATE_STOPPED, STATE_PLAYING or STATE_PAUSED. */
    public int getState() {
        return player.getState();
    }

    public String getUrl() {
        return player.getUrl();
    }
}
