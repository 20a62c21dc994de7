/*
 * Stand-in for the S3 client class of the project's fork of the AWS Android S3 SDK
 * (com.amazonaws.services.s3.AmazonS3Client, renamed and extended with setFullUploadHost and
 * setAwsCredentialsProvider); the fork can't be had. A small working client over HttpURLConnection:
 * objects live at <fullUploadHost>/<bucket>/<key>. A PUT carries the temporary credentials (session
 * token, region, and "Authorization: WSS <secretId>:<signature>", the Base64 HMAC-SHA1 under the secret
 * key of "PUT\n<Content-MD5>\n<x-wss-date>\n/<bucket>/<key>"), unless the metadata brings its own
 * Authorization header. A presigned GET URL carries the same kind of signature in its query.
 */
package com.wellevia.sss;

import com.wellevia.sss.internal.StaticCredentialsProvider;
import com.wellevia.sss.regions.Region;
import com.wellevia.sss.transferutility.MyAWSCredentialsProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.function.LongConsumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AmazonS3Client {
    private MyAWSCredentialsProvider credentials;
    private Region region;
    private String fullUploadHost;

    public AmazonS3Client(MyAWSCredentialsProvider credentialsProvider) {
        this.credentials = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setFullUploadHost(String fullUploadHost) {
        this.fullUploadHost = fullUploadHost;
    }

    public void setAwsCredentialsProvider(StaticCredentialsProvider credentialsProvider) {
        this.credentials = credentialsProvider.getCredentials();
    }

    /** The object's URL: fullUploadHost/bucket/key. */
    public String getResourceUrl(String bucket, String key) {
        return fullUploadHost + "/" + bucket + "/" + key;
    }

    /** PUTs the file as bucket/key, telling progress the bytes sent so far. */
    public void putObject(String bucket, String key, File file, ObjectMetadata metadata, LongConsumer progress) {
        // Read once: another upload may refresh the credentials while this one is being signed.
        MyAWSCredentialsProvider credentials = this.credentials;
        try {
            String contentMD5 = Base64.getEncoder().encodeToString(md5(file));
            String date = String.valueOf(System.currentTimeMillis());
            HttpURLConnection connection = (HttpURLConnection) new URL(getResourceUrl(bucket, key)).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-MD5", contentMD5);
            connection.setRequestProperty("x-wss-date", date);
            connection.setRequestProperty("x-wss-region", region == null ? "" : region.getName());
            connection.setRequestProperty("x-wss-security-token", credentials.getSessionToken());
            connection.setRequestProperty("Authorization", "WSS " + credentials.getAWSAccessKeyId() + ":"
                    + sign(credentials, "PUT\n" + contentMD5 + "\n" + date + "\n/" + bucket + "/" + key));
            for (Map.Entry<String, String> header : metadata.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[16 * 1024];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    progress.accept(sent);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                InputStream error = connection.getErrorStream();
                String message = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
                throw new AmazonServiceException(code, message);
            }
        } catch (AmazonServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new AmazonServiceException(0, String.valueOf(e));
        }
    }

    /** A GET URL of bucket/key signed with the credentials, good until expiration. */
    public URL generatePresignedUrl(String bucket, String key, Date expiration) {
        MyAWSCredentialsProvider credentials = this.credentials;
        try {
            String expires = String.valueOf(expiration.getTime() / 1000);
            String signature = sign(credentials, "GET\n\n" + expires + "\n/" + bucket + "/" + key);
            return new URL(getResourceUrl(bucket, key) + "?wss-credential=" + encode(credentials.getAWSAccessKeyId())
                    + "&wss-token=" + encode(credentials.getSessionToken()) + "&wss-expires=" + expires
                    + "&wss-signature=" + encode(signature));
        } catch (Exception e) {
            throw new AmazonServiceException(0, String.valueOf(e));
        }
    }

    private static String sign(MyAWSCredentialsProvider credentials, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(credentials.getAWSSecretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        return digest.digest();
    }

    private static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }
}
