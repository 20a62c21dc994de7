/*
 * Holds a page command for one video player, picked by playerId: an action and, for play, an
 * optional url.
 */
package com.wellevia.activity.models;

/**
 * Page message "controlVideoPlayer".
 */
public class ControlVideoPlayerInfo extends BaseInfo {

    /** Taken as text whatever JSON value the page sends. */
    public String playerId;
    /** play (with an optional url), pause, resume or stop. */
    public String action;
    public String url;
}
