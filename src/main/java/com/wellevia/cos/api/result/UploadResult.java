/*
 * A plain mutable holder of an upload's outcome; fields are public, unset ones stay null or 0, and
 * toString prints them as they are.
 */
package com.wellevia.cos.api.result;

/**
 * Result of an upload: the object's access URL, extra JSON info, and whether the access URL
 * still has to be reported to the server (isUploadUrl == 1).
 */
public class UploadResult {

    public String accessUrl;

    public String jsonInfo;

    public int isUploadUrl;

    @Override
    public String toString() {
        return "UploadResult{accessUrl='" + accessUrl + "', jsonInfo='" + jsonInfo
                + "', isUploadUrl=" + isUploadUrl + "}";
    }
}
