/*
 * Stand-in for the album picker/cropper library (package com.wellevia.album, a separate module
 * not in this repository): media bean MediaInfo, an item chosen, cropped or edited.
 */
package com.wellevia.album.bean;

public class MediaInfo {
    public int width;
    public int height;
    public String mimeType;

    private final String showPath;

    public MediaInfo(String showPath, String mimeType, int width, int height) {
        this.showPath = showPath;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    public String getShowPath() {
        return showPath;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public String toString() {
        return showPath + " " + mimeType + " " + width + "x" + height;
    }
}
