/*
 * Stand-in for the video-on-demand player of an outside video SDK (com.tencent.rtmp, not in this
 * repository), which the page's canPlayVod looks up by name. It decodes and shows nothing: it keeps
 * the play state (url; playing, paused or stopped) and opens a source only when it can be had: an
 * existing local file (a path or file:// URL) or an http(s) URL.
 */
package com.tencent.rtmp;

import android.content.Context;

import java.io.File;

public class TXVodPlayer {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private String url;
    private int state = STATE_STOPPED;

    public TXVodPlayer(Context context) {
    }

    /** 0 when playing starts, -1 for a source that can't be opened. */
    public int startVodPlay(String url) {
        this.url = url;
        boolean found = url != null && (url.matches("(?i)https?://.+")
                || new File(url.startsWith("file://") ? url.substring(7) : url).isFile());
        state = found ? STATE_PLAYING : STATE_STOPPED;
        return found ? 0 : -1;
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
        }
    }

    public int stopPlay(boolean clearLastFrame) {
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
