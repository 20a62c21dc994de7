/*
 * Gson fills both fields by name from the showAlbumPicker data.
 */
package com.wellevia.activity.models;

/**
 * Page message "showAlbumPicker".
 */
public class AlbumPickInfo extends BaseInfo {

    /** 1 image, 2 video, 3 mixed, 4 several types. */
    public int mediaType;
    public int maxCount;
}
