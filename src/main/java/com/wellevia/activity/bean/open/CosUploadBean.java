/*
 * Describes one upload through public fields filled by the nested Builder. build returns the
 * builder's own instance, so one builder yields one shared object however often build is called.
 */
package com.wellevia.activity.bean.open;

/**
 * One upload to cloud storage: either filePath or data holds the content.
 */
public class CosUploadBean {
    public String uuid;
    public String businessType;
    public String customFileName;
    /** Path prefix of the object in the bucket. */
    public String uploadUrl;
    /**
     * Either filePath or data carries the content, but the builder doesn't check that exactly one
     * is set, so both or neither may reach the caller.
     */
    public String filePath;
    public String waterMark;
    public String watermarkRuleExtend;
    /**
     * setData stores the array by reference, so changing the array afterwards also changes what
     * the bean holds.
     */
    public byte[] data;

    public static class Builder {
        private final CosUploadBean bean = new CosUploadBean();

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

        public Builder setFilePath(String filePath) {
            bean.filePath = filePath;
            return this;
        }

        public Builder setWaterMark(String waterMark) {
            bean.waterMark = waterMark;
            return this;
        }

        public Builder setWatermarkRuleExtend(String watermarkRuleExtend) {
            bean.watermarkRuleExtend = watermarkRuleExtend;
            return this;
        }

        public Builder setData(byte[] data) {
            bean.data = data;
            return this;
        }

        public CosUploadBean build() {
            return bean;
        }
    }
}
