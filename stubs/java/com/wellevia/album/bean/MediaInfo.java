/*
 * Stand-in for the album picker/cropper library (package com.wellevia.album, a separate module
 * not in this repository): cropped media bean MediaInfo. Only the members the activity SDK calls; showing the
 * album or cropper is not available here.
 */
package com.wellevia.album.bean;

public class MediaInfo {
    public int width;
    public int height;

    private String showPath;

    public String getShowPath() {
        return showPath;
    }
}
