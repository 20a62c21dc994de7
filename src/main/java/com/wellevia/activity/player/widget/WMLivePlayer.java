/*
 * FrameLayout that owns one SDK live player, created together with the view, and passes play,
 * pause, resume, stop and state queries on to it one to one.
 */
package com.wellevia.activity.player.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.live2.V2TXLivePlayer;

/**
 * View of a live-stream player, over the outside video SDK's player.
 */
public class WMLivePlayer extends FrameLayout {

    private final V2TXLivePlayer player;

    public WMLivePlayer(Context context) {
        super(context);
        player = new V2TXLivePlayer(context);
    }

    /** Plays the stream at url; false when it is not a stream URL. */
    public boolean startPlay(String url) {
        // True only when the SDK's start call returns 0; any other code gives false.
        return player.startLivePlay(url) == 0;
    }

    public void pause() {
        player.pauseVideo();
    }

    public void resume() {
        player.resumeVideo();
    }

    public void stopPlay() {
        player.stopPlay();
    }

    /** V2TXLivePlayer.STATE_STOPPED, STATE_PLAYING or STATE_PAUSED. */
    public int getState() {
        return player.getState();
    }

    public String getUrl() {
        return player.getUrl();
    }
}
