package com.wellevia.activity.models;

import java.util.List;

/**
 * Page message "uploadNativeFile2Cloud".
 */
public class UploadFileInfo extends BaseInfo {

    /** Each entry as the page sent it. */
    public List<Object> files;
    /** 1 may start while another upload runs. */
    public int uploadMode;
}
