/*
 * Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility as renamed in the
 * project's fork of the AWS Android S3 SDK (can't be had). Only ClientCache makes one; nothing
 * transfers through it yet, so it only keeps its client and context.
 */
package com.wellevia.sss.transferutility;

import android.content.Context;

import com.wellevia.sss.AmazonS3Client;

public class TransferUtility {
    private final AmazonS3Client client;
    private final Context context;

    public TransferUtility(AmazonS3Client client, Context context) {
        this.client = client;
        this.context = context;
    }
}
