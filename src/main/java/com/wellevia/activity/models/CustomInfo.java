/*
 * Holds the type and data of a custom page message. Both fields are transient, so they are left
 * out when the object is serialized. They are package-private, so only code in this package can
 * set them.
 */
package com.wellevia.activity.models;

import org.json.JSONObject;

/**
 * Page message "custom": its top-level "type" and its "data" object.
 */
public class CustomInfo extends BaseInfo {

    transient String mType;

    transient JSONObject data;

    public String getmType() {
        return mType;
    }

    public JSONObject getData() {
        return data;
    }
}
