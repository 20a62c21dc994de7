/*
 * Merges engine JSON into an ActivityConfig field by field. Every opt call falls back to the
 * field's current value, so absent keys leave it unchanged and a later payload layers over earlier
 * ones. customizeConfig builds a per-view config by copying the global one through a Parcel,
 * re-attaching its listeners, then running the same merge. Bad JSON is logged and leaves the
 * config untouched.
 */
package com.wellevia.unity.activity.tool;

import android.os.Parcel;
import android.text.TextUtils;

import com.wellevia.activity.ActivityConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the engine's config JSON into an ActivityConfig. The same keys serve init and the per-view
 * payload of the open* calls, and only the keys present change the config:
 * <pre>
 * {"signatureInfo":{"appId":"signature"}, "headerInfo":{"name":"value"},
 *  "activityHost":"https://host", "channelId":"", "mediaId":"", "url":"",
 *  "x":0, "y":0, "width":-1, "height":-1,            (dp; -1 fills the screen)
 *  "bgColorHex":"#80000000", "bgColor":0, "bgImage":0, "barStyle":0,
 *  "cutOutAdapt":false, "canTouchOutside":false, "offlineEnable":false, "serviceEnable":false,
 *  "isSurvey":false, "isSupportZoom":false, "isSupportDomStorage":true, "debug":false,
 *  "offScreenLoad":false, "offScreenTimeout":5 (seconds), "landscape":false, "orientationEnabled":false,
 *  "webSecurityDomains":["example.com"]}
 * </pre>
 * The first key of signatureInfo is the app id; an empty signatureInfo is ignored.
 */
public class ActivityConfigTool {

    public static void parseConfigJson(ActivityConfig config, String json) {
        // A null config, or null or empty json, is a no-op; nothing is thrown.
        if (config == null || TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            // Returns before any field is assigned, so malformed JSON changes nothing. The log
            // line only appears once LogUtil debug is on.
            LogUtil.e("parseConfigJson bad json: " + e.getMessage());
            return;
        }
        // signatureInfo replaces the map only when non-empty, so {} keeps the earlier map. A
        // non-object value gives null from optJSONObject and is ignored.
        Map<String, String> signatureInfo = readMap(object.optJSONObject("signatureInfo"));
        if (signatureInfo != null && !signatureInfo.isEmpty()) {
            config.mSignatureInfo = signatureInfo;
        }
        // Unlike signatureInfo, headerInfo replaces the map even when empty, so {} clears the
        // earlier headers.
        Map<String, String> headerInfo = readMap(object.optJSONObject("headerInfo"));
        if (headerInfo != null) {
            config.mHeaderInfo = headerInfo;
        }
        // A JSON null here is not treated as missing: optString turns it into the text "null".
        config.mActivityHost = object.optString("activityHost", config.mActivityHost);
        config.mChannelId = object.optString("channelId", config.mChannelId);
        config.mMediaId = object.optString("mediaId", config.mMediaId);
        config.mUrl = object.optString("url", config.mUrl);
        // optInt falls back when the key is missing or not convertible, e.g. "x":"abc" keeps mX,
        // while "x":"12" sets 12 and "x":1.7 sets 1.
        config.mX = object.optInt("x", config.mX);
        config.mY = object.optInt("y", config.mY);
        // No range check is made; -1 and any other value pass through unchanged.
        config.mWidth = object.optInt("width", config.mWidth);
        config.mHeight = object.optInt("height", config.mHeight);
        config.mBgColorHex = object.optString("bgColorHex", config.mBgColorHex);
        config.mBgColor = object.optInt("bgColor", config.mBgColor);
        config.mBgImage = object.optInt("bgImage", config.mBgImage);
        config.barStyle = object.optInt("barStyle", config.barStyle);
        config.cutOutAdapt = object.optBoolean("cutOutAdapt", config.cutOutAdapt);
        config.canTouchOutside = object.optBoolean("canTouchOutside", config.canTouchOutside);
        config.offlineEnable = object.optBoolean("offlineEnable", config.offlineEnable);
        config.serviceEnable = object.optBoolean("serviceEnable", config.serviceEnable);
        config.isSurvey = object.optBoolean("isSurvey", config.isSurvey);
        config.mIsSupportZoom = object.optBoolean("isSupportZoom", config.mIsSupportZoom);
        config.mIsSupportDomStorage = object.optBoolean("isSupportDomStorage", config.mIsSupportDomStorage);
        config.mDebug = object.optBoolean("debug", config.mDebug);
        config.offScreenLoad = object.optBoolean("offScreenLoad", config.offScreenLoad);
        // optLong truncates a fractional value, e.g. 5.9 sets 5.
        config.offScreenTimeout = object.optLong("offScreenTimeout", config.offScreenTimeout);
        config.landscape = object.optBoolean("landscape", config.landscape);
        config.orientationEnabled = object.optBoolean("orientationEnabled", config.orientationEnabled);
        // When present, the array replaces the whole list, so [] leaves an empty list. Elements go
        // through optString, so 3 becomes "3".
        JSONArray domains = object.optJSONArray("webSecurityDomains");
        if (domains != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < domains.length(); i++) {
                list.add(domains.optString(i));
            }
            config.mWebSecurityDomains = list;
        }
    }

    /**
     * A new config: the global one (or a blank engine config when init has not run) with the
     * per-view payload applied. The global config's listeners are kept.
     */
    public static ActivityConfig customizeConfig(ActivityConfig global, String payload) {
        ActivityConfig config;
        if (global == null) {
            // With no global config, the payload is applied over the defaults of a fresh builder
            // config marked for engine use.
            config = new ActivityConfig.Builder().setUseByEngine(true).build();
        } else {
            // Writing and then reading the global config through a Parcel gives a separate
            // ActivityConfig. Assigning its fields below therefore leaves the global config's
            // fields as they were.
            Parcel parcel = Parcel.obtain();
            try {
                global.writeToParcel(parcel, 0);
                // Rewinds to the start; without it, createFromParcel would start reading after the
                // data just written.
                parcel.setDataPosition(0);
                config = ActivityConfig.CREATOR.createFromParcel(parcel);
            } finally {
                // Recycling in finally returns the parcel even when writing or reading throws.
                parcel.recycle();
            }
            // The listeners are reassigned after the round-trip, so the copy shares the global
            // config's listener objects. A listener field not listed here keeps whatever
            // createFromParcel gave it.
            config.mOnJsActionListener = global.mOnJsActionListener;
            config.mOnWebCloseListener = global.mOnWebCloseListener;
            config.mOnSurveyCloseListener = global.mOnSurveyCloseListener;
            config.mOnSurveyFinishListener = global.mOnSurveyFinishListener;
        }
        // The payload is merged last, so its keys win over the copied global values.
        parseConfigJson(config, payload);
        return config;
    }

    /**
     * Null in gives null out, which callers read as the key being absent. Values go through
     * optString, so {"a":1} maps "a" to "1". The LinkedHashMap keeps the order keys() returns,
     * which is what makes one key the first.
     */
    private static Map<String, String> readMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.optString(key));
        }
        return map;
    }
}
