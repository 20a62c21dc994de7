/*
 * Static JSON conversion on one shared Gson, which can be reused across threads; parsing failures
 * are logged and become null.
 */
package com.wellevia.activity.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON of the SDK layer, on Gson. Bad input gives null rather than an exception.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Catching Exception covers syntax errors and type mismatches alike, so callers must
            // check for null.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Logger.e("JsonUtils fromJson error: " + e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Logger.e("JsonUtils fromJson error: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        // Unlike fromJson, this is not wrapped in a catch; a null object gives the text "null".
        return GSON.toJson(object);
    }
}
