/*
 * Holds one business type's upload rule, which is read-only after parsing since only getters
 * exist. bucketAcl and isMustUpload are int flags, while the watermark placement fields gravity,
 * dx, dy, dissolve and blogo stay strings and are null when absent.
 */
package com.wellevia.activity.bean.open;

/**
 * Upload rule of one business type: where objects go, whether the bucket is private, whether the
 * access url must be reported, and the watermark placement (all watermark fields are needed once
 * a watermark is asked for).
 */
public class CosUploadPathRule {
    private String host;
    /**
     * This reads 0 when the JSON omits it.
     */
    private int bucketAcl;
    private int isMustUpload;
    private String gravity;
    private String dx;
    private String dy;
    private String dissolve;
    private String blogo;

    public String getHost() {
        return host;
    }

    public int getBucketAcl() {
        return bucketAcl;
    }

    public int getIsMustUpload() {
        return isMustUpload;
    }

    public String getGravity() {
        return gravity;
    }

    public String getDx() {
        return dx;
    }

    public String getDy() {
        return dy;
    }

    public String getDissolve() {
        return dissolve;
    }

    public String getBlogo() {
        return blogo;
    }
}
