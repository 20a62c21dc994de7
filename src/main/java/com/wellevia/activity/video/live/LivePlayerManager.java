/*
 * Keeps at most one live player for the process in a singleton. createPlayer asks the dialog to
 * add the player and stores the dialog, the player and a fresh id. controlPlayer acts only on the
 * stored id, and destroyPlayers has the dialog release the player and clears the state.
 * attachDialog also stores the dialog, so destroyPlayers can release through it even when no
 * player was made here.
 */
package com.wellevia.activity.video.live;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.manager.ResultManager;
import com.wellevia.activity.models.ControlVideoPlayerInfo;
import com.wellevia.activity.models.CreateVideoPlayerInfo;
import com.wellevia.activity.player.widget.WMLivePlayer;
import com.wellevia.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's live player (WMLivePlayer), held by its dialog beneath the page, with an id the page
 * controls it by.
 */
public final class LivePlayerManager {

    private static final LivePlayerManager INSTANCE = new LivePlayerManager();

    private ActivityDialog dialog;
    private WMLivePlayer player;
    private String playerId;
    /**
     * Never reset, so each created player gets a new id, and an id from an earlier player no
     * longer matches.
     */
    private int lastId;

    private LivePlayerManager() {
    }

    public static LivePlayerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a player beneath the page (playing info.url at once with autoPlay) and answers
     * {"code":0,..,"result":{"playerId":id}}; -9 when the page has a live player already.
     */
    public void createPlayer(ActivityDialog dialog, CreateVideoPlayerInfo info, JsCallback callback) {
        WMLivePlayer created = new WMLivePlayer(dialog.getActivity());
        // When the dialog refuses the player, the reply is -9 and the stored dialog, player and id
        // stay as they were.
        if (!dialog.addLivePlayer(created, info, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))) {
            callback.onCallBack(ResultManager.getInstance().getResult(-9));
            return;
        }
        this.dialog = dialog;
        player = created;
        // Example: the first player is id 1; after destroyPlayers and a new create, the next
        // player is id 2.
        playerId = String.valueOf(++lastId);
        try {
            // The reply starts from the code-0 result JSON and adds result.playerId, so the code
            // and message come from ResultManager.
            callback.onCallBack(new JSONObject(ResultManager.getInstance().getResult(0))
                    .put("result", new JSONObject().put("playerId", playerId)).toString());
        } catch (JSONException e) {
            // put fails only for a non-finite number
        }
    }

    /**
     * Tells the page that no player could be made.
     */
    public void notifyCreateFailed(ActivityDialog dialog, JsCallback callback) {
        if (callback != null) {
            callback.onCallBack(ResultManager.getInstance().getResult(-7));
        }
    }

    /** Runs the page's action ("play" with an optional url, "pause", "resume", "stop") on the player of that id. */
    public void controlPlayer(ControlVideoPlayerInfo info) {
        // With no player, or with an id other than the current one, every action is a no-op;
        // unknown actions are ignored too.
        if (player == null || !TextUtils.equals(playerId, info.playerId)) {
            return;
        }
        if ("play".equals(info.action)) {
            // An empty url replays the player's current url.
            player.startPlay(TextUtils.isEmpty(info.url) ? player.getUrl() : info.url);
        } else if ("pause".equals(info.action)) {
            player.pause();
        } else if ("resume".equals(info.action)) {
            player.resume();
        } else if ("stop".equals(info.action)) {
            player.stopPlay();
        }
    }

    /** The page's setPlayerBackground: the page turns transparent, so the player beneath it shows. */
    public void attachDialog(ActivityDialog dialog) {
        this.dialog = dialog;
        dialog.getBrowser().getWebView().setBackgroundColor(Color.TRANSPARENT);
    }

    /** The page's closeVideoPlayer: its live player stops and goes. */
    public void destroyPlayers() {
        if (dialog != null) {
            dialog.releaseLivePlayer();
        }
        // These fields are cleared even without a dialog; lastId is kept.
        player = null;
        playerId = null;
    }

    /** The page's player, or null. */
    public WMLivePlayer getPlayer() {
        return player;
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }
}
