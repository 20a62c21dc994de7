/*
 * Parses a url query string into a map, decoding each key and value as UTF-8.
 */
package com.wellevia.activity.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Query-string helpers.
 */
public class ParamUtil {

    /** "a=1&b=x%20y" gives {a=1, b=x y}; a pair without "=" gets "". Empty input gives an empty map. */
    public static HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (TextUtils.isEmpty(pair)) {
                continue;
            }
            int index = pair.indexOf('=');
            // Only the first "=" splits a pair, so "a=1=2" gives a = "1=2".
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            // A repeated key keeps its last value, and URLDecoder also turns "+" into a space.
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as "%zz" keeps the raw text instead of failing the whole
            // parse.
            return text;
        }
    }
}
