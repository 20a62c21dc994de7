package com.wellevia.unity.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityHost;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One test a storage job, through CosAgent and CosRealAgent as Unity calls them,
 * against the stand-in platform and storage.
 */
public class CosJobsTest extends CosTestBase {

    @Test
    public void chooseImagesUploadsEach() throws Exception {
        // Two images of different sizes are picked at once, and the second answer part must list
        // one URL per file in pick order.
        File a = file("a1.png", png(30, 20));
        File b = file("b1.png", png(12, 12));
        real.chooseImageUpload(cb(OnActivitySDKCallback.ICosSelectImgUploadParamCallback.class));
        idle();
        // The looper was idled first so that the picker is open; answerPicker returning true shows
        // a picker was waiting.
        assertTrue(UnityHost.answerPicker(activity, new String[] {a.getPath(), b.getPath()}));
        String[] answer = nextAnswer(3);
        assertEquals("onSuccess", answer[0]);
        JSONArray urls = JSON.parseArray(answer[1]);
        assertArrayEquals(Files.readAllBytes(a.toPath()), fetch(urls.getString(0)));
        assertArrayEquals(Files.readAllBytes(b.toPath()), fetch(urls.getString(1)));
        // The third answer part holds one entry per picked image, two here.
        assertEquals(2, JSON.parseArray(answer[2]).size());
    }

