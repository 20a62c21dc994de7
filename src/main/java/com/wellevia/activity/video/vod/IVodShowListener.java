/*
 * Callback of VodPlayerManager.show: onFail when playback can't start, onComplete once the player
 * is closed.
 */
package com.wellevia.activity.video.vod;

/**
 * Outcome of playing a video.
 */
public interface IVodShowListener {

    void onComplete();

    void onFail(int code, String msg);
}
