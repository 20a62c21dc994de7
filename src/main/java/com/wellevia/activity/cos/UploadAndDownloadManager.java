/*
 * Handles every storage request of the SDK in three stages. First a platform call gives the upload
 * URL, or for a download the storage key. Next PathRuleManager gives a path rule with fresh
 * storage credentials. Last comes the CosManager or plain HTTP transfer. Platform calls run
 * through callPlatform on ThreadManager workers and block there. Plain uploads leave the later
 * stages to UploadImageUrlCallback, UploadFileUrlCallback and UploadVideoUrlCallback; signed
 * uploads and all downloads do them here. Callers get onFail with -502 for bad input or local
 * errors, -503 for a missing reply or rule, or the code the platform or storage gave.
 */
package com.wellevia.activity.cos;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.velrarex.cos.clients.ClientCache;
import com.velrarex.cos.config.CosConfig;
import com.velrarex.cos.params.UploadParams;
import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.bean.open.CosDownloadBean;
import com.wellevia.activity.bean.open.CosUploadBean;
import com.wellevia.activity.bean.open.CosUploadPathRule;
import com.wellevia.activity.bean.open.CosUploadSignatureBean;
import com.wellevia.activity.cache.ImageCacheManager;
import com.wellevia.activity.cos.callback.ICosDownloadCallback;
import com.wellevia.activity.cos.callback.ICosGetEncryptContentWithDataCallback;
import com.wellevia.activity.cos.callback.ICosGetEncryptContentWithFilePathCallback;
import com.wellevia.activity.cos.callback.ICosGetUploadUrlCallback;
import com.wellevia.activity.cos.callback.ICosSelectImgUploadParamCallback;
import com.wellevia.activity.cos.callback.ICosUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadParamCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideoCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideoParamCallback;
import com.wellevia.activity.manager.ActivityPlatformManager;
import com.wellevia.activity.manager.DomainManager;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.media.MediaPicker;
import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.media.scanner.MediaType;
import com.wellevia.activity.media.upload.UploadHelper;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.models.GameUserInfoHolder;
import com.wellevia.activity.net.CosRequestQueue;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.FileUtil;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.SignUtil;
import com.wellevia.cos.api.CosManager;
import com.wellevia.cos.api.CosTaskCallBack;
import com.wellevia.cos.api.result.UploadResult;
import com.wellevia.cos.api.result.UploadVideoResult;
import com.wellevia.sss.AmazonS3Client;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud-storage API of the SDK (ActivitySDK.cosAPI()): picks, uploads and downloads images,
 * videos and files, and gives the MD5 and length of content for signed uploads. The platform
 * (activity host, endpoints cos/…) gives the upload URL, the path rules, the storage config and the
 * storage key of a download, and hears the access URLs; CosManager stores the objects.
 */
public class UploadAndDownloadManager {

    /** Path rules of the picked avatar, images and videos. */
    public static final String RULE_AVATAR = "headPicture";
    public static final String RULE_IMAGE = "image";
    public static final String RULE_VIDEO = "video";

    /**
     * Made eagerly; the path rule cache and resolver below live as long as the process.
     */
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

    /** Lets the user pick images, uploads each under the rule "image", and gives their URLs and jsonInfos. */
    public void chooseImageUpload(final Activity activity, final ICosSelectImgUploadParamCallback callback) {
        // Cancelling the picker (a null or empty list) fails with -502 and uploads nothing;
        // otherwise UploadHelper uploads all picks, and its onSuccess reads each pick's result.
        new MediaPicker().setMediaType(MediaType.IMAGE).addSelectorListener(new MediaPicker.OnSelectorListener() {
            @Override
            public void onResult(final List<MediasInfo> medias) {
                if (medias == null || medias.isEmpty()) {
                    if (callback != null) {
                        callback.onFail(-502, "cancel.");
                    }
                    return;
                }
                UploadHelper.uploadImages(activity, medias, new UploadHelper.UploadListener() {
                    @Override
                    public void onSuccess() {
                        // The arrays follow the pick order, so urls[i] and jsonInfos[i] belong to
                        // the same image.
                        String[] urls = new String[medias.size()];
                        String[] jsonInfos = new String[medias.size()];
                        for (int i = 0; i < medias.size(); i++) {
                            urls[i] = medias.get(i).getMediaResult().getUrl();
                            jsonInfos[i] = medias.get(i).getMediaResult().getJsonInfo();
                        }
                        if (callback != null) {
                            callback.onSuccess(urls, jsonInfos);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onFail(code, msg);
                        }
                    }
                });
            }
        }).start(activity);
    }

    /** Lets the user pick one image, crops its centre square and uploads it under the rule "headPicture". */
    public void chooseAvatarUpload(Activity activity, ICosUploadParamCallback callback) {
        // The uuid is made now, before the picker opens, so the whole avatar flow reports under
        // one id; the picker allows one image and crops it.
        new MediaPicker().setMediaType(MediaType.IMAGE).setMaxCount(1).setCrop(true)
                .addSelectorListener(new ChooseAvatarListener(new ChooseAvatarRequest(this, activity,
                        UUID.randomUUID().toString(), callback)))
                .start(activity);
    }

