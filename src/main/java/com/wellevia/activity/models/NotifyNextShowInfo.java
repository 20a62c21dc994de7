/*
 * Holds the activity id and the next show time in epoch millis. nextShowTime stays 0 unless
 * something sets it.
 */
package com.wellevia.activity.models;

/**
 * Page message "notifyNextShow": data {"actId":..,"nextShowTime":<epoch millis>}, when the page
 * wants to be shown next.
 */
public class NotifyNextShowInfo extends BaseInfo {

    private String actId;
    private long nextShowTime;

    public String getActId() {
        return actId;
    }

    public long getNextShowTime() {
        return nextShowTime;
    }
}
