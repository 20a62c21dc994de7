/*
 * Carries the image urls to show and the index to open at. imgList is transient, so serialization
 * skips it.
 */
package com.wellevia.activity.models;

import java.util.List;

/**
 * Page message "openImageBrowser". imgList is the same list as imageUrls (set by the parser).
 */
public class OpenImageBrowserInfo extends BaseInfo {

    public List<String> imageUrls;
    public transient List<String> imgList;
    public int index;
}
