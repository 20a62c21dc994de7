/*
 * Describes one download through public fields set by the nested Builder. Its build hands back the
 * builder's only instance rather than a copy, so later setter calls change that same object.
 */
package com.wellevia.activity.bean.open;

/**
 * One download from cloud storage, by url or customFileName. When needFilePath is set and
 * filePath is given, the file is also copied there.
 */
public class CosDownloadBean {
    public String uuid;
    public String businessType;
    public String url;
    public String customFileName;
    public String pathPrefix;
    /**
     * This is an int, so it is 0 when the builder never sets it.
     */
    public int receiveType;
    public String cutRule;
    /**
     * The builder sets neither filePath nor needFilePath, so these public fields are assigned
     * directly, and needFilePath starts false.
     */
    public String filePath;
    public boolean needFilePath;

    public static class Builder {
        private final CosDownloadBean bean = new CosDownloadBean();

        public Builder setUuid(String uuid) {
            bean.uuid = uuid;
            return this;
        }

        public Builder setBusinessType(String businessType) {
            bean.businessType = businessType;
            return this;
        }

        public Builder setUrl(String url) {
            bean.url = url;
            return this;
        }

        public Builder setCustomFileName(String customFileName) {
            bean.customFileName = customFileName;
            return this;
        }

        public Builder setPathPrefix(String pathPrefix) {
            bean.pathPrefix = pathPrefix;
            return this;
        }

        public Builder setReceiveType(int receiveType) {
            bean.receiveType = receiveType;
            return this;
        }

        public Builder setCutRule(String cutRule) {
            bean.cutRule = cutRule;
            return this;
        }

        /**
         * Calling build twice yields the same object.
         */
        public CosDownloadBean build() {
            return bean;
        }
    }
}