    /** Lets the user pick one video and uploads it, with its cover, under the rule "video". */
    public void chooseVideoUpload(final Activity activity, final ICosUploadVideoParamCallback callback) {
        // Made before the picker opens, so a cancel and the later upload report the same id.
        final String uuid = UUID.randomUUID().toString();
        new MediaPicker().setMediaType(MediaType.VIDEO).setMaxCount(1).addSelectorListener(new MediaPicker.OnSelectorListener() {
            @Override
            public void onResult(List<MediasInfo> medias) {
                if (medias == null || medias.isEmpty()) {
                    if (callback != null) {
                        callback.onFail(uuid, -502, "cancel.");
                    }
                    return;
                }
                // Only the first pick is used. fileName("", path, uuid) takes the picked file's
                // own name, for example /sdcard/v.mp4 gives v.mp4, and the path prefix, watermark
                // and its params go as empty strings.
                String path = medias.get(0).getPath();
                uploadVideoFromPath(activity.getBaseContext(), path, RULE_VIDEO, "", fileName("", path, uuid), "", "",
                        uuid, callback);
            }
        }).start(activity);
    }

    /** Deletes the downloaded images kept in the image cache, the downloaded objects and the upload copies. */
    public void clearCache() {
        ImageCacheManager.getInstance().clearCache();
        // Without a context only the image cache is cleared; a missing dir lists as null and is
        // skipped.
        Context context = ThreadManager.getInstance().getContext();
        for (String dir : new String[] {"wp_cos_download", "wp_cos_upload"}) {
            File[] files = context == null ? null : new File(context.getCacheDir(), dir).listFiles();
            for (File file : files == null ? new File[0] : files) {
                FileUtil.deleteFile(file);
            }
        }
    }

    /**
     * A null bean fails with an empty uuid. Without data, the file at bean.filePath is read and
     * uploaded; with data, the bytes are uploaded directly and filePath is ignored.
     */
    public void uploadImage(Context context, CosUploadBean bean, ICosUploadParamCallback callback) {
        if (bean == null) {
            if (callback != null) {
                callback.onFail("", -502, "uploadImage bean is null.");
            }
            return;
        }
        if (bean.data == null) {
            uploadImageFromPath(context, bean.filePath, bean.businessType, bean.uploadUrl, bean.customFileName,
                    bean.waterMark, bean.watermarkRuleExtend, bean.uuid, callback);
            return;
        }
        // path is null here, so the name is customFileName, else the uuid, else a new random id.
        String fileName = fileName(bean.customFileName, null, bean.uuid);
        // The callback carries every setting and the bytes on to the upload once the platform
        // gives the URL.
        getCosUploadUrl(context, bean.businessType, bean.uuid, fileName, new UploadImageUrlCallback(this, bean.uploadUrl,
                bean.businessType, callback, bean.uuid, bean.waterMark, context, user(context), fileName,
                bean.watermarkRuleExtend, bean.data));
    }

    /**
     * Images and files share uploadSigned with a plain callback; uploadSignatureVideo passes a
     * video callback instead, and that changes how the content is sent.
     */
    public void uploadSignatureImage(Context context, String signature, CosUploadSignatureBean bean, ICosUploadCallback callback) {
        uploadSigned(context, signature, bean, callback, null);
    }

    public void downloadImage(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        // Images pass true, files and videos false; the flag travels to ImageRequestListener.
        download(context, bean, true, callback);
    }

    public void uploadFile(Context context, CosUploadBean bean, ICosUploadCallback callback) {
        // Bytes take precedence over filePath: toFile writes them to a fresh cache file first, so
        // the upload always works from a path, and a failed write gives null.
        String path = bean == null ? null : bean.data != null ? toFile(context, bean.data) : bean.filePath;
        // Fails with -502 when neither source yields an existing regular file.
        if (path == null || !new File(path).isFile()) {
            if (callback != null) {
                callback.onFail(bean == null ? "" : bean.uuid, -502, "uploadFile no content. filePath = " + path);
            }
            return;
        }
        // The temp copy's random name is never used: with data the path argument is null, so the
        // name is customFileName or the uuid.
        String fileName = fileName(bean.customFileName, bean.data != null ? null : path, bean.uuid);
        getCosUploadUrl(context, bean.businessType, bean.uuid, fileName, new UploadFileUrlCallback(this, bean.uploadUrl,
                bean.businessType, callback, bean.uuid, context, user(context), fileName, path));
    }

    public void uploadSignatureFile(Context context, String signature, CosUploadSignatureBean bean, ICosUploadCallback callback) {
        uploadSigned(context, signature, bean, callback, null);
    }

    public void downloadFile(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        download(context, bean, false, callback);
    }

