package com.wellevia.activity.media.bean;

import com.wellevia.activity.media.upload.UploadException;

/**
 * One item chosen in the media picker, with its cropped copy and its upload result.
 */
public class MediasInfo {

    private String cropPath;

    private MediaResult mediaResult;

    public String getCropPath() {
        return cropPath;
    }

    public MediaResult getMediaResult() {
        return mediaResult;
    }

    /** The upload result of one item. */
    public static class MediaResult {

        private boolean success;

        private UploadException exception;

        public boolean isSuccess() {
            return success;
        }

        public UploadException getException() {
            return exception;
        }
    }
}
