/*
 * Stand-in for the live-stream player of an outside video SDK (com.tencent.live2, not in this
 * repository), which the page's canPlayVideo looks up by name. It decodes and shows nothing: it
 * keeps the play state (url; playing, paused or stopped) and opens only a stream URL (rtmp, http(s),
 * webrtc).
 */
package com.tencent.live2;

import android.content.Context;

public class V2TXLivePlayer {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private String url;
    private int state = STATE_STOPPED;

    public V2TXLivePlayer(Context context) {
    }

    /** 0 when playing starts, -1 for a URL that is not a stream. */
    public int startLivePlay(String url) {
        this.url = url;
        boolean stream = url != null && url.matches("(?i)(rtmp|https?|webrtc)://.+");
        state = stream ? STATE_PLAYING : STATE_STOPPED;
        return stream ? 0 : -1;
    }

    public int pauseVideo() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
        }
        return 0;
    }

    public int resumeVideo() {
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
        }
        return 0;
    }

    public int stopPlay() {
        state = STATE_STOPPED;
        return 0;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }
}
