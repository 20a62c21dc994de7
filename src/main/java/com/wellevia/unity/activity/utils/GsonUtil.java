/*
 * One Gson instance, usable from several threads, serves every call. fromJson turns any parse or
 * type error into null, the same value Gson gives for null or empty input.
 */
package com.wellevia.unity.activity.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON for the engine layer, on Gson.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String getJsonString(Object object) {
        return GSON.toJson(object);
    }

    /** Returns null when json is not valid for type. */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
