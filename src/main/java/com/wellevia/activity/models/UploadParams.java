/*
 * Holds one upload or image-pick request from the page: url, fileKey, img, the size and quality
 * limits, the extra form params and the signing choice. The fields are private and have only
 * getters, so only reflection, such as a JSON binder, can fill them.
 */
package com.wellevia.activity.models;

/**
 * Page messages "uploadImg", "uploadImgPicker" and "imgPicker". Every field is text; the numbers
 * (maxWidth, maxHeight, quality) are parsed by the caller.
 */
public class UploadParams extends BaseInfo {

    private String url;
    private String fileKey;
    private String img;
    /**
     * Kept as text, so the caller must parse values such as "1080" and decide what to do with a
     * missing or non-numeric value.
     */
    private String maxWidth;
    private String maxHeight;
    private String quality;
    /** Query string ("a=1&b=2") of extra form fields. */
    private String params;
    /** Key of config.mSignatureInfo that signs the upload. */
    private String signType;
    private String appId;
    /** "1" adds the X-Client-Data header. */
    private String needClientData;

    public String getUrl() {
        return url;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getImg() {
        return img;
    }

    public String getMaxWidth() {
        return maxWidth;
    }

    public String getMaxHeight() {
        return maxHeight;
    }

    public String getQuality() {
        return quality;
    }

    public String getParams() {
        return params;
    }

    public String getSignType() {
        return signType;
    }

    public String getAppId() {
        return appId;
    }

    public String getNeedClientData() {
        return needClientData;
    }
}
