package com.wellevia.activity.video.vod;

import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.models.CreateVodPlayerInfo;
import com.wellevia.activity.player.widget.WMVodPlayer;
import com.wellevia.jsbridge.JsCallback;

/**
 * Video-on-demand players of the page (WMVodPlayer). The outside video SDK they need is not in
 * this build, so no player is ever made; the lifecycle calls then have nothing to do.
 */
public final class VodPlayerManager {

    private static final VodPlayerManager INSTANCE = new VodPlayerManager();

    private VodPlayerManager() {
    }

    public static VodPlayerManager getInstance() {
        return INSTANCE;
    }

    public void createPlayer(ActivityDialog dialog, CreateVodPlayerInfo info, JsCallback callback) {
        throw new UnsupportedOperationException("group F: createVodPlayer (video SDK)");
    }

    public void attachDialog(ActivityDialog dialog) {
        throw new UnsupportedOperationException("group F: closeVodPlayer (video SDK)");
    }

    public void play(WMVodPlayer player, CreateVodPlayerInfo info) {
        throw new UnsupportedOperationException("group F: vod playback (video SDK)");
    }

    /** No player exists, so there is none to resume. */
    public void resume() {
    }

    /** No player exists, so there is none to pause. */
    public void pause() {
    }
}
