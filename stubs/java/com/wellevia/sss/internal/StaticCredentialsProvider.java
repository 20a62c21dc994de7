/*
 * Stand-in for com.amazonaws.internal.StaticCredentialsProvider as renamed in the project's fork
 * of the AWS Android S3 SDK (can't be had): a provider that always gives the same credentials.
 */
package com.wellevia.sss.internal;

import com.wellevia.sss.transferutility.MyAWSCredentialsProvider;

public class StaticCredentialsProvider {
    private final MyAWSCredentialsProvider credentials;

    public StaticCredentialsProvider(MyAWSCredentialsProvider credentials) {
        this.credentials = credentials;
    }

    public MyAWSCredentialsProvider getCredentials() {
        return credentials;
    }
}
