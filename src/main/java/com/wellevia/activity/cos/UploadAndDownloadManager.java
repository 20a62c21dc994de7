package com.wellevia.activity.cos;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.velrarex.cos.config.CosConfig;
import com.wellevia.activity.bean.open.CosDownloadBean;
import com.wellevia.activity.bean.open.CosUploadBean;
import com.wellevia.activity.bean.open.CosUploadPathRule;
import com.wellevia.activity.bean.open.CosUploadSignatureBean;
import com.wellevia.activity.cache.ImageCacheManager;
import com.wellevia.activity.cos.callback.ICosDownloadCallback;
import com.wellevia.activity.cos.callback.ICosGetEncryptContentWithDataCallback;
import com.wellevia.activity.cos.callback.ICosGetEncryptContentWithFilePathCallback;
import com.wellevia.activity.cos.callback.ICosSelectImgUploadParamCallback;
import com.wellevia.activity.cos.callback.ICosUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadParamCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideoCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideoParamCallback;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.utils.Logger;
import com.wellevia.cos.api.CosManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;

/**
 * The cloud-storage API of the SDK (ActivitySDK.cosAPI()): picks, uploads and downloads images,
 * videos and files, and gives the MD5 and length of content for signed uploads.
 */
public class UploadAndDownloadManager {

    private static final UploadAndDownloadManager INSTANCE = new UploadAndDownloadManager();

    /** Upload path rules by rule name (businessType). */
    final PathRuleManager pathRuleManager = new PathRuleManager();

    /** Turns the caller's file path of a download into the local target path. */
    final PathResolver pathResolver = new PathResolver();

    private UploadAndDownloadManager() {
    }

    public static UploadAndDownloadManager getInstance() {
        return INSTANCE;
    }

    public void chooseImageUpload(Activity activity, ICosSelectImgUploadParamCallback callback) {
        throw new UnsupportedOperationException("group D: chooseImageUpload");
    }

    public void chooseAvatarUpload(Activity activity, ICosUploadParamCallback callback) {
        throw new UnsupportedOperationException("group D: chooseAvatarUpload");
    }

    public void chooseVideoUpload(Activity activity, ICosUploadVideoParamCallback callback) {
        throw new UnsupportedOperationException("group D: chooseVideoUpload");
    }

    /** Deletes the downloaded images kept in the image cache. */
    public void clearCache() {
        ImageCacheManager.getInstance().clearCache();
    }

    public void uploadImage(Context context, CosUploadBean bean, ICosUploadParamCallback callback) {
        throw new UnsupportedOperationException("group D: uploadImage");
    }

    public void uploadSignatureImage(Context context, String signature, CosUploadSignatureBean bean, ICosUploadCallback callback) {
        throw new UnsupportedOperationException("group D: uploadSignatureImage");
    }

    public void downloadImage(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        throw new UnsupportedOperationException("group D: downloadImage");
    }

    public void uploadFile(Context context, CosUploadBean bean, ICosUploadCallback callback) {
        throw new UnsupportedOperationException("group D: uploadFile");
    }

    public void uploadSignatureFile(Context context, String signature, CosUploadSignatureBean bean, ICosUploadCallback callback) {
        throw new UnsupportedOperationException("group D: uploadSignatureFile");
    }

    public void downloadFile(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        throw new UnsupportedOperationException("group D: downloadFile");
    }

    public void uploadVideo(Context context, CosUploadBean bean, ICosUploadVideoParamCallback callback) {
        throw new UnsupportedOperationException("group D: uploadVideo");
    }

    public void uploadSignatureVideo(Context context, String signature, CosUploadSignatureBean bean, ICosUploadVideoCallback callback) {
        throw new UnsupportedOperationException("group D: uploadSignatureVideo");
    }

    public void downloadVideo(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        throw new UnsupportedOperationException("group D: downloadVideo");
    }

    public void downloadSignatureImage(Context context, String securityToken, String signature, CosDownloadBean bean, ICosDownloadCallback callback) {
        throw new UnsupportedOperationException("group D: downloadSignatureImage");
    }

    public void downloadSignatureVideo(Context context, String securityToken, String signature, CosDownloadBean bean, ICosDownloadCallback callback) {
        throw new UnsupportedOperationException("group D: downloadSignatureVideo");
    }

    public void downloadSignatureFile(Context context, String securityToken, String signature, CosDownloadBean bean, ICosDownloadCallback callback) {
        throw new UnsupportedOperationException("group D: downloadSignatureFile");
    }

