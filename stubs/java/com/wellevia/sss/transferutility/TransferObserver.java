/*
 * Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver as renamed in the
 * project's fork of the AWS Android S3 SDK (can't be had): one upload, which starts when its listener
 * is set and tells it the progress, then COMPLETED, or the error and FAILED.
 */
package com.wellevia.sss.transferutility;

import com.wellevia.sss.AmazonS3Client;
import com.wellevia.sss.ObjectMetadata;

import java.io.File;
import java.util.concurrent.Executor;

public class TransferObserver {
    private final int id;
    private final AmazonS3Client client;
    private final String bucket;
    private final String key;
    private final File file;
    private final ObjectMetadata metadata;
    private final Executor executor;
    private boolean started;

    TransferObserver(int id, AmazonS3Client client, String bucket, String key, File file,
                     ObjectMetadata metadata, Executor executor) {
        this.id = id;
        this.client = client;
        this.bucket = bucket;
        this.key = key;
        this.file = file;
        this.metadata = metadata;
        this.executor = executor;
    }

    public int getId() {
        return id;
    }

    public synchronized void setTransferListener(final TransferListener listener) {
        if (started) {
            return;
        }
        started = true;
        executor.execute(() -> {
            listener.onStateChanged(id, TransferState.IN_PROGRESS);
            try {
                final long total = file.length();
                client.putObject(bucket, key, file, metadata, sent -> listener.onProgressChanged(id, sent, total));
            } catch (Exception e) {
                listener.onError(id, e);
                listener.onStateChanged(id, TransferState.FAILED);
                return;
            }
            listener.onStateChanged(id, TransferState.COMPLETED);
        });
    }
}
