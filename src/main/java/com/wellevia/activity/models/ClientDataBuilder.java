package com.wellevia.activity.models;

import android.content.Context;

import org.json.JSONObject;

/**
 * Builds the X-Client-Data header of an image upload (uploadImg with needClientData "1").
 */
public final class ClientDataBuilder {

    private static final ClientDataBuilder INSTANCE = new ClientDataBuilder();

    private ClientDataBuilder() {
    }

    public static ClientDataBuilder getInstance() {
        return INSTANCE;
    }

    /** The header's content is not fixed by any caller yet. */
    public JSONObject build(Context context, String channelId, String appId) {
        throw new UnsupportedOperationException("group F: X-Client-Data header of uploadImg");
    }
}
