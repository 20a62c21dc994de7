/*
 * Fields of the page request createVideoPlayer: the stream url and the autoPlay flag.
 */
package com.wellevia.activity.models;

/**
 * Page message "createVideoPlayer" (live player).
 */
public class CreateVideoPlayerInfo extends BaseInfo {

    public String url;
    public boolean autoPlay;
}
