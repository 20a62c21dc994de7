/*
 * Turns a CosConfig into the values needed to build or update an S3 client. It looks up the region
 * by its name and bundles the temporary secret id, secret key and session token into one
 * credentials provider. It also copies the bucket and the full upload host.
 */
package com.velrarex.cos.params;

import com.wellevia.sss.regions.Region;
import com.wellevia.sss.regions.Regions;
import com.wellevia.sss.transferutility.MyAWSCredentialsProvider;
import com.velrarex.cos.config.CosConfig;

/**
 * Upload settings taken from a {@link CosConfig}.
 */
public class UploadParams {

    public Region region;

    public MyAWSCredentialsProvider credentials;

    public String bucket;

    public String fullUploadHost;

    public static UploadParams from(CosConfig cosConfig) {
        UploadParams ret = new UploadParams();
        ret.region = Region.getRegion(Regions.fromName(cosConfig.getRegion()));
        ret.credentials = new MyAWSCredentialsProvider(
                cosConfig.getTmpSecretId(),
                cosConfig.getTmpSecretKey(),
                cosConfig.getSessionToken()
        );
        ret.bucket = cosConfig.getBucket();
        ret.fullUploadHost = cosConfig.getFullUploadHost();
        return ret;
    }
}
