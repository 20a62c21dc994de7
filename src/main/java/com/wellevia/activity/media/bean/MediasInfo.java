/*
 * Carries one picked file from MediaPicker into UploadHelper. Path, type and size are fixed at
 * creation. cropPath is set only if cropping ran, and mediaResult is filled when this item's
 * upload callback fires, so getMediaResult returns null until then.
 */
package com.wellevia.activity.media.bean;

import com.wellevia.activity.media.upload.UploadException;

/**
 * One item chosen in the media picker: its file, MIME type and size, its cropped copy (an avatar's
 * centre square), and its upload result.
 */
public class MediasInfo {

    private final String path;

    private final String mimeType;

    private final long size;

    /**
     * Null unless the picker cropped this image. uploadAvatar prefers it over path whenever it is
     * non-empty.
     */
    private String cropPath;

    private MediaResult mediaResult;

    public MediasInfo(String path, String mimeType, long size) {
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public MediaResult getMediaResult() {
        return mediaResult;
    }

    public void setMediaResult(MediaResult mediaResult) {
        this.mediaResult = mediaResult;
    }

    /** The upload result of one item: its access URL (and a video's cover URL) and jsonInfo, or why it failed. */
    public static class MediaResult {

        /**
         * Set to true only from an upload's success callback, and then exception is null. On
         * failure, url, coverUrl and jsonInfo are null and exception holds the code and message.
         */
        private final boolean success;

        private final String url;

        /**
         * Filled only by video uploads, from the callback's image URL. Image uploads leave it
         * null.
         */
        private final String coverUrl;

        private final String jsonInfo;

        private final UploadException exception;

        public MediaResult(boolean success, String url, String coverUrl, String jsonInfo, UploadException exception) {
            this.success = success;
            this.url = url;
            this.coverUrl = coverUrl;
            this.jsonInfo = jsonInfo;
            this.exception = exception;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getUrl() {
            return url;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getJsonInfo() {
            return jsonInfo;
        }

        public UploadException getException() {
            return exception;
        }
    }
}