    public void uploadVideo(Context context, CosUploadBean bean, ICosUploadVideoParamCallback callback) {
        // Same content rule as uploadFile: bytes become a cache file first, and only a caller's
        // own path can supply the object name.
        String path = bean == null ? null : bean.data != null ? toFile(context, bean.data) : bean.filePath;
        if (path == null || !new File(path).isFile()) {
            if (callback != null) {
                callback.onFail(bean == null ? "" : bean.uuid, -502, "uploadVideo no content. filePath = " + path);
            }
            return;
        }
        uploadVideoFromPath(context, path, bean.businessType, bean.uploadUrl,
                fileName(bean.customFileName, bean.data != null ? null : path, bean.uuid), bean.waterMark,
                bean.watermarkRuleExtend, bean.uuid, callback);
    }

    public void uploadSignatureVideo(Context context, String signature, CosUploadSignatureBean bean, ICosUploadVideoCallback callback) {
        // Only the video callback is set, so uploadSigned takes its video branch.
        uploadSigned(context, signature, bean, null, callback);
    }

    public void downloadVideo(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        download(context, bean, false, callback);
    }

    public void downloadSignatureImage(Context context, String securityToken, String signature, CosDownloadBean bean, ICosDownloadCallback callback) {
        // Image, video and file signed downloads all take the same route; the kind makes no
        // difference here.
        downloadSigned(context, securityToken, signature, bean, callback);
    }

    public void downloadSignatureVideo(Context context, String securityToken, String signature, CosDownloadBean bean, ICosDownloadCallback callback) {
        downloadSigned(context, securityToken, signature, bean, callback);
    }

    public void downloadSignatureFile(Context context, String securityToken, String signature, CosDownloadBean bean, ICosDownloadCallback callback) {
        downloadSigned(context, securityToken, signature, bean, callback);
    }

