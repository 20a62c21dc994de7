/*
 * Names the native file the page wants edited, and gives its kind as a number.
 */
package com.wellevia.activity.models;

/**
 * Page message "editNativeFile".
 */
public class EditFileInfo extends BaseInfo {

    public String filePath;
    /** 1 image, 2 video, 3 other file. */
    public int fileType;
}
