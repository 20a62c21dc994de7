/*
 * Puts the client's identity into a JSONObject: the channel and app ids as given, plus OS, device
 * and app details from the utility classes and Build. The instance keeps no state, and each call
 * returns a new object.
 */
package com.wellevia.activity.models;

import android.content.Context;
import android.os.Build;

import com.wellevia.activity.utils.DeviceUtils;
import com.wellevia.activity.utils.OsTypeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the X-Client-Data header of an image upload (uploadImg with needClientData "1"): who the
 * client is, as getDeviceInfo tells the page.
 */
public final class ClientDataBuilder {

    private static final ClientDataBuilder INSTANCE = new ClientDataBuilder();

    private ClientDataBuilder() {
    }

    public static ClientDataBuilder getInstance() {
        return INSTANCE;
    }

    /** {"channelId","appId","os","osVersion","brand","model","appVersion","packageName"}; unset values are "". */
    public JSONObject build(Context context, String channelId, String appId) {
        JSONObject data = new JSONObject();
        try {
            // Null ids become empty strings, because putting null into a JSONObject would remove
            // the key.
            data.put("channelId", channelId == null ? "" : channelId);
            data.put("appId", appId == null ? "" : appId);
            data.put("os", OsTypeUtils.getOsType());
            data.put("osVersion", DeviceUtils.getOsVersion());
            data.put("brand", Build.BRAND);
            data.put("model", Build.MODEL);
            // String.valueOf turns these values into text, so a null object would appear as "null"
            // instead of dropping the key.
            data.put("appVersion", String.valueOf(DeviceUtils.getAppVersion(context)));
            data.put("packageName", String.valueOf(DeviceUtils.getPackageName(context)));
        } catch (JSONException e) {
            // put fails only for a non-finite number
        }
        return data;
    }
}
