/*
 * Stand-in for the fork-only class MyAWSCredentialsProvider of the project's fork of the AWS
 * Android S3 SDK (can't be had): temporary session credentials (secret id, secret key, session
 * token), like com.amazonaws.auth.BasicSessionCredentials.
 */
package com.wellevia.sss.transferutility;

public class MyAWSCredentialsProvider {
    private final String accessKeyId;
    private final String secretKey;
    private final String sessionToken;

    public MyAWSCredentialsProvider(String accessKeyId, String secretKey, String sessionToken) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    public String getAWSAccessKeyId() {
        return accessKeyId;
    }

    public String getAWSSecretKey() {
        return secretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
