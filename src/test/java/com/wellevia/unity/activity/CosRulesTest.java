/*
 * Checks the failure rules of the storage jobs and the client cache. Each job test sends one JSON
 * payload to a CosRealAgent job with a recording callback from cb. It then reads the single queued
 * answer with nextAnswer(4) as method, uuid, code and message. The video test swaps the JVM-wide
 * default ProxySelector for one job and puts the old one back in finally. The cache test depends
 * on ClientCache returning the same client for the same key.
 */
package com.wellevia.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velrarex.cos.clients.ClientCache;
import com.velrarex.cos.config.CosConfig;
import com.wellevia.sss.AmazonS3Client;
import com.wellevia.sss.regions.Region;
import com.wellevia.sss.regions.Regions;
import com.wellevia.sss.transferutility.MyAWSCredentialsProvider;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * The rules the storage jobs rest on: the upload-URL callback's checks, a refused upload, a video
 * whose cover is not stored, a missing object, and the client cache.
 */
public class CosRulesTest extends CosTestBase {

    /**
     * Sends a 4x4 PNG with its own length as the size. It returns the first queued answer split
     * into at most four parts, so a message with spaces stays whole in the last element.
     */
    private String[] uploadImage(String payload) throws InterruptedException {
        byte[] image = png(4, 4);
        real.uploadImage(payload, image, image.length, cb(OnActivitySDKCallback.ICosUploadParamCallback.class));
        return nextAnswer(4);
    }

    @Test
    public void emptyUploadUrlIs503() throws Exception {
        // With an empty pathPrefix the job is expected to stop at the empty upload URL. The next
        // test keeps the unknown businessType but gives a prefix, and the expected failure moves
        // on to the missing cosUploadPathRule.
        String[] answer = uploadImage("{\"uuid\":\"e1\",\"businessType\":\"nosuch\",\"pathPrefix\":\"\"}");
        // Joining the first three parts checks the callback method, the echoed uuid and the code
        // in one assertion. The message is checked apart, by contains, because only part of it is
        // fixed.
        assertEquals("onFail e1 -503", answer[0] + " " + answer[1] + " " + answer[2]);
        assertTrue(answer[3], answer[3].contains("url is empty"));
    }

    @Test
    public void unknownRuleIs503() throws Exception {
        String[] answer = uploadImage("{\"uuid\":\"e2\",\"businessType\":\"nosuch\",\"pathPrefix\":\"mine\"}");
        assertEquals("-503", answer[2]);
        assertTrue(answer[3], answer[3].contains("cosUploadPathRule is empty"));
    }

    @Test
    public void watermarkWithoutTheRuleFieldsIs502() throws Exception {
        // A watermarkUrl given without further watermark settings is expected to fail with -502
        // and the waterMark params error message.
        String[] answer = uploadImage("{\"uuid\":\"e3\",\"businessType\":\"image\",\"pathPrefix\":\"\",\"watermarkUrl\":\"http://cdn.example/w.png\"}");
        assertEquals("-502", answer[2]);
        assertTrue(answer[3], answer[3].contains("waterMark params error"));
    }

    @Test
    public void uploadWithAWrongSignatureFails() throws Exception {
        byte[] image = png(4, 4);
        // The signature "bad" is expected to be refused by the storage. The job then reports -502,
        // with the HTTP status 403 somewhere in the message.
        real.uploadSignatureImage("{\"uuid\":\"e4\",\"businessType\":\"image\",\"customFileName\":\"e4.png\",\"signature\":\"bad\"}",
                image, image.length, cb(OnActivitySDKCallback.ICosUploadCallback.class));
        String[] answer = nextAnswer(4);
        assertEquals("onFail e4 -502", answer[0] + " " + answer[1] + " " + answer[2]);
        assertTrue(answer[3], answer[3].contains("403"));
    }

    @Test
    public void aVideoWhoseCoverIsNotStoredFails() throws Exception {
        ProxySelector routing = ProxySelector.getDefault();
        // Only URIs whose path ends in _cover.jpg get an HTTP proxy at an unresolved host in the
        // .invalid domain. The video itself still uploads, while the cover's request cannot
        // connect. Every other URI gets the previous selector's answer.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getPath().endsWith("_cover.jpg")
                        ? List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("unreachable.invalid", 80)))
                        : routing.select(uri);
            }

            // The empty body means a failed cover connection is not passed on to the saved
            // selector.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            byte[] video = bytes(1024);
            real.uploadVideo("{\"uuid\":\"e6\",\"businessType\":\"video\",\"customFileName\":\"e6.mp4\",\"pathPrefix\":\"\"}",
                    video, video.length, cb(OnActivitySDKCallback.ICosUploadVideoParamCallback.class));
            String[] answer = nextAnswer(4);
            // The video job as a whole is expected to fail with -502 when its cover cannot be
            // stored.
            assertEquals("onFail e6 -502", answer[0] + " " + answer[1] + " " + answer[2]);
        } finally {
            // The default selector is global to the JVM, so restoring it in finally keeps the
            // rerouting out of later tests even when an assertion above fails.
            ProxySelector.setDefault(routing);
        }
    }

    @Test
    public void downloadOfAMissingObjectFails() throws Exception {
        // The URL points into the bucket at a name with no object. The download is expected to
        // fail with -502 and a 404 in the message.
        real.downloadImage("{\"uuid\":\"e5\",\"url\":\"http://storage.example/app1-public/image/none.png\"}",
                cb(OnActivitySDKCallback.ICosDownloadCallback.class));
        String[] answer = nextAnswer(4);
        assertEquals("onFail e5 -502", answer[0] + " " + answer[1] + " " + answer[2]);
        assertTrue(answer[3], answer[3].contains("404"));
    }

    @Test
    public void aCachedClientKeepsItsSettingsUntilUpdated() {
        Region region = Region.getRegion(Regions.fromName("r1"));
        AmazonS3Client client = ClientCache.getClient(activity, "rules-key", new MyAWSCredentialsProvider("a", "b", "c"), region, "http://one.example");
        assertSame(client, ClientCache.getClient(activity, "rules-key", new MyAWSCredentialsProvider("x", "y", "z"),
                Region.getRegion(Regions.fromName("r2")), "http://two.example"));
        assertEquals("http://one.example/b/k", client.getResourceUrl("b", "k"));
        ClientCache.updateClient("rules-key", new CosConfig("r3", "i", "k", "t", "b", "http://three.example"));
        assertSame(client, ClientCache.getClient(activity, "rules-key", null, null, null));
        assertEquals("http://three.example/b/k", client.getResourceUrl("b", "k"));
    }
}
