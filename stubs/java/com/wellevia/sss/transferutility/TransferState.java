/*
 * Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferState as renamed in the
 * project's fork of the AWS Android S3 SDK (can't be had): the states a stand-in transfer goes through.
 */
package com.wellevia.sss.transferutility;

public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
