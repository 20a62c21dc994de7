/*
 * Gson fills these by name from the actSDKShare data. A missing key leaves 0 or null.
 */
package com.wellevia.activity.models;

/**
 * Page message "actSDKShare".
 */
public class ActSdkShareInfo extends BaseInfo {

    /** 1 text, 2 link, 3 image. */
    public int shareType;
    public String platform;
    public String content;
    public String title;
    public String imageUrl;
}
