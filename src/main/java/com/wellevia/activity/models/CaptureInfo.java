/*
 * Gson fills these by name from the screenShots data; absent values stay 0 or null.
 */
package com.wellevia.activity.models;

/**
 * Page message "screenShots": the area to cut, in dp, used when cut is "1".
 */
public class CaptureInfo extends BaseInfo {

    public int x;
    public int y;
    public int width;
    public int height;
    public String cut;
}
