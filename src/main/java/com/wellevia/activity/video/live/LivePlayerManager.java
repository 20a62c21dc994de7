package com.wellevia.activity.video.live;

import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.manager.ResultManager;
import com.wellevia.activity.models.ControlVideoPlayerInfo;
import com.wellevia.activity.models.CreateVideoPlayerInfo;
import com.wellevia.jsbridge.JsCallback;

/**
 * Live players of the page (WMLivePlayer). The outside video SDK they need is not in this build,
 * so no player is ever made; the lifecycle calls then have nothing to do.
 */
public final class LivePlayerManager {

    private static final LivePlayerManager INSTANCE = new LivePlayerManager();

    private LivePlayerManager() {
    }

    public static LivePlayerManager getInstance() {
        return INSTANCE;
    }

    public void createPlayer(ActivityDialog dialog, CreateVideoPlayerInfo info, JsCallback callback) {
        throw new UnsupportedOperationException("group F: createVideoPlayer (video SDK)");
    }

    /**
     * Tells the page that no player could be made.
     */
    public void notifyCreateFailed(ActivityDialog dialog, JsCallback callback) {
        if (callback != null) {
            callback.onCallBack(ResultManager.getInstance().getResult(-7));
        }
    }

    public void controlPlayer(ControlVideoPlayerInfo info) {
        throw new UnsupportedOperationException("group F: controlVideoPlayer (video SDK)");
    }

    public void attachDialog(ActivityDialog dialog) {
        throw new UnsupportedOperationException("group F: setPlayerBackground (video SDK)");
    }

    /** No player exists, so there is none to destroy. */
    public void destroyPlayers() {
    }

    /** No player exists, so there is none to resume. */
    public void resume() {
    }

    /** No player exists, so there is none to pause. */
    public void pause() {
    }
}
