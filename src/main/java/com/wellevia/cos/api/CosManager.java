/*
 * Every upload funnels into put, which checks the config and the file, then builds the key, the
 * optional task headers and a jsonInfo string. It takes the cached client and TransferUtility
 * under a lock and starts the transfer. The transfer listener forwards progress and errors to the
 * caller's callback. On completion it passes the resource url to a Stored step that each public
 * method supplies: uploadImage deletes its temp file, uploadFile reports, and uploadVideo chains a
 * second put for a cover image. Failures raised here use code -502.
 */
package com.wellevia.cos.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.velrarex.cos.clients.ClientCache;
import com.velrarex.cos.config.CosConfig;
import com.wellevia.cos.api.result.UploadResult;
import com.wellevia.cos.api.result.UploadVideoResult;
import com.wellevia.sss.AmazonS3Client;
import com.wellevia.sss.AmazonServiceException;
import com.wellevia.sss.ObjectMetadata;
import com.wellevia.sss.transferutility.TransferListener;
import com.wellevia.sss.transferutility.TransferState;
import com.wellevia.sss.transferutility.TransferUtility;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Puts images, videos and files into the cloud object storage and reports each task through a
 * {@link CosTaskCallBack}. Each object goes through the client and TransferUtility that
 * {@link ClientCache} keeps for the config's bucket, refreshed with the config's temporary
 * credentials, under the key "&lt;uploadPath&gt;/&lt;fileName&gt;".
 */
public class CosManager {

    private static final CosManager INSTANCE = new CosManager();

    private CosManager() {
    }

    public static CosManager getInstance() {
        return INSTANCE;
    }

    /** Uploads the image bytes under the path that params give. */
    public void uploadImage(Context context, TaskParams params, byte[] data, final CosTaskCallBack<? super UploadResult> callBack) {
        // The bytes are first written to a uniquely named file in the cache directory's
        // wp_cos_upload folder, because put uploads only files.
        final File file = new File(new File(context.getCacheDir(), "wp_cos_upload"), UUID.randomUUID().toString());
        try {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        } catch (Exception e) {
            // A write failure reports -502 and uploads nothing.
            callBack.onFail(-502, "write upload data fail " + e);
            return;
        }
        put(context, params, file, params.fileName, true, callBack, new Stored() {
            @Override
            public void onStored(String url, String jsonInfo) {
                // The temp file is deleted only after the object is stored.
                file.delete();
                callBack.onSuccess(result(new UploadResult(), params, url, jsonInfo));
            }
        });
    }

