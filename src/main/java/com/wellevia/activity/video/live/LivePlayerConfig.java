/*
 * Has no fields, and its constructor does nothing, so making one sets nothing up.
 */
package com.wellevia.activity.video.live;

/**
 * Global set-up of the outside live-player SDK, made once per page bridge. The SDK's stand-in needs
 * no set-up.
 */
public class LivePlayerConfig {

    public LivePlayerConfig() {
    }
}
