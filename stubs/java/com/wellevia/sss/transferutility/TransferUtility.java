/*
 * Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility as renamed in the
 * project's fork of the AWS Android S3 SDK (can't be had). upload() makes a transfer that runs on a
 * background thread through its client once a listener is set (the real one keeps transfers in a
 * database and a service).
 */
package com.wellevia.sss.transferutility;

import android.content.Context;

import com.wellevia.sss.AmazonS3Client;
import com.wellevia.sss.ObjectMetadata;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final ExecutorService TRANSFERS = Executors.newCachedThreadPool();
    private static final AtomicInteger IDS = new AtomicInteger();

    private final AmazonS3Client client;
    private final Context context;

    public TransferUtility(AmazonS3Client client, Context context) {
        this.client = client;
        this.context = context;
    }

    /** A transfer of file to bucket/key, started when its listener is set. */
    public TransferObserver upload(String bucket, String key, File file, ObjectMetadata metadata) {
        return new TransferObserver(IDS.incrementAndGet(), client, bucket, key, file, metadata, TRANSFERS);
    }
}
