/*
 * Receives the result of a queued COS image request and turns it into a local image for the
 * caller. onSuccess picks a storage key, then either asks ImageCacheManager for the image
 * (bucketAcl 0) or hands the request straight to UploadAndDownloadManager.downloadFromCos. A cache
 * miss in ImageDownloadCallback.onFail falls back to that same manager call. A cache hit in
 * onSucceed reports the cached path, or schedules SaveImageTask for a resolved target path when
 * the bean asks for a file path. Outcomes are reported through the manager's notify methods with
 * the shared CountDownLatch, which onSuccess waits on for up to ten seconds after dispatching.
 */
package com.wellevia.activity.cos;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.bean.open.CosDownloadBean;
import com.wellevia.activity.cache.ImageCacheManager;
import com.wellevia.activity.callback.ImageLoadCallback;
import com.wellevia.activity.cos.callback.ICosDownloadCallback;
import com.wellevia.activity.manager.MainThreadExecutor;
import com.wellevia.activity.net.CosRequestQueue;
import com.wellevia.activity.utils.FileUtil;
import com.wellevia.activity.utils.Logger;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: ImageRequestListener
 * @Description: Callback for downloading an image asset from COS.
 */
class ImageRequestListener implements CosRequestQueue.RequestListener {

    /**
     * Everything both callbacks need is held here; ImageDownloadCallback reads these fields
     * through its listener reference rather than keeping its own copies.
     */
    final UploadAndDownloadManager manager;
    final CosDownloadBean bean;
    final boolean needCut;
    /**
     * A bucketAcl of 0 selects the ImageCacheManager path in onSuccess; any other value goes to
     * downloadFromCos directly.
     */
    final int bucketAcl;
    final Context context;
    final ICosDownloadCallback callback;
    /**
     * Passed to every notify and downloadFromCos call and awaited at the end of onSuccess, so this
     * one latch links result reporting to the waiting thread.
     */
    final CountDownLatch latch;

    ImageRequestListener(UploadAndDownloadManager manager, CosDownloadBean bean,
                         boolean needCut, int bucketAcl,
                         Context context, ICosDownloadCallback callback,
                         CountDownLatch latch) {
        this.manager   = manager;
        this.bean      = bean;
        this.needCut   = needCut;
        this.bucketAcl = bucketAcl;
        this.context   = context;
        this.callback  = callback;
        this.latch     = latch;
    }

    @Override
    public void onError(Throwable error) {
        // A transport failure is reported with code -503 under the bean's uuid, with the latch
        // passed along.
        manager.notifyDownloadFail(callback, bean.uuid, -503,
                "network request error", latch);
    }

    @Override
    public void onSuccess(String key) {
        Logger.d("UploadAndDownloadManager ImageCacheManager onSuccess. result = " + key);
        String storageKey;
        // cutRule stays empty unless the key came back empty; a non-empty key from the queue is
        // used as-is with no cut rule.
        String cutRule    = "";
        // Example: key "" with bean.url "img/a.png", needCut true and cutRule "w100" gives
        // storageKey "img/a.png" and cutRule "w100". With an empty url, customFileName is used
        // instead, under the same cut-rule test.
        if (TextUtils.isEmpty(key)) {
            // result is empty: fall back to url-based key, honouring cutRule
            if (!TextUtils.isEmpty(bean.url)) {
                storageKey = bean.url;
                if (needCut && !TextUtils.isEmpty(bean.cutRule)) {
                    cutRule    = bean.cutRule;
                }
            } else {
                storageKey = bean.customFileName;
                if (needCut && !TextUtils.isEmpty(bean.cutRule)) {
                    cutRule    = bean.cutRule;
                }
            }
        } else {
            storageKey = key;
        }

        Logger.d("UploadAndDownloadManager bucketAcl bucketAcl = " + bucketAcl + ", key = " + storageKey);
        // Resolve the local cached path through the ImageCacheManager.
        if (bucketAcl == 0) {
            ImageCacheManager.getInstance()
                    .loadImage(storageKey, new ImageDownloadCallback(this, storageKey, cutRule));
        } else {
            // storageKey fills both of the first two string arguments of downloadFromCos, and both
            // trailing strings are empty.
            Logger.d("UploadAndDownloadManager bucketAcl key = " + storageKey + ", bean.url = " + bean.url);
            // Otherwise request the image through the manager.
            manager.downloadFromCos(context, storageKey, storageKey, cutRule,
                    bucketAcl, bean, "", "", callback, latch);
        }
        try {
            Logger.e("UploadAndDownloadManager countDownLatch await ---- thread name = "
                    + Thread.currentThread().getName());
            // Blocks the thread that delivered onSuccess until the latch reaches zero or ten
            // seconds pass, whichever comes first. The boolean result is not checked, and an
            // interrupt just ends the wait.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            // Nothing to recover here.
        }
    }

