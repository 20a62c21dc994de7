/*
 * Keeps one S3 client and one transfer utility per string key in two static maps, so later calls
 * with the same key get the same objects back. getTransferUtility builds its client through
 * getClient under the same key, so both maps hold that one client. updateClient later changes
 * credentials, region and upload host on the cached client in place, and any transfer utility
 * built on it keeps using that same object.
 */
package com.velrarex.cos.clients;

import android.content.Context;

import com.wellevia.sss.AmazonS3Client;
import com.wellevia.sss.internal.StaticCredentialsProvider;
import com.wellevia.sss.regions.Region;
import com.wellevia.sss.transferutility.MyAWSCredentialsProvider;
import com.wellevia.sss.transferutility.TransferUtility;
import com.velrarex.cos.config.CosConfig;
import com.velrarex.cos.params.UploadParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches S3 clients and transfer utilities per key.
 */
public class ClientCache {

    //key:client映射关系
    private static Map<String, AmazonS3Client> clientCache = new HashMap<>();
    /**
     * A transfer utility is created only on a cache miss, and its client comes from clientCache
     * under the same key.
     */
    private static Map<String, TransferUtility> transferCache = new HashMap<>();

    /**
     * On a hit the stored client is returned unchanged and the credentials, region and host passed
     * in are ignored, so updateClient is the way to change them.
     */
    public static AmazonS3Client getClient(Context context, String key, MyAWSCredentialsProvider credentials, Region region, String fullUploadHost) {
        AmazonS3Client client = clientCache.get(key);
        if (client == null) {
            client = new AmazonS3Client(credentials);
            client.setRegion(region);
            client.setFullUploadHost(fullUploadHost);
            clientCache.put(key, client);
        }
        return client;
    }

    public static TransferUtility getTransferUtility(Context context, String key, CosConfig cosConfig) {
        TransferUtility transferUtility = transferCache.get(key);
        if (transferUtility == null) {
            UploadParams param = UploadParams.from(cosConfig);
            // Going through getClient reuses a client already cached for this key instead of
            // creating a second one.
            AmazonS3Client client = getClient(context.getApplicationContext(), key, param.credentials, param.region, param.fullUploadHost);
            transferUtility = new TransferUtility(client, context.getApplicationContext());
            transferCache.put(key, transferUtility);
        }
        return transferUtility;
    }

    /**
     * Does nothing when no client is cached for the key, and it never creates one.
     */
    public static void updateClient(String key, CosConfig cosConfig) {
        AmazonS3Client client = clientCache.get(key);
        if (client != null) {
            UploadParams uploadParams = UploadParams.from(cosConfig);
            // Replaces the provider the client was built with by a StaticCredentialsProvider
            // wrapping the new credentials.
            client.setAwsCredentialsProvider(new StaticCredentialsProvider(uploadParams.credentials));
            client.setRegion(uploadParams.region);
            client.setFullUploadHost(uploadParams.fullUploadHost);
            clientCache.put(key, client);
        }
    }
}
