/*
 * Describes one image for a social forum share. Its fields can be set only through Builder and
 * only read outside it. build() returns the builder's single instance, so setting both bytes and
 * path leaves both set, and the reader picks between them.
 */
package com.wellevia.activity.bean.open;

/**
 * An image to share to the social forum, given as bytes or as a file path.
 */
public class SocialForumShareImgInfo {
    private byte[] fileBytes;
    private String filePath;

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public String getFilePath() {
        return filePath;
    }

    public static class Builder {
        private final SocialForumShareImgInfo info = new SocialForumShareImgInfo();

        public Builder setFileBytes(byte[] fileBytes) {
            info.fileBytes = fileBytes;
            return this;
        }

        public Builder setFilePath(String filePath) {
            info.filePath = filePath;
            return this;
        }

        public SocialForumShareImgInfo build() {
            return info;
        }
    }
}