    /**
     * Gives the Content-MD5 (Base64 of the MD5 digest), the length and the path of the file at
     * filePath, for a signed upload of that file; with needEncrypt, of an encrypted copy of it (see
     * encrypt).
     */
    public void getContentWithFilePath(Context context, String filePath, String businessType, boolean needEncrypt,
                                       ICosGetEncryptContentWithFilePathCallback callback) {
        // With no callback there is nobody to answer, so nothing is read or encrypted.
        if (callback == null) {
            return;
        }
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            callback.onFail(-502, "getContentWithFilePath file not exist. filePath = " + filePath);
            return;
        }
        try {
            if (needEncrypt) {
                // The copy goes to cache/wp_cos_encrypt/<name>.enc, so two files with the same
                // name share that copy, and the later call overwrites it.
                File encrypted = new File(new File(context.getCacheDir(), "wp_cos_encrypt"), file.getName() + ".enc");
                encrypted.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(encrypted)) {
                    encrypt(in, out);
                }
                // From here on, the digest and length are those of the encrypted copy, which is
                // the content to upload.
                file = encrypted;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = new FileInputStream(file)) {
                // The file is hashed in 8 KB chunks, so a large file need not fit in memory.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            }
            // A 16-byte digest gives 24 Base64 characters with no line breaks. The path returned
            // is the encrypted copy when encrypting, else the caller's own filePath.
            callback.onSuccess(Base64.encodeToString(digest.digest(), Base64.NO_WRAP), file.length(),
                    needEncrypt ? file.getPath() : filePath);
        } catch (Exception e) {
            Logger.e("UploadAndDownloadManager getContentWithFilePath error. e = " + e);
            // Any read, encrypt or digest failure, a missing app signature included, ends here
            // with -502.
            callback.onFail(-502, "getContentWithFilePath read fail. filePath = " + filePath);
        }
    }

    /**
     * Gives the Content-MD5 (Base64 of the MD5 digest) and the length of data, and data, for a
     * signed upload of those bytes; with needEncrypt, of data encrypted (see encrypt).
     */
    public void getContentWithData(Context context, byte[] data, String businessType, boolean needEncrypt,
                                   ICosGetEncryptContentWithDataCallback callback) {
        if (callback == null) {
            return;
        }
        // A null array fails at once with -502; an empty one is hashed like any other.
        if (data == null) {
            callback.onFail(-502, "getContentWithData data is null.");
            return;
        }
        try {
            if (needEncrypt) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                encrypt(new java.io.ByteArrayInputStream(data), out);
                // The MD5 and length returned are those of the encrypted form. Example: 32 input
                // bytes pad to 48 under PKCS5, since already-aligned input gets a whole extra
                // block, and the 16-byte IV brings the length to 64.
                data = out.toByteArray();
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            // The data handed back is the array that was hashed, so exactly it has to be uploaded
            // for the MD5 to match.
            callback.onSuccess(Base64.encodeToString(md5, Base64.NO_WRAP), data.length, data);
        } catch (Exception e) {
            Logger.e("UploadAndDownloadManager getContentWithData error. e = " + e);
            callback.onFail(-502, "getContentWithData md5 fail.");
        }
    }

    /**
     * Encrypts for needEncrypt: AES/CBC/PKCS5Padding under the first 16 bytes of the MD5 of the app's
     * signature (the secret the app shares with its server), a random 16-byte IV written first.
     */
    private static void encrypt(InputStream in, OutputStream out) throws Exception {
        // The secret is looked up by the current app id; without one, the IllegalStateException
        // reaches the caller's catch and becomes onFail with -502.
        ActivityConfig config = ActivitySDK.getInstance().getConfig();
        String secret = config == null || config.mSignatureInfo == null ? null
                : config.mSignatureInfo.get(ThreadManager.getInstance().getAppId());
        if (TextUtils.isEmpty(secret)) {
            throw new IllegalStateException("no app signature to encrypt with");
        }
        // The 16-byte MD5 is used whole as an AES-128 key.
        byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
        // A fresh random IV on each call means the same input encrypts, and so hashes, differently
        // every time; an MD5 from one call fits only that call's output.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // The IV goes out in clear before the ciphertext, so the output length is 16 plus the
        // padded length.
        out.write(iv);
        // Closing the CipherOutputStream writes the final padded block and also closes out.
        try (OutputStream encrypted = new CipherOutputStream(out, cipher)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                encrypted.write(buffer, 0, read);
            }
        }
    }

    /** Uploads the image file at path under the rule ruleName (used for the avatar). */
    void uploadImageFromPath(Context context, String path, String ruleName, String pathPrefix, String fileName,
                             String waterMark, String waterMarkParam, String uuid, ICosUploadParamCallback callback) {
        // String.valueOf keeps a null path from throwing in the File constructor; an unreadable
        // file gives null and fails with -502 before any network call.
        byte[] data = FileUtil.readBytes(new File(String.valueOf(path)));
        if (data == null) {
            Logger.e("UploadAndDownloadManager uploadImageFromPath read fail. path = " + path);
            if (callback != null) {
                callback.onFail(uuid, -502, "uploadImage no content. filePath = " + path);
            }
            return;
        }
        // The file's own name is used unless customFileName is set.
        String name = fileName(fileName, path, uuid);
        getCosUploadUrl(context, ruleName, uuid, name, new UploadImageUrlCallback(this, pathPrefix, ruleName, callback,
                uuid, waterMark, context, user(context), name, waterMarkParam, data));
    }

    /** Uploads the video file at path under the rule ruleName; its cover is reported under uuid + "_cover". */
    private void uploadVideoFromPath(Context context, String path, String ruleName, String pathPrefix, String fileName,
                                     String waterMark, String waterMarkParam, String uuid,
                                     ICosUploadVideoParamCallback callback) {
        // The video goes under uuid and its cover under uuid + "_cover"; for example, abc gives
        // abc_cover.
        getCosUploadUrl(context, ruleName, uuid, fileName, new UploadVideoUrlCallback(this, pathPrefix, ruleName, callback,
                uuid, waterMark, context, user(context), fileName, waterMarkParam, path, uuid + "_cover"));
    }

    /**
     * A signed upload (image or file: callback; video: videoCallback): the upload URL and path rule
     * as for the others, then the content stored under the caller's signature of its MD5 and length.
     */
    private void uploadSigned(final Context context, final String signature, final CosUploadSignatureBean bean,
                              final ICosUploadCallback callback, final ICosUploadVideoCallback videoCallback) {
        // path is a cache copy of the bytes only for a video; otherwise it is the caller's
        // filePath, which may be null.
        final String uuid = bean == null ? "" : bean.uuid;
        final String path = bean == null ? null : bean.data != null && videoCallback != null ? toFile(context, bean.data) : bean.filePath;
        // Fails with -502 when bean is null, or when the content has to come from a file (no
        // bytes, or a video) and that file is missing; images and files given as bytes skip the
        // path check.
        if (bean == null || (bean.data == null || videoCallback != null) && (path == null || !new File(path).isFile())) {
            failSigned(callback, videoCallback, uuid, -502, "upload signature no content.");
            return;
        }
        // Bytes never supply a name, so only a caller's file path can.
        final String fileName = fileName(bean.customFileName, bean.data != null ? null : path, uuid);
        getCosUploadUrl(context, bean.businessType, uuid, fileName, new ICosGetUploadUrlCallback() {
            @Override
            public void onSuccess(String url) {
                // The caller's uploadUrl wins over the platform's. This runs on getCosUploadUrl's
                // worker thread, so the rule lookup may block on a platform call.
                String uploadUrl = TextUtils.isEmpty(bean.uploadUrl) ? url : bean.uploadUrl;
                CosUploadPathRule rule = pathRuleManager.getPathRule(bean.businessType);
                // Either one missing fails with -503 before any storage work.
                if (TextUtils.isEmpty(uploadUrl) || rule == null) {
                    failSigned(callback, videoCallback, uuid, -503, "upload signature url or cosUploadPathRule is empty.");
                    return;
                }
                // Credentials come new from the platform for every upload through getUploadConfig;
                // contentMD5 and contentLength go as the caller gave them.
                CosManager.TaskParams params = buildFileUploadParams(bean.businessType, user(context), fileName,
                        bean.contentMD5, pathRuleManager.buildUploadPath(rule.getHost(), uploadUrl), signature,
                        bean.contentLength, rule.getBucketAcl(), pathRuleManager.getUploadConfig(rule));
                CosTaskCallBack<UploadResult> done = new CosTaskCallBack<UploadResult>() {
                    @Override
                    public void onSuccess(UploadResult result) {
                        if (videoCallback != null) {
                            // For videos the result is cast to UploadVideoResult, and a null cover
                            // is passed as an empty string.
                            String cover = ((UploadVideoResult) result).videoCover;
                            videoCallback.onSuccess(uuid, cover == null ? "" : cover, result.accessUrl);
                        } else if (callback != null) {
                            callback.onSuccess(uuid, result.accessUrl);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        failSigned(callback, videoCallback, uuid, code, "CosManager upload signature onFail, cos : " + msg);
                    }

                    // Progress is not passed on.
                    @Override
                    public void onProgress(long complete, long target) {
                    }
                };
                // Videos always upload from a path, images and files with bytes upload the bytes,
                // and the rest upload the file at path.
                if (videoCallback != null) {
                    CosManager.getInstance().uploadVideo(context, params, path, done);
                } else if (bean.data != null) {
                    CosManager.getInstance().uploadImage(context, params, bean.data, done);
                } else {
                    CosManager.getInstance().uploadFile(context, params, path, done);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                failSigned(callback, videoCallback, uuid, code, "upload signature getCosUploadUrl onFail, msg : " + msg);
            }
        });
    }

    /**
     * Both callbacks are told when both are set; the uploadSigned entry points always pass one of
     * them as null.
     */
    private static void failSigned(ICosUploadCallback callback, ICosUploadVideoCallback videoCallback, String uuid,
                                   int code, String msg) {
        Logger.e("UploadAndDownloadManager upload signature onFail uuid = " + uuid + ", code = " + code + ", msg = " + msg);
        if (callback != null) {
            callback.onFail(uuid, code, msg);
        }
        if (videoCallback != null) {
            videoCallback.onFail(uuid, code, msg);
        }
    }

    /** Asks the platform for the upload URL (a path prefix) of a new object under ruleName. */
    private void getCosUploadUrl(Context context, final String ruleName, final String uuid, final String fileName,
                                 final ICosGetUploadUrlCallback callback) {
        // The request runs on a ThreadManager worker, and the callback is called there, not on the
        // caller's thread.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("businessType", ruleName);
                params.put("uuid", uuid);
                params.put("fileName", fileName);
                JSONObject reply = callPlatform("uploadUrl", params);
                // No reply fails with -503; a non-zero code, or a missing one read as -1, passes
                // the platform's code and message through.
                if (reply == null) {
                    callback.onFail(-503, "network request error");
                } else if (reply.optInt("code", -1) != 0) {
                    callback.onFail(reply.optInt("code", -1), reply.optString("message"));
                } else {
                    JSONObject result = reply.optJSONObject("result");
                    // A missing result gives an empty URL, which the signed upload treats as a
                    // failure unless the caller gave uploadUrl.
                    callback.onSuccess(result == null ? "" : result.optString("url"));
                }
            }
        });
    }

    /** A download: the storage key from the platform, then the image cache (public) or the storage. */
    private void download(final Context context, final CosDownloadBean bean, final boolean image,
                          final ICosDownloadCallback callback) {
        if (bean == null) {
            // There is no latch yet, so only the callback is told.
            notifyDownloadFail(callback, "", -502, "download bean is null.", null);
            return;
        }
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // The rule is looked up on the worker because the lookup may call the platform.
                // With no rule, the bucket ACL is 0, which downloadFromCos fetches without
                // presigning.
                CosUploadPathRule rule = pathRuleManager.getPathRule(bean.businessType);
                // Each download gets its own latch of count 1, released by notifyDownloadSuccess
                // or notifyDownloadFail.
                CosRequestQueue.add(downloadKeyRequest(context, bean), new ImageRequestListener(UploadAndDownloadManager.this,
                        bean, image, rule == null ? 0 : rule.getBucketAcl(), context, callback, new CountDownLatch(1)));
            }
        });
    }

    /** A download under the caller's security token and signature. */
    private void downloadSigned(final Context context, final String securityToken, final String signature,
                                final CosDownloadBean bean, final ICosDownloadCallback callback) {
        if (bean == null) {
            notifyDownloadFail(callback, "", -502, "download bean is null.", null);
            return;
        }
        // Unlike download, this queues the key request straight from the calling thread and looks
        // up no rule.
        CosRequestQueue.add(downloadKeyRequest(context, bean), new CosRequestQueue.RequestListener() {
            @Override
            public void onError(Throwable error) {
                notifyDownloadFail(callback, bean.uuid, -503, "network request error", null);
            }

            @Override
            public void onSuccess(String key) {
                // An empty key from the platform falls back to the caller's url.
                String storageKey = TextUtils.isEmpty(key) ? bean.url : key;
                // No cutRule and no latch. A non-empty signature signs the URL first; with an
                // empty one, bucketAcl 1 makes downloadFromCos presign with the rule's credentials
                // instead.
                downloadFromCos(context, storageKey, storageKey, "", 1, bean, securityToken, signature, callback, null);
            }
        });
    }

    /**
     * The bean's fields go as given, null ones included.
     */
    private static HttpRequest downloadKeyRequest(Context context, CosDownloadBean bean) {
        Map<String, String> params = new HashMap<>();
        params.put("businessType", bean.businessType);
        params.put("url", bean.url);
        params.put("customFileName", bean.customFileName);
        params.put("pathPrefix", bean.pathPrefix);
        return platformRequest(context, "downloadUrl", params);
    }

    /** Reports a failed download, then releases the request's latch. */
    void notifyDownloadFail(ICosDownloadCallback callback, String uuid, int code, String msg, CountDownLatch latch) {
        // The callback runs before countDown, so a thread awaiting the latch resumes only after
        // the caller has been told.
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
        // Same order as notifyDownloadFail: callback first, then the latch.
        Logger.d("UploadAndDownloadManager notifyDownloadSuccess uuid = " + uuid + ", path = " + path);
        if (callback != null) {
            callback.onSuccess(uuid, path, data);
        }
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Downloads the object storageKey (by downloadKey, an object URL) straight from the storage: with
     * the caller's security token and signature when given, presigned with the rule's storage
     * credentials for a private bucket (bucketAcl not 0), else plainly; cutRule goes along as the
     * "process" parameter. The bytes are kept in the cache (or at the bean's file path).
     */
    void downloadFromCos(Context context, String storageKey, String downloadKey, String cutRule, int bucketAcl,
                         CosDownloadBean bean, String securityToken, String signature,
                         ICosDownloadCallback callback, CountDownLatch latch) {
        String target = isHttp(downloadKey) ? downloadKey : storageKey;
        if (!isHttp(target)) {
            notifyDownloadFail(callback, bean.uuid, -502, "download key is not a storage url: " + downloadKey, latch);
            return;
        }
        try {
            URL url = new URL(target);
            if (!TextUtils.isEmpty(signature)) {
                // Both values are URL-encoded into a new query on target.
                url = new URL(target + "?securityToken=" + URLEncoder.encode(String.valueOf(securityToken), "UTF-8")
                        + "&signature=" + URLEncoder.encode(signature, "UTF-8"));
            } else if (bucketAcl != 0) {
                // Presigning needs the rule's storage config, fetched new here; without one, the
                // IOException becomes onFail with -502.
                CosConfig config = pathRuleManager.getUploadConfig(pathRuleManager.getPathRule(bean.businessType));
                if (config == null) {
                    throw new IOException("no storage config for " + bean.businessType);
                }
                // The URL path is split into bucket and key: /b/a/x.png gives b and a/x.png, and
                // /b alone gives b and an empty key.
                String[] bucketAndKey = url.getPath().substring(1).split("/", 2);
                UploadParams params = UploadParams.from(config);
                AmazonS3Client client;
                // Getting and updating the cached client happen under one lock on
                // ClientCache.class, so two downloads cannot interleave the two steps.
                synchronized (ClientCache.class) {
                    client = ClientCache.getClient(context, config.getBucket(), params.credentials, params.region,
                            params.fullUploadHost);
                    ClientCache.updateClient(config.getBucket(), config);
                }
                // The presigned URL expires 10 minutes (600000 ms) from now.
                url = client.generatePresignedUrl(bucketAndKey[0], bucketAndKey.length > 1 ? bucketAndKey[1] : "",
                        new Date(System.currentTimeMillis() + 10 * 60 * 1000L));
            }
            if (!TextUtils.isEmpty(cutRule)) {
                // process joins a query already present with &, else starts one with ?, so it also
                // works after a signed or presigned URL.
                url = new URL(url + (url.getQuery() == null ? "?" : "&") + "process=" + URLEncoder.encode(cutRule, "UTF-8"));
            }
            byte[] bytes = get(url);
            // The cache name is the hex hashCode of target plus its last path segment, so the same
            // URL always lands on the same file, which a new download overwrites; a negative
            // hashCode gives eight hex digits.
            String name = Integer.toHexString(target.hashCode()) + "_" + Uri.parse(target).getLastPathSegment();
            // The caller's file path is used only when needFilePath is set and filePath is
            // non-empty.
            File file = bean.needFilePath && !TextUtils.isEmpty(bean.filePath)
                    ? new File(pathResolver.resolvePath(context, bean.filePath, bean.url))
                    : new File(new File(context.getCacheDir(), "wp_cos_download"), name);
            // The result is not checked; if the dir is still missing, the write below throws and
            // is reported.
            FileUtil.createOrExistsDir(file.getParentFile());
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            notifyDownloadSuccess(callback, bean.uuid, file.getPath(), bytes, latch);
        } catch (Exception e) {
            // Any failure here, an HTTP status included, becomes -502 with the storage key and the
            // exception message.
            notifyDownloadFail(callback, bean.uuid, -502, "downloadFromCos fail. key = " + storageKey + ", " + e.getMessage(), latch);
        }
    }

    private static boolean isHttp(String key) {
        return key != null && (key.startsWith("http://") || key.startsWith("https://"));
    }

    /**
     * Non-2xx answers throw, and the connection is closed on every path.
     */
    private static byte[] get(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            return FileUtil.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The watermark processing rule for the image at URL waterMark, placed by the rule's gravity, dx,
     * dy, dissolve and blogo, waterMarkParam appended; "" without a watermark.
     */
    String buildWaterMark(String waterMark, String waterMarkParam, CosUploadPathRule rule) {
        // rule must be non-null once waterMark is set, since its fields are read. Example:
        // waterMark a is encoded URL-safe as YQ==, giving watermark/image/YQ==/gravity/..., with
        // "/" plus waterMarkParam at the end when one is given.
        if (TextUtils.isEmpty(waterMark)) {
            return "";
        }
        return "watermark/image/" + Base64.encodeToString(waterMark.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP) + "/gravity/" + rule.getGravity() + "/dx/" + rule.getDx() + "/dy/"
                + rule.getDy() + "/dissolve/" + rule.getDissolve() + "/blogo/" + rule.getBlogo()
                + (TextUtils.isEmpty(waterMarkParam) ? "" : "/" + waterMarkParam);
    }

    /** Settings of an image or video upload task. */
    CosManager.TaskParams buildMediaUploadParams(String ruleName, GameUserInfo gameUserInfo, String fileName,
                                                 String contentMD5, String uploadPath, String waterMark,
                                                 String signature, long contentLength, int bucketAcl,
                                                 CosConfig cosConfig) {
        CosManager.TaskParams params = buildFileUploadParams(ruleName, gameUserInfo, fileName, contentMD5, uploadPath,
                signature, contentLength, bucketAcl, cosConfig);
        // The watermark rule is the only difference from a file upload.
        params.waterMark = waterMark;
        return params;
    }

    /** Settings of a file upload task; the access URL is to be reported when the rule says isMustUpload 1. */
    CosManager.TaskParams buildFileUploadParams(String ruleName, GameUserInfo gameUserInfo, String fileName,
                                                String contentMD5, String uploadPath, String signature,
                                                long contentLength, int bucketAcl, CosConfig cosConfig) {
        CosManager.TaskParams params = new CosManager.TaskParams();
        // The rule is looked up again by name, which may fetch the rules on first use.
        CosUploadPathRule rule = pathRuleManager.getPathRule(ruleName);
        params.ruleName = ruleName;
        params.fileName = fileName;
        params.contentMD5 = contentMD5;
        params.uploadPath = uploadPath;
        params.signature = signature;
        params.contentLength = contentLength;
        params.bucketAcl = bucketAcl;
        // With no rule, isUploadUrl is 0.
        params.isUploadUrl = rule == null ? 0 : rule.getIsMustUpload();
        params.cosConfig = cosConfig;
        return params;
    }

    private static GameUserInfo user(Context context) {
        return GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
    }

    /** The object's name: customFileName, else the file's name, else uuid, else a new id. */
    private static String fileName(String customFileName, String path, String uuid) {
        // Example: customFileName empty with path /a/b.png gives b.png; both empty with uuid u1
        // gives u1; all empty gives a new random UUID.
        if (!TextUtils.isEmpty(customFileName)) {
            return customFileName;
        }
        if (!TextUtils.isEmpty(path)) {
            return new File(path).getName();
        }
        return TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString() : uuid;
    }

    /** The bytes written to a new file in the cache, for the uploads that take a path; null on failure. */
    private static String toFile(Context context, byte[] data) {
        // Each call gets a new random name under cache/wp_cos_upload, which clearCache empties; a
        // directory that cannot be made shows up as the IOException on write.
        File file = new File(new File(context.getCacheDir(), "wp_cos_upload"), UUID.randomUUID().toString());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getPath();
        } catch (IOException e) {
            Logger.e("UploadAndDownloadManager toFile fail. e = " + e);
            return null;
        }
    }

    /**
     * A POST to the platform's storage endpoint cos/&lt;name&gt; on the activity host, with the app and
     * player params and params, signed with the app's signature like the other platform requests.
     */
    static HttpRequest platformRequest(Context context, String name, Map<String, String> params) {
        String appId = ThreadManager.getInstance().getAppId();
        // The app and player params are merged with the request's own params before signing.
        HashMap<String, String> all = ActivityPlatformManager.buildUserParamsWithExtend(appId, context, null, params);
        ActivityConfig config = ActivitySDK.getInstance().getConfig();
        String signature = config == null || config.mSignatureInfo == null ? null : config.mSignatureInfo.get(appId);
        if (!TextUtils.isEmpty(signature)) {
            // t is added before signing so that sign covers the timestamp; with no app signature,
            // neither t nor sign is sent.
            all.put("t", String.valueOf(System.currentTimeMillis()));
            all.put("sign", SignUtil.sign(all, signature));
        }
        // The request is only built here; whoever gets it calls execute.
        HttpRequest request = new HttpRequest(DomainManager.getInstance().getActivityHost() + "/activity/mobile/cos/" + name,
                HttpRequest.Method.POST);
        for (Map.Entry<String, String> param : all.entrySet()) {
            request.addParam(param.getKey(), param.getValue());
        }
        return request;
    }

    /** Runs a platform request on this thread: its reply, or null when none could be had or read. */
    private static JSONObject callPlatform(String name, Map<String, String> params) {
        // A one-slot array lets the anonymous callback hand back the reply; it stays null unless
        // onResponse parsed JSON before execute returned.
        final JSONObject[] reply = new JSONObject[1];
        platformRequest(ThreadManager.getInstance().getContext(), name, params).execute(new ResponseCallback<String>() {
            @Override
            public void onResponse(String json) {
                try {
                    reply[0] = new JSONObject(json);
                } catch (Exception e) {
                    Logger.e("UploadAndDownloadManager " + name + " reply is not JSON: " + json);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.e("UploadAndDownloadManager " + name + " request error: " + throwable);
            }
        });
        return reply[0];
    }

    /**
     * Upload path rules by rule name, fetched from the platform (cos/pathRules) for the app on first
     * use, with the upload path and the storage config (cos/credential) each rule gives.
     */
    static class PathRuleManager {

        /**
         * Keyed by app id, so a different app id fetches its own rules.
         */
        private final Map<String, Map<String, CosUploadPathRule>> rulesByApp = new HashMap<>();

        /**
         * The lock spans the fetch, so concurrent first calls wait and fetch only once; a failed
         * fetch caches nothing and is retried on the next call.
         */
        synchronized CosUploadPathRule getPathRule(String ruleName) {
            String appId = ThreadManager.getInstance().getAppId();
            Map<String, CosUploadPathRule> rules = rulesByApp.get(appId);
            if (rules == null) {
                JSONObject reply = callPlatform("pathRules", new HashMap<String, String>());
                JSONObject result = reply == null || reply.optInt("code", -1) != 0 ? null : reply.optJSONObject("result");
                if (result == null) {
                    return null;
                }
                rules = JsonUtils.fromJson(result.toString(), new TypeToken<Map<String, CosUploadPathRule>>() {
                }.getType());
                rulesByApp.put(appId, rules);
            }
            // A null ruleName, or rules that parsed to null, gives null.
            return ruleName == null || rules == null ? null : rules.get(ruleName);
        }

        /** host and path joined by "/", without leading, trailing or doubled slashes. */
        String buildUploadPath(String host, String path) {
            // Example: host h/ and path /a/b/ join to h///a/b/, collapse to h/a/b/ and lose the
            // trailing slash, giving h/a/b. Both null give an empty string.
            String joined = (host == null ? "" : host) + "/" + (path == null ? "" : path);
            return joined.replaceAll("/+", "/").replaceAll("^/|/$", "");
        }

        /** New temporary storage credentials, bucket and host for the rule's bucket ACL; null on failure. */
        CosConfig getUploadConfig(CosUploadPathRule rule) {
            // Not cached: every call asks the platform for new credentials.
            if (rule == null) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            params.put("bucketAcl", String.valueOf(rule.getBucketAcl()));
            JSONObject reply = callPlatform("credential", params);
            JSONObject result = reply == null || reply.optInt("code", -1) != 0 ? null : reply.optJSONObject("result");
            if (result == null) {
                return null;
            }
            // Missing fields become empty strings through optString.
            return new CosConfig(result.optString("region"), result.optString("tmpSecretId"),
                    result.optString("tmpSecretKey"), result.optString("sessionToken"), result.optString("bucket"),
                    result.optString("fullUploadHost"));
        }
    }

    /** Turns a download's requested file path (and its URL) into the local target path. */
    static class PathResolver {

        /**
         * filePath as it is when absolute, else under the app's files dir; a directory (or a path
         * ending in "/") gets the URL's last segment as the file name.
         */
        String resolvePath(Context context, String filePath, String url) {
            // filePath must not be null. Example: img/ with url .../p/x.png gives
            // <filesDir>/img/x.png.
            File file = new File(filePath);
            if (!file.isAbsolute()) {
                file = new File(context.getFilesDir(), filePath);
            }
            // The trailing-slash test is needed because a directory that does not exist yet is not
            // isDirectory; with no last segment, the name is download.
            if (filePath.endsWith("/") || file.isDirectory()) {
                String name = url == null ? null : Uri.parse(url).getLastPathSegment();
                file = new File(file, TextUtils.isEmpty(name) ? "download" : name);
            }
            return file.getPath();
        }
    }
}