    /**
     * Uploads the video file at videoPath under the path that params give, then its cover image:
     * the video's first frame, or a plain black frame when none can be decoded.
     */
    public void uploadVideo(final Context context, final TaskParams params, final String videoPath,
                            final CosTaskCallBack<? super UploadVideoResult> callBack) {
        put(context, params, new File(videoPath), params.fileName, true, callBack, new Stored() {
            @Override
            public void onStored(final String url, final String jsonInfo) {
                // The cover is made only after the video is stored, so a failed video upload makes
                // no cover.
                final File cover = cover(context, videoPath);
                String name = TextUtils.isEmpty(params.fileName) ? new File(videoPath).getName() : params.fileName;
                // Example: clip.mp4 gives clip_cover.jpg, and a name with no dot, such as clip,
                // gives the same; an empty fileName falls back to the video file's own name.
                String coverName = (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + "_cover.jpg";
                final UploadVideoResult result = result(new UploadVideoResult(), params, url, jsonInfo);
                // Without a cover file the video still succeeds, with videoCover left unset.
                if (cover == null) {
                    callBack.onSuccess(result);
                    return;
                }
                // The cover goes to the same upload path without task headers, so it carries
                // neither the signature nor the watermark.
                put(context, params, cover, coverName, false, new CosTaskCallBack<Object>() {
                    // Ignored, because success is reported by the Stored step below, which fills
                    // in videoCover.
                    @Override
                    public void onSuccess(Object ignored) {
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // A cover failure fails the whole call with the cover's code and message,
                        // even though the video object is already stored.
                        cover.delete();
                        callBack.onFail(code, msg);
                    }

                    @Override
                    public void onProgress(long complete, long target) {
                    }
                }, new Stored() {
                    @Override
                    public void onStored(String coverUrl, String coverJson) {
                        cover.delete();
                        result.videoCover = coverUrl;
                        callBack.onSuccess(result);
                    }
                });
            }
        });
    }

    /** Uploads the file at filePath under the path that params give. */
    public void uploadFile(Context context, final TaskParams params, String filePath, final CosTaskCallBack<? super UploadResult> callBack) {
        put(context, params, new File(filePath), params.fileName, true, callBack, new Stored() {
            @Override
            public void onStored(String url, String jsonInfo) {
                callBack.onSuccess(result(new UploadResult(), params, url, jsonInfo));
            }
        });
    }

    private interface Stored {
        void onStored(String url, String jsonInfo);
    }

    /**
     * Fills the shared fields of either result type and returns the same object, so callers can
     * chain it.
     */
    private static <T extends UploadResult> T result(T result, TaskParams params, String url, String jsonInfo) {
        result.accessUrl = url;
        result.jsonInfo = jsonInfo;
        result.isUploadUrl = params.isUploadUrl;
        return result;
    }

    /**
     * Stores file as "uploadPath/name" (name defaults to the file's own); the task's signature and
     * watermark go along when withTaskHeaders. Progress and failure go to callBack.
     */
    private void put(Context context, TaskParams params, final File file, String name, boolean withTaskHeaders,
                     final CosTaskCallBack<?> callBack, final Stored stored) {
        CosConfig config = params.cosConfig;
        // A missing config, or a path that isn't a regular file, fails at once with -502, before
        // any client is touched.
        if (config == null || !file.isFile()) {
            callBack.onFail(-502, config == null ? "no storage config" : "file not exist: " + file);
            return;
        }
        final String bucket = config.getBucket();
        // Leading and trailing slashes are trimmed so the join adds a single slash: /media/2/ with
        // clip.mp4 gives media/2/clip.mp4, and an empty or null path gives just clip.mp4.
        String path = params.uploadPath == null ? "" : params.uploadPath.replaceAll("^/+|/+$", "");
        final String key = (path.isEmpty() ? "" : path + "/") + (TextUtils.isEmpty(name) ? file.getName() : name);
        ObjectMetadata metadata = new ObjectMetadata();
        // Both headers are added only for task uploads, and only when their value is non-empty.
        if (withTaskHeaders && !TextUtils.isEmpty(params.signature)) {
            metadata.setHeader("Authorization", "WSS-SIGN " + params.signature);
        }
        if (withTaskHeaders && !TextUtils.isEmpty(params.waterMark)) {
            metadata.setHeader("x-wss-process", params.waterMark);
        }
        final AmazonS3Client client;
        TransferUtility transferUtility;
        // The TransferUtility lookup, the client refresh from the config and the client lookup all
        // run under one lock on ClientCache.class, so concurrent puts don't interleave them.
        synchronized (ClientCache.class) {
            transferUtility = ClientCache.getTransferUtility(context, bucket, config);
            ClientCache.updateClient(bucket, config);
            client = ClientCache.getClient(context, bucket, null, null, null);
        }
        final String jsonInfo;
        try {
            // jsonInfo records the bucket, the key and the byte size, plus the watermark when task
            // headers apply and one is set.
            JSONObject json = new JSONObject().put("bucket", bucket).put("key", key).put("size", file.length());
            jsonInfo = withTaskHeaders && !TextUtils.isEmpty(params.waterMark)
                    ? json.put("waterMark", params.waterMark).toString() : json.toString();
        } catch (Exception e) {
            callBack.onFail(-502, "jsonInfo " + e);
            return;
        }
        transferUtility.upload(bucket, key, file, metadata).setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED reaches the Stored step; every other state change is ignored
                // here.
                if (state == TransferState.COMPLETED) {
                    stored.onStored(client.getResourceUrl(bucket, key), jsonInfo);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                callBack.onProgress(bytesCurrent, bytesTotal);
            }

            @Override
            public void onError(int id, Exception ex) {
                // A service error reports its status code followed by its message; any other
                // exception reports its string form.
                callBack.onFail(-502, ex instanceof AmazonServiceException
                        ? ((AmazonServiceException) ex).getStatusCode() + " " + ex.getMessage() : String.valueOf(ex));
            }
        });
    }

    /** The video's first frame as a JPEG file, or a plain black 320x180 frame; null if neither can be written. */
    private static File cover(Context context, String videoPath) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime();
        } catch (Exception e) {
            // not a decodable video: the placeholder below
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
        if (frame == null) {
            // The placeholder is 320 by 180 pixels, filled black, so a cover image exists for any
            // input.
            frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
        }
        File file = new File(new File(context.getCacheDir(), "wp_cos_upload"), UUID.randomUUID() + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 90; compress returning false yields null, as does a
            // failed open or write.
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Settings of one upload task, made by UploadAndDownloadManager.buildMediaUploadParams /
     * buildFileUploadParams: the rule, the object's folder and name, the watermark rule, the
     * caller's signature with the content's MD5 and length (signed uploads), the bucket ACL, whether
     * the access URL must be reported (isUploadUrl 1), and the storage config.
     */
    public static class TaskParams {
        public String ruleName;
        public String fileName;
        public String contentMD5;
        public String uploadPath;
        public String waterMark;
        public String signature;
        public long contentLength;
        public int bucketAcl;
        /**
         * Copied into each result's isUploadUrl field.
         */
        public int isUploadUrl;
        /**
         * Null makes every put fail with -502 before uploading.
         */
        public CosConfig cosConfig;
    }
}
