/*
 * Request fields filled by Gson, by name, from the ajax message's data. There are no setters, so
 * parsing is the only way they are set.
 */
package com.wellevia.activity.models;

import java.util.Map;

/**
 * Page message "ajax": data {"url":..,"method":"GET"|"POST","params":{"name":"value"},
 * "signatureKey":..}; the bridge makes the request and answers with the reply.
 */
public class AjaxInfo extends BaseInfo {

    private String url;
    /** "POST" posts the params as a form; anything else is a GET. */
    private String method;
    /**
     * The name-value pairs sent with the request; null when the data has no params key.
     */
    private Map<String, String> params;
    /** Key of config.mSignatureInfo that signs the request (the app id). */
    private String signatureKey;

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSignatureKey() {
        return signatureKey;
    }
}
