/*
 * Stand-in for com.amazonaws.services.s3.model.ObjectMetadata as renamed in the project's fork of the
 * AWS Android S3 SDK (can't be had): extra headers sent with an object's PUT.
 */
package com.wellevia.sss;

import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectMetadata {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
