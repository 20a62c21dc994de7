/*
 * Computes one request signature. The parameters are copied into a TreeMap so their keys come out
 * in order, then joined, suffixed with the key, and hashed with MD5 into 32 hex digits.
 */
package com.wellevia.activity.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signature of the activity-server requests and of a page's uploads: the lowercase hex MD5 of
 * "k1=v1&k2=v2...&key=&lt;key&gt;", the params sorted by key, those with an empty value and "sign"
 * itself left out.
 */
public class SignUtil {

    public static String sign(HashMap<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Example: {b=2, a=1, c=, sign=x} with key k gives the string a=1&b=2&key=k before
            // hashing.
            for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
                if ("sign".equals(param.getKey()) || TextUtils.isEmpty(param.getValue())) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(param.getKey()).append('=').append(param.getValue());
            }
        }
        // With null params, or with every value empty, the string starts at the key part, as
        // &key=k.
        sb.append("&key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes each byte unsigned, so it prints as two lowercase digits from 00
                // to ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
