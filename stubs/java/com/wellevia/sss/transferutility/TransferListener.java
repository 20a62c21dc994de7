/*
 * Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferListener as renamed in the
 * project's fork of the AWS Android S3 SDK (can't be had).
 */
package com.wellevia.sss.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