    /** Inner callback for the ImageCacheManager download. */
    static class ImageDownloadCallback implements ImageLoadCallback {

        final ImageRequestListener listener;
        /**
         * Holds the storageKey chosen in onSuccess, which is not necessarily bean.url.
         */
        final String               url;
        final String               cutRule;

        ImageDownloadCallback(ImageRequestListener listener,
                              String url,
                              String cutRule) {
            this.listener = listener;
            this.url      = url;
            this.cutRule  = cutRule;
        }

        @Override
        public void onFail(String result) {
            // The cache layer's result string becomes the second key argument, while the original
            // storageKey stays first; the cut rule and latch from onSuccess are kept.
            Logger.d("UploadAndDownloadManager ImageCacheManager onFail. url = " + result + ", bean.url = " + listener.bean.url);
            // On failure, fall back to requesting through the manager.
            listener.manager.downloadFromCos(listener.context, url, result,
                    cutRule, listener.bucketAcl, listener.bean, "", "",
                    listener.callback, listener.latch);
        }

        @Override
        public void onSucceed(String storageKey, String localPath, byte[] bytes) {
            Logger.d("UploadAndDownloadManager ImageCacheManager onSucceed.");
            // The name is chosen in the order uuid, then storageKey, then customFileName. It only
            // feeds SaveImageTask and the mkdir-failure report; success reports always use
            // bean.uuid.
            String fileName = listener.bean.uuid;
            if (TextUtils.isEmpty(fileName)) {
                if (TextUtils.isEmpty(storageKey)) {
                    fileName = listener.bean.customFileName;
                } else {
                    fileName = storageKey;
                }
            } else {
                fileName = listener.bean.uuid;
            }

            Logger.d("UploadAndDownloadManager downloadImageFromCos filePath. bean.needFilePath = "
                  + listener.bean.needFilePath + ", bean.filePath = " + listener.bean.filePath);
            if (listener.bean.needFilePath && !TextUtils.isEmpty(listener.bean.filePath)) {
                // The target path comes from the bean's filePath and url via the manager's
                // pathResolver.
                String filePath = listener.manager.pathResolver.resolvePath(listener.context,
                        listener.bean.filePath, listener.bean.url);
                File existingFile = new File(filePath);
                File cachedFile   = new File(localPath);
                Logger.d("UploadAndDownloadManager downloadImageFromCos filePath. namedFile.length() = "
                      + existingFile.length());
                // A target that exists with the same byte length as the cached file counts as
                // already present (e.g. both 2048 bytes), and success then reports the cache's
                // localPath, not filePath. A missing target fails exists() and goes to the save
                // branch.
                if (existingFile.exists() && existingFile.length() == cachedFile.length()) {
                    // File already exists at target path: return the cached path.
                    listener.manager.notifyDownloadSuccess(listener.callback, listener.bean.uuid,
                            localPath, bytes, listener.latch);
                } else {
                    Logger.d("UploadAndDownloadManager createOrExistsDir. namedFile.length() = "
                            + existingFile.getParentFile());
                    boolean mkdirOk = false;
                    // The save is scheduled only once the target's parent directory exists or was
                    // created; otherwise failure is reported with code -502 under fileName.
                    if (FileUtil.createOrExistsDir(existingFile.getParentFile())) {
                        mkdirOk = true;
                    }
                    if (mkdirOk) {
                        // SaveImageTask receives this callback, the resolved path, the target
                        // File, the downloaded bytes and fileName, and is run through
                        // MainThreadExecutor.execute.
                        MainThreadExecutor.execute(new SaveImageTask(this, filePath, existingFile, bytes, fileName));
                    } else {
                        listener.manager.notifyDownloadFail(listener.callback, fileName, -502,
                                "Image downloadBytes : " + filePath + " mkdir fail.",
                                listener.latch);
                    }
                }
            } else {
                listener.manager.notifyDownloadSuccess(listener.callback, listener.bean.uuid,
                        localPath, bytes, listener.latch);
            }
        }
    }
}
