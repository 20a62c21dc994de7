package com.wellevia.activity.models;

/**
 * Page message "ajax" (its request is made by the page bridge, group C).
 */
public class AjaxInfo extends BaseInfo {

    /** Key of config.mSignatureInfo that signs the request. */
    private String signatureKey;

    public String getSignatureKey() {
        return signatureKey;
    }
}
