/*
 * Holds one page request on its key-value store. The fields are private and have only getters, so
 * only reflection, such as a JSON binder, can fill them.
 */
package com.wellevia.activity.models;

/**
 * Page message "database": data {"action":"get"|"set"|"remove","key":..,"value":..}, one entry of
 * the page's key-value store.
 */
public class DatabaseInfo extends BaseInfo {

    private String action;
    private String key;
    private String value;

    public String getAction() {
        return action;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
