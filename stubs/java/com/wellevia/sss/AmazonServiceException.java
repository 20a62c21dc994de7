/*
 * Stand-in for com.amazonaws.AmazonServiceException as renamed in the project's fork of the AWS
 * Android S3 SDK (can't be had): a request the storage refused (its HTTP status), or 0 when no
 * answer came.
 */
package com.wellevia.sss;

public class AmazonServiceException extends RuntimeException {
    private final int statusCode;

    public AmazonServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
