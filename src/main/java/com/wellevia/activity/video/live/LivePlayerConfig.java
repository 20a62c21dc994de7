package com.wellevia.activity.video.live;

/**
 * Global set-up of the outside live-player SDK, made once per page bridge. This build has no such
 * SDK, so there is nothing to set up.
 */
public class LivePlayerConfig {

    public LivePlayerConfig() {
    }
}