    @Test
    public void chooseAvatarUploadsTheCentreSquare() throws Exception {
        // The 60 × 40 source is cut to a square whose side is the shorter side, 40, taken from the
        // centre, so source columns 10 to 49 remain and both corners of the result are expected
        // green.
        File face = file("face.png", png(60, 40));
        real.chooseAvatarUpload(cb(OnActivitySDKCallback.ICosUploadParamCallback.class));
        idle();
        assertTrue(UnityHost.answerPicker(activity, new String[] {face.getPath()}));
        String[] answer = nextAnswer(4);
        // Avatars land in the public bucket under avatar/app1/u1/.
        assertTrue(answer[2], answer[2].contains("/app1-public/avatar/app1/u1/"));
        byte[] avatar = fetch(answer[2]);
        Bitmap square = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());
        assertEquals(Color.GREEN, square.getPixel(0, 0));
        assertEquals(Color.GREEN, square.getPixel(39, 39));
    }

    @Test
    public void chooseVideoUploadsItWithACover() throws Exception {
        File clip = file("clip3.mp4", bytes(5000));
        real.chooseVideoUpload(cb(OnActivitySDKCallback.ICosUploadVideoParamCallback.class));
        idle();
        assertTrue(UnityHost.answerPicker(activity, new String[] {clip.getPath()}));
        String[] answer = nextAnswer(5);
        // The cover is named after the clip plus _cover.jpg and is 320 pixels wide; the fourth
        // answer part is the video URL, which serves the clip's exact bytes.
        assertTrue(answer[2], answer[2].endsWith("/video/app1/u1/clip3_cover.jpg"));
        byte[] cover = fetch(answer[2]);
        assertEquals(320, BitmapFactory.decodeByteArray(cover, 0, cover.length).getWidth());
        assertArrayEquals(Files.readAllBytes(clip.toPath()), fetch(answer[3]));
    }

    @Test
    public void clearCacheDropsDownloads() throws Exception {
        byte[] image = png(6, 6);
        real.uploadImage("{\"uuid\":\"i4\",\"businessType\":\"image\",\"customFileName\":\"d4.png\",\"pathPrefix\":\"\"}",
                image, image.length, cb(OnActivitySDKCallback.ICosUploadParamCallback.class));
        // The upload's URL feeds the download, whose third answer part is a local cached file;
        // clearCache returns 0 and removes that file.
        String url = nextAnswer(4)[2];
        real.downloadImage("{\"uuid\":\"g4\",\"url\":\"" + url + "\",\"businessType\":\"image\"}", cb(OnActivitySDKCallback.ICosDownloadCallback.class));
        File cached = new File(nextAnswer(4)[2]);
        assertTrue(cached.isFile());
        assertEquals(0, real.clearCache());
        assertFalse(cached.exists());
    }

    @Test
    public void uploadImageBytesOrPath() throws Exception {
        byte[] image = png(8, 8);
        // cos answers through a data callback, read with nextValue as uuid and url.
        assertEquals(0, cos.uploadImage("{\"id\":\"5\",\"value\":{\"uuid\":\"i5\",\"businessType\":\"image\",\"customFileName\":\"d5.png\","
                + "\"pathPrefix\":\"\"}}", image, image.length, cb(OnActivitySDKCallback.OnCosDataCallback.class)));
        JSONObject value = nextValue();
        assertEquals("i5", value.getString("uuid"));
        assertArrayEquals(image, fetch(value.getString("url")));
        File path = file("d5b.png", png(9, 9));
        // With null bytes and a length of 0, real reads the image from filePath instead.
        real.uploadImage("{\"uuid\":\"j5\",\"businessType\":\"image\",\"pathPrefix\":\"\",\"filePath\":\"" + path + "\"}", null, 0,
                cb(OnActivitySDKCallback.ICosUploadParamCallback.class));
        assertArrayEquals(Files.readAllBytes(path.toPath()), fetch(nextAnswer(4)[2]));
    }

    @Test
    public void uploadSignatureImage() throws Exception {
        byte[] image = png(7, 7);
        // The signature covers contentLength and contentMd5 of exactly the bytes sent, so the
        // image must not change between signing and upload.
        String sign = gameSign("contentLength", String.valueOf(image.length), "contentMd5", md5(image));
        real.uploadSignatureImage("{\"uuid\":\"s6\",\"businessType\":\"image\",\"customFileName\":\"d6.png\",\"contentMd5\":\""
                + md5(image) + "\",\"signature\":\"" + sign + "\"}", image, image.length, cb(OnActivitySDKCallback.ICosUploadCallback.class));
        String[] answer = nextAnswer(3);
        assertEquals("onSuccess", answer[0]);
        assertArrayEquals(image, fetch(answer[2]));
    }

    @Test
    public void uploadFileFromPath() throws Exception {
        File notes = file("notes7.txt", "hello storage".getBytes());
        real.uploadFile("{\"uuid\":\"f7\",\"businessType\":\"file\",\"pathPrefix\":\"docs\",\"filePath\":\"" + notes + "\"}", null, 0,
                cb(OnActivitySDKCallback.ICosUploadCallback.class));
        String[] answer = nextAnswer(3);
        // With businessType file, pathPrefix docs and no customFileName, the object lands at
        // app1-public/file/docs/ under the source file's own name.
        assertTrue(answer[2], answer[2].endsWith("/app1-public/file/docs/notes7.txt"));
        assertArrayEquals("hello storage".getBytes(), fetch(answer[2]));
    }

    @Test
    public void uploadSignatureFile() throws Exception {
        File data = file("d8.bin", bytes(3000));
        byte[] content = Files.readAllBytes(data.toPath());
        // The request also sends contentLength 3000, which must match both the 3000 bytes written
        // and the value signed.
        String sign = gameSign("contentLength", "3000", "contentMd5", md5(content));
        cos.uploadSignatureFile("{\"id\":\"8\",\"value\":{\"uuid\":\"s8\",\"businessType\":\"file\",\"filePath\":\"" + data
                + "\",\"contentMd5\":\"" + md5(content) + "\",\"contentLength\":3000,\"signature\":\"" + sign + "\"}}", null, 0,
                cb(OnActivitySDKCallback.OnCosDataCallback.class));
        assertArrayEquals(content, fetch(nextValue().getString("url")));
    }

    @Test
    public void uploadVideoBytes() throws Exception {
        byte[] video = bytes(4096);
        cos.uploadVideo("{\"id\":\"9\",\"value\":{\"uuid\":\"v9\",\"businessType\":\"video\",\"customFileName\":\"d9.mp4\","
                + "\"pathPrefix\":\"\"}}", video, video.length, cb(OnActivitySDKCallback.OnCosDataCallback.class));
        JSONObject value = nextValue();
        assertArrayEquals(video, fetch(value.getString("url")));
        // A video upload also returns a coverUrl named from customFileName d9 plus _cover.jpg.
        assertTrue(value.getString("coverUrl").endsWith("/d9_cover.jpg"));
    }

    @Test
    public void uploadSignatureVideo() throws Exception {
        File clip = file("d10.mp4", bytes(2048));
        byte[] video = Files.readAllBytes(clip.toPath());
        String sign = gameSign("contentLength", "2048", "contentMd5", md5(video));
        real.uploadSignatureVideo("{\"uuid\":\"s10\",\"businessType\":\"video\",\"filePath\":\"" + clip + "\",\"contentMd5\":\""
                + md5(video) + "\",\"signature\":\"" + sign + "\"}", null, 0, cb(OnActivitySDKCallback.ICosUploadVideoCallback.class));
        // For the signed video, the third answer part is the cover URL and the fourth is the video
        // URL.
        String[] answer = nextAnswer(4);
        assertTrue(answer[2], answer[2].endsWith("/d10_cover.jpg"));
        assertArrayEquals(video, fetch(answer[3]));
    }

    @Test
    public void downloadsServeWhatWasStored() throws Exception {
        byte[] image = png(5, 5);
        byte[] secret = bytes(777);
        real.uploadImage("{\"uuid\":\"i11\",\"businessType\":\"image\",\"customFileName\":\"d11.png\",\"pathPrefix\":\"\"}",
                image, image.length, cb(OnActivitySDKCallback.ICosUploadParamCallback.class));
        String url = nextAnswer(4)[2];
        real.uploadFile("{\"uuid\":\"p11\",\"businessType\":\"secret\",\"customFileName\":\"d11.bin\",\"pathPrefix\":\"\"}",
                secret, secret.length, cb(OnActivitySDKCallback.ICosUploadCallback.class));
        // businessType secret goes to the private bucket app1-private, while image goes to the
        // public one.
        assertTrue(nextAnswer(3)[2].contains("/app1-private/"));
        // Without a URL, the object is found by businessType and customFileName; the fourth answer
        // part, passed through decode, must equal the uploaded image.
        real.downloadImage("{\"uuid\":\"g11\",\"businessType\":\"image\",\"customFileName\":\"d11.png\"}",
                cb(OnActivitySDKCallback.ICosDownloadCallback.class));
        assertArrayEquals(image, decode(nextAnswer(4)[3]));
        // downloadVideo given the image's URL returns the same bytes.
        real.downloadVideo("{\"uuid\":\"h11\",\"url\":\"" + url + "\"}", cb(OnActivitySDKCallback.ICosDownloadCallback.class));
        assertArrayEquals(image, decode(nextAnswer(4)[3]));
        cos.downloadFile("{\"id\":\"11\",\"value\":{\"uuid\":\"k11\",\"businessType\":\"secret\",\"customFileName\":\"d11.bin\"}}",
                cb(OnActivitySDKCallback.OnCosDataCallback.class));
        // The cos file download answers with a local filePath whose contents are the private
        // bytes.
        assertArrayEquals(secret, Files.readAllBytes(new File(nextValue().getString("filePath")).toPath()));
        cos.downloadImageByte("{\"id\":\"12\",\"value\":{\"uuid\":\"m11\",\"url\":\"" + url + "\"}}",
                cb(OnActivitySDKCallback.OnCosByteCallback.class));
        assertArrayEquals(image, decode(nextAnswer(3)[2]));
    }

    @Test
    public void signedDownloadsOfAPrivateObject() throws Exception {
        byte[] secret = bytes(1500);
        real.uploadImage("{\"uuid\":\"p12\",\"businessType\":\"secret\",\"customFileName\":\"d12.png\",\"pathPrefix\":\"\"}",
                secret, secret.length, cb(OnActivitySDKCallback.ICosUploadParamCallback.class));
        String url = nextAnswer(4)[2];
        // The signature covers the private object path, built as bucket, businessType, app, user
        // and file name, and the security token t12 that is sent alongside it.
        String sign = gameSign("path", "/app1-private/secret/app1/u1/d12.png", "securityToken", "t12");
        String payload = "{\"uuid\":\"g12\",\"url\":\"" + url + "\",\"securityToken\":\"t12\",\"signature\":\"" + sign + "\"}";
        // The same payload serves the image, file and video signed downloads, and each must return
        // the stored bytes, the video one as a local file.
        real.downloadSignatureImage(payload, cb(OnActivitySDKCallback.ICosDownloadCallback.class));
        assertArrayEquals(secret, decode(nextAnswer(4)[3]));
        real.downloadSignatureFile(payload, cb(OnActivitySDKCallback.ICosDownloadCallback.class));
        assertArrayEquals(secret, decode(nextAnswer(4)[3]));
        cos.downloadSignatureVideo("{\"id\":\"12\",\"value\":" + payload + "}", cb(OnActivitySDKCallback.OnCosDataCallback.class));
        assertArrayEquals(secret, Files.readAllBytes(new File(nextValue().getString("filePath")).toPath()));
    }

    @Test
    public void contentOfAFilePlainOrEncrypted() throws Exception {
        File data = file("d13.bin", bytes(100));
        byte[] content = Files.readAllBytes(data.toPath());
        cos.getContentWithFilePath("{\"id\":\"13\",\"value\":{\"filePath\":\"" + data + "\",\"businessType\":\"file\"}}",
                cb(OnActivitySDKCallback.OnCosDataCallback.class));
        JSONObject value = nextValue();
        // Plain content info gives the MD5, the length as the string "100", and the given path.
        assertEquals(md5(content), value.getString("contentMD5"));
        assertEquals("100", value.getString("contentLength"));
        assertEquals(data.getPath(), value.getString("contentFilePath"));
        // With needEncrypt, the content is written encrypted to a new file: 100 bytes pad to 112
        // under PKCS5, plus a 16-byte IV prefix, gives the 128 checked below, and answer[1] is the
        // MD5 of that file.
        real.getContentWithFilePath("{\"filePath\":\"" + data + "\",\"needEncrypt\":true}",
                cb(OnActivitySDKCallback.ICosGetEncryptContentWithFilePathCallback.class));
        String[] answer = nextAnswer(4);
        byte[] encrypted = Files.readAllBytes(new File(answer[3]).toPath());
        assertEquals(md5(encrypted), answer[1]);
        assertEquals("128", answer[2]);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the MD5 of the signature sig-app1, 16 bytes, so AES-128; the IV is the first
        // 16 bytes of the file and the rest is ciphertext.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("sig-app1".getBytes()), "AES"),
                new IvParameterSpec(Arrays.copyOf(encrypted, 16)));
        assertArrayEquals(content, cipher.doFinal(encrypted, 16, encrypted.length - 16));
    }

    @Test
    public void contentOfBytes() throws Exception {
        byte[] data = bytes(64);
        cos.getContentWithData(data, "image", false, "{\"id\":\"14\"}", cb(OnActivitySDKCallback.OnCosDataCallback.class));
        JSONObject value = nextValue();
        assertEquals(md5(data), value.getString("contentMD5"));
        assertEquals("64", value.getString("contentLength"));
        // For in-memory bytes, contentFilePath is empty because no file is involved.
        assertEquals("", value.getString("contentFilePath"));
        real.getContentWithData("{\"businessType\":\"image\"}", data, cb(OnActivitySDKCallback.ICosGetEncryptContentWithDataCallback.class));
        // The real variant answers with onSuccess, the MD5, the length 64 and the NO_WRAP Base64
        // of the data, in that order.
        assertEquals("onSuccess " + md5(data) + " 64 " + android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP), next());
    }

    @Test
    public void uploadPathRuleWatermarkAndReport() throws Exception {
        byte[] image = png(10, 10);
        // The watermark URL makes the fourth answer part carry a waterMark rule beginning
        // watermark/image/, while the stored object stays the original image.
        real.uploadImage("{\"uuid\":\"w15\",\"businessType\":\"poster\",\"customFileName\":\"d15.png\",\"pathPrefix\":\"events/spring\","
                + "\"watermarkUrl\":\"http://cdn.example/logo.png\"}", image, image.length,
                cb(OnActivitySDKCallback.ICosUploadParamCallback.class));
        String[] answer = nextAnswer(4);
        // The object path is bucket, then businessType poster, then pathPrefix events/spring, then
        // customFileName.
        assertEquals("http://storage.example/app1-public/poster/events/spring/d15.png", answer[2]);
        assertTrue(JSON.parseObject(answer[3]).getString("waterMark").startsWith("watermark/image/"));
        assertArrayEquals(image, fetch(answer[2]));
        // businessType headPicture with an empty prefix also uploads; only the success is checked.
        real.uploadImage("{\"uuid\":\"a15\",\"businessType\":\"headPicture\",\"customFileName\":\"d15a.png\",\"pathPrefix\":\"\"}",
                image, image.length, cb(OnActivitySDKCallback.ICosUploadParamCallback.class));
        assertEquals("onSuccess", nextAnswer(4)[0]);
    }
}
