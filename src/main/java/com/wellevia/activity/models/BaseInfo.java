/*
 * The base of every parsed page message. BaseInfoParser, in the same package, sets the
 * package-private fields after Gson builds the object.
 */
package com.wellevia.activity.models;

import org.json.JSONObject;

/**
 * One message from the page, as parsed by {@link BaseInfoParser}: its funcname and the whole
 * parsed JSON ({"funcname":..,"type":..,"data":{..}}). Subclasses add the fields of "data".
 */
public class BaseInfo {

    /** Transient so that Gson, which fills the subclass fields from "data", leaves these alone. */
    transient String funcname;

    /**
     * The full root object, which also keeps keys that no subclass field declares, such as "type".
     */
    transient JSONObject jsonObject;

    public String getFuncname() {
        return funcname;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{funcname=" + funcname + ", json=" + jsonObject + "}";
    }
}
