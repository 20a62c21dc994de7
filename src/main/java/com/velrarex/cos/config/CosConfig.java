/*
 * An immutable value object: the constructor sets all six settings at once and the getters return
 * them. Nothing is checked or given a default, so a null passed in comes back as null.
 */
package com.velrarex.cos.config;

/**
 * Object-storage settings of one upload target: region, temporary credentials, bucket and upload
 * host.
 */
public class CosConfig {

    private final String region;
    private final String tmpSecretId;
    private final String tmpSecretKey;
    private final String sessionToken;
    private final String bucket;
    /**
     * Kept as given; no scheme, path or bucket is added here.
     */
    private final String fullUploadHost;

    public CosConfig(String region, String tmpSecretId, String tmpSecretKey, String sessionToken,
                     String bucket, String fullUploadHost) {
        this.region = region;
        this.tmpSecretId = tmpSecretId;
        this.tmpSecretKey = tmpSecretKey;
        this.sessionToken = sessionToken;
        this.bucket = bucket;
        this.fullUploadHost = fullUploadHost;
    }

    public String getRegion() {
        return region;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFullUploadHost() {
        return fullUploadHost;
    }
}
