/*
 * Adds one public field to the upload holder. toString lists the parent's fields itself rather
 * than calling super, so a field added to UploadResult must be added here too.
 */
package com.wellevia.cos.api.result;

/**
 * Result of a video upload: as {@link UploadResult}, plus the URL of the video's cover image.
 */
public class UploadVideoResult extends UploadResult {

    public String videoCover;

    @Override
    public String toString() {
        return "UploadVideoResult{accessUrl='" + accessUrl + "', jsonInfo='" + jsonInfo
                + "', isUploadUrl=" + isUploadUrl + ", videoCover='" + videoCover + "'}";
    }
}