    /**
     * Gives the Content-MD5 (Base64 of the MD5 digest) and the length of the file at filePath, for
     * a signed upload of that file.
     */
    public void getContentWithFilePath(Context context, String filePath, String businessType, boolean needEncrypt,
                                       ICosGetEncryptContentWithFilePathCallback callback) {
        if (needEncrypt) {
            throw new UnsupportedOperationException("group D: getContentWithFilePath with needEncrypt");
        }
        if (callback == null) {
            return;
        }
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            callback.onFail(-502, "getContentWithFilePath file not exist. filePath = " + filePath);
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            callback.onSuccess(Base64.encodeToString(digest.digest(), Base64.NO_WRAP), file.length(), filePath);
        } catch (Exception e) {
            Logger.e("UploadAndDownloadManager getContentWithFilePath error. e = " + e);
            callback.onFail(-502, "getContentWithFilePath read fail. filePath = " + filePath);
        }
    }

    /**
     * Gives the Content-MD5 (Base64 of the MD5 digest) and the length of data, for a signed upload
     * of those bytes.
     */
    public void getContentWithData(Context context, byte[] data, String businessType, boolean needEncrypt,
                                   ICosGetEncryptContentWithDataCallback callback) {
        if (needEncrypt) {
            throw new UnsupportedOperationException("group D: getContentWithData with needEncrypt");
        }
        if (callback == null) {
            return;
        }
        if (data == null) {
            callback.onFail(-502, "getContentWithData data is null.");
            return;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            callback.onSuccess(Base64.encodeToString(md5, Base64.NO_WRAP), data.length, data);
        } catch (Exception e) {
            Logger.e("UploadAndDownloadManager getContentWithData error. e = " + e);
            callback.onFail(-502, "getContentWithData md5 fail.");
        }
    }

    /** Uploads the image file at path under the rule ruleName (used for the avatar). */
    void uploadImageFromPath(Context context, String path, String ruleName, String pathPrefix, String fileName,
                             String waterMark, String waterMarkParam, String uuid, ICosUploadParamCallback callback) {
        throw new UnsupportedOperationException("group D: uploadImageFromPath");
    }

    /** Reports a failed download, then releases the request's latch. */
    void notifyDownloadFail(ICosDownloadCallback callback, String uuid, int code, String msg, CountDownLatch latch) {
        Logger.e("UploadAndDownloadManager notifyDownloadFail uuid = " + uuid + ", code = " + code + ", msg = " + msg);
        if (callback != null) {
            callback.onFail(uuid, code, msg);
        }
        if (latch != null) {
            latch.countDown();
        }
    }

    /** Reports a finished download, then releases the request's latch. */
    void notifyDownloadSuccess(ICosDownloadCallback callback, String uuid, String path, byte[] data, CountDownLatch latch) {
        Logger.d("UploadAndDownloadManager notifyDownloadSuccess uuid = " + uuid + ", path = " + path);
        if (callback != null) {
            callback.onSuccess(uuid, path, data);
        }
        if (latch != null) {
            latch.countDown();
        }
    }

    /** Downloads the object storageKey (by downloadKey) straight from the storage. */
    void downloadFromCos(Context context, String storageKey, String downloadKey, String cutRule, int bucketAcl,
                         CosDownloadBean bean, String securityToken, String signature,
                         ICosDownloadCallback callback, CountDownLatch latch) {
        throw new UnsupportedOperationException("group D: downloadFromCos");
    }

    /** The watermark processing rule for waterMark under the rule's gravity, dx, dy, dissolve and blogo. */
    String buildWaterMark(String waterMark, String waterMarkParam, CosUploadPathRule rule) {
        throw new UnsupportedOperationException("group D: buildWaterMark");
    }

    /** Settings of an image or video upload task. */
    CosManager.TaskParams buildMediaUploadParams(String ruleName, GameUserInfo gameUserInfo, String fileName,
                                                 String contentMD5, String uploadPath, String waterMark,
                                                 String signature, long contentLength, int bucketAcl,
                                                 CosConfig cosConfig) {
        throw new UnsupportedOperationException("group D: buildMediaUploadParams");
    }

    /** Settings of a file upload task. */
    CosManager.TaskParams buildFileUploadParams(String ruleName, GameUserInfo gameUserInfo, String fileName,
                                                String contentMD5, String uploadPath, String signature,
                                                long contentLength, int bucketAcl, CosConfig cosConfig) {
        throw new UnsupportedOperationException("group D: buildFileUploadParams");
    }

    /** Upload path rules by rule name, with the upload path and storage config each rule gives. */
    static class PathRuleManager {

        CosUploadPathRule getPathRule(String ruleName) {
            throw new UnsupportedOperationException("group D: upload path rules");
        }

        String buildUploadPath(String host, String path) {
            throw new UnsupportedOperationException("group D: upload path");
        }

        CosConfig getUploadConfig(CosUploadPathRule rule) {
            throw new UnsupportedOperationException("group D: storage config of a path rule");
        }
    }

    /** Turns a download's requested file path (and its URL) into the local target path. */
    static class PathResolver {

        String resolvePath(Context context, String filePath, String url) {
            throw new UnsupportedOperationException("group D: download target path");
        }
    }
}
