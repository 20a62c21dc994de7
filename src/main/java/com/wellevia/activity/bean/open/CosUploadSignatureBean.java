/*
 * Carries the content and checks of one signed upload to the
 * UploadAndDownloadManager.uploadSignature methods, filled field by field through Builder.
 * contentMD5 and contentLength are sent as given, and getContentWithData or getContentWithFilePath
 * compute them for the exact bytes to be sent.
 */
package com.wellevia.activity.bean.open;

/**
 * One upload to cloud storage under a signature the caller already holds: either filePath or data
 * holds the content, described by contentMD5 and contentLength.
 */
public class CosUploadSignatureBean {
    public String uuid;
    public String businessType;
    public String customFileName;
    /** Path prefix of the object in the bucket. */
    public String uploadUrl;
    public String contentMD5;
    public int contentLength;
    public String filePath;
    /**
     * When set, data takes precedence over filePath for image and file uploads, and a video upload
     * first writes it to a cache file.
     */
    public byte[] data;

    public static class Builder {
        /**
         * build() hands out this very instance, so setters called after build() still change the
         * bean already returned.
         */
        private final CosUploadSignatureBean bean = new CosUploadSignatureBean();

        public Builder setUuid(String uuid) {
            bean.uuid = uuid;
            return this;
        }

        public Builder setBusinessType(String businessType) {
            bean.businessType = businessType;
            return this;
        }

        public Builder setCustomFileName(String customFileName) {
            bean.customFileName = customFileName;
            return this;
        }

        public Builder setUploadUrl(String uploadUrl) {
            bean.uploadUrl = uploadUrl;
            return this;
        }

        public Builder setContentMD5(String contentMD5) {
            bean.contentMD5 = contentMD5;
            return this;
        }

        public Builder setContentLength(int contentLength) {
            bean.contentLength = contentLength;
            return this;
        }

        public Builder setFilePath(String filePath) {
            bean.filePath = filePath;
            return this;
        }

        public Builder setData(byte[] data) {
            bean.data = data;
            return this;
        }

        public CosUploadSignatureBean build() {
            return bean;
        }
    }
}
