/*
 * A singleton with two separate slots. One is the page's player, whose creation reply waits in
 * createCallback until the dialog calls play. The other is a shown player added over the
 * activity's content view, whose listener hears onComplete from close. resume and pause reach only
 * the page's player.
 */
package com.wellevia.activity.video.vod;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.manager.ResultManager;
import com.wellevia.activity.models.CreateVodPlayerInfo;
import com.wellevia.activity.player.widget.WMVodPlayer;
import com.wellevia.jsbridge.JsCallback;

/**
 * Video-on-demand players (WMVodPlayer): the page's, held by its dialog, and the one the engine
 * shows full screen over the activity (playVideoWithPath).
 */
public final class VodPlayerManager {

    private static final VodPlayerManager INSTANCE = new VodPlayerManager();

    /** The page's player and who waits to hear whether it plays. */
    private WMVodPlayer player;
    /**
     * Set for one create at a time; play replies on it once and clears it, so later plays answer
     * nobody.
     */
    private JsCallback createCallback;

    /** The player the engine shows, and its listener. */
    private WMVodPlayer shown;
    private IVodShowListener showListener;

    private VodPlayerManager() {
    }

    public static VodPlayerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a player filling the page's dialog, which plays the first of info.urls; the page hears
     * code 0 once it plays, -7 when the url can't be opened, -2 without urls, -9 when the page
     * has a player already.
     */
    public void createPlayer(ActivityDialog dialog, CreateVodPlayerInfo info, JsCallback callback) {
        // Without a dialog or its activity, the reply is -7 and no state changes.
        if (dialog == null || dialog.getActivity() == null) {
            callback.onCallBack(ResultManager.getInstance().getResult(-7));
            return;
        }
        // Stored before addVodPlayer, so it is in place whenever the dialog calls play for this
        // player.
        createCallback = callback;
        if (!dialog.addVodPlayer(new WMVodPlayer(dialog.getActivity()), info, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))) {
            createCallback = null;
            // On refusal, the reply is -2 when info or its urls are missing or empty, and -9
            // otherwise.
            callback.onCallBack(ResultManager.getInstance().getResult(info == null || info.urls == null || info.urls.isEmpty() ? -2 : -9));
        }
    }

    /** The page's closeVodPlayer: the dialog's player stops and goes. */
    public void attachDialog(ActivityDialog dialog) {
        // The page's player field is cleared too, so resume and pause stop reaching that player.
        dialog.releaseVodPlayer();
        player = null;
    }

    /** Starts the page's player on the first url (the dialog calls it once the player is added). */
    public void play(WMVodPlayer player, CreateVodPlayerInfo info) {
        this.player = player;
        // info.urls must hold at least one entry here; a false result from startPlay turns into
        // code -7.
        boolean playing = player.startPlay(info.urls.get(0));
        if (createCallback != null) {
            createCallback.onCallBack(ResultManager.getInstance().getResult(playing ? 0 : -7));
            createCallback = null;
        }
    }

    /**
     * Shows a player over the activity that plays path; a path the player can't open is
     * onFail(-7). Closing it (close) is the show's onComplete.
     */
    public void show(Activity activity, String path, IVodShowListener listener) {
        // Closing first keeps only one shown player at a time; the previous show's listener hears
        // onComplete before the new one starts.
        close();
        WMVodPlayer video = new WMVodPlayer(activity);
        // On failure nothing is added and no listener is stored, so a later close does nothing for
        // this show.
        if (!video.startPlay(path)) {
            listener.onFail(-7, "video can't be played: " + path);
            return;
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(video,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown = video;
        showListener = listener;
    }

    /** Stops and removes the shown player, and tells its listener onComplete; nothing when none shows. */
    public void close() {
        // The fields are copied and cleared before stopping, so a listener that calls show or
        // close from onComplete sees nothing shown.
        WMVodPlayer video = shown;
        IVodShowListener listener = showListener;
        shown = null;
        showListener = null;
        if (video != null) {
            video.stopPlay();
            ((ViewGroup) video.getParent()).removeView(video);
            listener.onComplete();
        }
    }

    /** The player the engine shows, or null. */
    public WMVodPlayer getShown() {
        return shown;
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
