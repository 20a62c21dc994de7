/*
 * Stand-in for the S3 client class of the project's fork of the AWS Android S3 SDK
 * (com.amazonaws.services.s3.AmazonS3Client, renamed and extended with setFullUploadHost and
 * setAwsCredentialsProvider); the fork can't be had. Only ClientCache uses it, and nothing uploads
 * through it yet: it just keeps the settings it is given.
 */
package com.wellevia.sss;

import com.wellevia.sss.internal.StaticCredentialsProvider;
import com.wellevia.sss.regions.Region;
import com.wellevia.sss.transferutility.MyAWSCredentialsProvider;

public class AmazonS3Client {
    private Object credentialsProvider;
    private Region region;
    private String fullUploadHost;

    public AmazonS3Client(MyAWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setFullUploadHost(String fullUploadHost) {
        this.fullUploadHost = fullUploadHost;
    }

    public void setAwsCredentialsProvider(StaticCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }
}
