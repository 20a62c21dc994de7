/*
 * Keeps emoji packs on local storage in step with a pack list. Each pack is a zip that is
 * downloaded with its md5, unzipped into a folder named by its zipName under an emoji directory,
 * and has its version stored in preferences. A singleton runs each pack through a chain of small
 * classes (DownloadTask, DownloadRunnable, DownloadListener, UnzipListener, CacheUpdateRunnable),
 * each holding the previous one to reach the loader, item and shared batch counter. Per-pack
 * progress goes into zipStatusMap and to the single stored LoadCallback. loadEmoji sets the list
 * and starts a batch; loadDefaultEmotion replays finished packs to a new callback and starts a
 * batch only when none is running.
 */
package com.wellevia.activity.emoji;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.wellevia.activity.manager.MainThreadExecutor;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.models.EmojiInfo;
import com.wellevia.activity.offline.FileDownloader;
import com.wellevia.activity.offline.UnzipManager;
import com.wellevia.activity.offline.callback.OnDownloadListener;
import com.wellevia.activity.offline.callback.OnUnzipListener;
import com.wellevia.activity.panel.view.panel.emotion.EmotionItemInfo;
import com.wellevia.activity.utils.FileUtil;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class EmotionResourceLoader {
    /**
     * Set when a batch starts and cleared by incrementAndCheckAll when that batch's counter
     * reaches the list size.
     */
    private volatile boolean isDownloading = false;
    /**
     * Only one callback is kept; loadEmoji and loadDefaultEmotion overwrite it, so a running batch
     * reports to whichever callback was set last.
     */
    volatile LoadCallback callback;
    ThreadPoolExecutor executor;
    /**
     * Status per zipName as written in this class: 0 after a successful unzip or when the stored
     * copy is current, 1 when a download is needed, 3 when scheduling the download threw, 4 when
     * download or unzip failed.
     */
    volatile HashMap<String, Integer> zipStatusMap;
    private EmojiInfo emojiInfo;

    private EmotionResourceLoader() {
        // Two fixed threads with an unbounded queue; both each DownloadTask and the
        // DownloadRunnable it submits run on this pool.
        executor = new ThreadPoolExecutor(2, 2, 2, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        zipStatusMap = new HashMap<>();
        emojiInfo = null;
    }

    private String getStorageRoot() {
        Context context = ThreadManager.getInstance().getContext();
        String state = Environment.getExternalStorageState();
        File rootPath;
        // Uses the external app files dir when storage is mounted or not removable, otherwise the
        // internal files dir. Every emoji path is built from this root on each call.
        if (Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()) {
            rootPath = context.getExternalFilesDir(null);
        } else {
            rootPath = context.getFilesDir();
        }
        return rootPath.getPath();
    }

    private static class Holder {
        private static final EmotionResourceLoader INSTANCE = new EmotionResourceLoader();
    }

    private void startDownloads(EmojiInfo emojiDataInfo) {
        Logger.d(" EmojiDataManager downloadEmojiData.");
        // A null or empty list returns before isDownloading is set.
        if (emojiDataInfo == null || emojiDataInfo.list == null || emojiDataInfo.list.size() <= 0) return;

        Logger.d(" EmojiDataManager emojiDataInfo . List.size() = " + emojiDataInfo.list.size());
        // One counter per batch, shared by all its tasks; each item adds one, either right here or
        // from its download's outcome.
        AtomicInteger finishedCount = new AtomicInteger(0);
        isDownloading = true;
        for (int i = 0; i < emojiDataInfo.list.size(); i++) {
            final EmojiInfo.Item detail = emojiDataInfo.list.get(i);

            Logger.d(" EmojiDataManager detail = " + detail);
            // Worked example: three items where only the second needs a download. The first and
            // third are reported and counted at once (count 2), and the batch ends when the
            // second's download or unzip outcome brings the count to 3.
            if (detail != null && !TextUtils.isEmpty(detail.zipName) && needDownloadEmoji(detail, i)) {
                executor.execute(new DownloadTask(this, detail, finishedCount, emojiDataInfo));
            } else {
                // Items that are null, lack a zipName or need no download are counted; only
                // non-null ones are reported as successes.
                if (callback != null && detail != null)
                    callback.onSuccess(toItemInfo(detail));
                incrementAndCheckAll(finishedCount, emojiDataInfo.list.size());
            }
        }
    }

    public void loadDefaultEmotion(LoadCallback loadCallback) {

        Logger.d(" checkoutLocalEmojiData   callback = " + loadCallback + ", mEmojiDataInfo = " + emojiInfo);
        // Does nothing without a callback; otherwise the new one replaces the stored one.
        if (loadCallback == null) return;
        callback = loadCallback;

        if (emojiInfo == null || emojiInfo.list == null || emojiInfo.list.size() <= 0)
            return;

        for (EmojiInfo.Item detail : emojiInfo.list) {

            Logger.d(" checkoutLocalEmojiData  for  detail = " + detail);
            // Only packs already at status 0 are replayed. The null check comes first because the
            // map holds boxed Integers and comparing a missing entry with 0 would unbox null.
            if (detail != null && zipStatusMap.get(detail.zipName) != null) {

                Logger.d(" checkoutLocalEmojiData  for  zipStatusHashMap.get(detail.zipName) = " + String.valueOf(zipStatusMap.get(detail.zipName)) + ", detail.zipName = " + detail.zipName);

                if (zipStatusMap.get(detail.zipName) == 0) {
                    callback.onSuccess(toItemInfo(detail));
                }
            }
        }

        Logger.d(" checkoutLocalEmojiData   mIsDownloading = " + isDownloading);
        // A running batch is left alone and will report to the callback just stored.
        if (!isDownloading)
            startDownloads(emojiInfo);
    }

    public void loadEmoji(EmojiInfo emojiDataInfo, LoadCallback loadCallback) {

        Logger.d(" downloadEmojiData emojiDataInfo = " + emojiDataInfo + ", callback = " + loadCallback);
        // Unlike loadDefaultEmotion, this starts a batch with a fresh counter even while another
        // is running, and accepts a null callback.
        callback = loadCallback;
        emojiInfo = emojiDataInfo;
        startDownloads(emojiDataInfo);
    }

    static class DownloadTask implements Runnable {
        final EmotionResourceLoader loader;
        final EmojiInfo.Item item;
        final AtomicInteger counter;
        final EmojiInfo info;

        DownloadTask(EmotionResourceLoader loader, EmojiInfo.Item item,
                     AtomicInteger counter, EmojiInfo info) {
            this.loader  = loader;
            this.item    = item;
            this.counter = counter;
            this.info    = info;
        }

        @Override
        public void run() {
            try {
                // Submits the actual download as a further task on the same pool. If submitting
                // throws, the pack gets status 3 and is still counted so the batch can finish.
                loader.executor.execute(new DownloadRunnable(this));
            } catch (Exception e) {
                if (loader.callback != null) {
                    loader.callback.onFail(loader.toItemInfo(item), e.getMessage());
                }
                Logger.e(" EmojiDataManager Exception. e = " + e.getMessage());
                loader.zipStatusMap.put(item.zipName, 3);
                loader.incrementAndCheckAll(counter, info.list.size());
            }
        }
    }

    static class DownloadRunnable implements Runnable {
        final DownloadTask task;

        DownloadRunnable(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The zip lands directly in the emoji directory under a name derived from the item's
            // url.
            final String zipNamePath = task.loader.getEmojiDir()
                    + File.separator + task.loader.getZipFileName(task.item.url);
            Logger.d(" EmojiDataManager zipNamePath = " + zipNamePath);
            FileDownloader.getInstance().download(task.item.url, zipNamePath,
                    task.item.md5, new DownloadListener(this, zipNamePath));
        }
    }

    static class DownloadListener implements OnDownloadListener {
        final DownloadRunnable runnable;
        final String zipPath;

        DownloadListener(DownloadRunnable runnable, String zipPath) {
            this.runnable = runnable;
            this.zipPath  = zipPath;
        }

        @Override
        public void onDownLoadFail(String message) {
            if (runnable.task.loader.callback != null) {
                runnable.task.loader.callback.onFail(runnable.task.loader.toItemInfo(runnable.task.item), message);
            }
            // On download failure the pack gets status 4 and is reported and counted; no unzip
            // follows.
            runnable.task.loader.zipStatusMap.put(runnable.task.item.zipName, 4);
            Logger.e(" EmojiDataManager onDownLoadFail. message = " + message + ", detail.url = " + runnable.task.item.url);
            runnable.task.loader.incrementAndCheckAll(
                    runnable.task.counter, runnable.task.info.list.size());
        }

        @Override
        public void onDownLoadSuccess() {
            Logger.d(" EmojiDataManager onDownLoadSuccess. detail.url = " + runnable.task.item.url);
            // Unzips into emojiDir/zipName, the same folder that isUnzipped checks and
            // getEmojiFile points to.
            final String unzipDir = runnable.task.loader.getEmojiDir() + File.separator + runnable.task.item.zipName;
            Logger.d(" EmojiDataManager unzipDir = " + unzipDir);
            UnzipManager.getInstance().unzip(zipPath, unzipDir, new UnzipListener(this));
        }

        @Override
        public void onDownLoadProgress(double progress) {
        }
    }

    static class UnzipListener implements OnUnzipListener {
        final DownloadListener listener;

        UnzipListener(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onUnzipSuccess() {
            if (listener.runnable.task.loader.callback != null) {
                listener.runnable.task.loader.callback.onSuccess(listener.runnable.task.loader.toItemInfo(listener.runnable.task.item));
            }
            // After unzip, the order is callback, then status 0, then the version write posted to
            // the main thread, then counting and deleting the zip. A failed unzip stores no new
            // version.
            listener.runnable.task.loader.zipStatusMap.put(listener.runnable.task.item.zipName, 0);
            MainThreadExecutor.post(new CacheUpdateRunnable(this));
            listener.runnable.task.loader.incrementAndCheckAll(
                    listener.runnable.task.counter, listener.runnable.task.info.list.size());
            FileUtil.deleteFile(new File(listener.zipPath));
            Logger.d(" EmojiDataManager onUnzipSuccess. zipNamePath = " + listener.zipPath);
        }

        @Override
        public void onUnzipFail(String message) {
            if (listener.runnable.task.loader.callback != null) {
                listener.runnable.task.loader.callback.onFail(listener.runnable.task.loader.toItemInfo(listener.runnable.task.item), message);
            }
            listener.runnable.task.loader.zipStatusMap.put(listener.runnable.task.item.zipName, 4);
            Logger.e(" EmojiDataManager onUnzipFail. message = " + message + ", zipNamePath = " + listener.zipPath);
            listener.runnable.task.loader.incrementAndCheckAll(
                    listener.runnable.task.counter, listener.runnable.task.info.list.size());
        }
    }

    static class CacheUpdateRunnable implements Runnable {
        final UnzipListener unzipListener;

        CacheUpdateRunnable(UnzipListener unzipListener) {
            this.unzipListener = unzipListener;
        }

        @Override
        public void run() {
            // The version is stored under the pack's zipName; needDownloadEmoji reads it back to
            // decide whether a later batch must download again.
            PreferencesUtil.getInstance(ThreadManager.getInstance().getContext()).putInt(
                    unzipListener.listener.runnable.task.item.zipName,
                    unzipListener.listener.runnable.task.item.version);
        }
    }

    private void incrementAndCheckAll(AtomicInteger finishedCount, int size) {
        finishedCount.incrementAndGet();
        Logger.d(" incrementAndCheckAll   timeInteger.get() = " + finishedCount.get() + ", length = " + size);
        // Only the call that brings the count exactly to size clears the flag.
        if (finishedCount.get() == size) {
            isDownloading = false;
        }
    }

    final String getZipFileName(String url) {
        Logger.d(" EmojiDataManager getZipFileName url = " + url);
        // Example: a url ending in "packs/smile?v=2" is cut at the last "?", keeps the part after
        // the last "/" ("smile") and gets ".zip" appended, giving "smile.zip". A name already
        // ending in ".zip" is kept.
        if (url.contains("?"))
            url = url.substring(0, url.lastIndexOf("?"));
        url = url.substring(url.lastIndexOf("/") + 1);
        final String zipName = url.endsWith(".zip") ? url : url + ".zip";
        Logger.d(" EmojiDataManager getZipFileName zipName = " + zipName);
        return zipName;
    }

    private boolean needDownloadEmoji(EmojiInfo.Item itemDetail, int position) {
        if (itemDetail == null || TextUtils.isEmpty(itemDetail.zipName)) return true;
        final int cacheVersion = PreferencesUtil.getInstance(ThreadManager.getInstance().getContext())
                .getInt(itemDetail.zipName);
        Logger.d(" EmojiDataManager needDownloadEmoji localVersion = " + cacheVersion + ", dataDetail.version = " + itemDetail.version);
        // Downloads when no positive version is stored, when the stored version is older (stored
        // 3, item 4 downloads), or when the unzip folder is missing; otherwise the pack is reused.
        // The status is recorded either way.
        if (cacheVersion <= 0 || cacheVersion < itemDetail.version
                || !isUnzipped(itemDetail.zipName)) {
            zipStatusMap.put(itemDetail.zipName, 1);
            return true;
        }
        else {
            zipStatusMap.put(itemDetail.zipName, 0);
            return false;
        }
    }

    private boolean isUnzipped(String zipName) {
        final File outPath = new File(getEmojiDir() + File.separator + zipName);
        // A plain file with that name does not count as unzipped.
        return outPath.exists() && outPath.isDirectory();
    }

    public EmotionItemInfo toItemInfo(EmojiInfo.Item item) {
        // localPath is the pack's unzip folder from getEmojiFile, whether or not it exists yet.
        return new EmotionItemInfo(item.url, item.name, item.version,
                item.zipName, getEmojiFile(item.zipName).getAbsolutePath());
    }

    public interface LoadCallback {
        void onSuccess(EmotionItemInfo itemInfo);

        void onFail(EmotionItemInfo info, String errMsg);
    }

    /**
     * The keyboard panel's name for LoadCallback.
     */
    public interface LoadListener extends LoadCallback {
    }

    /**
     * The keyboard panel's name for loadDefaultEmotion.
     */
    public void load(LoadListener listener) {
        loadDefaultEmotion(listener);
    }

    /**
     * The pack list last given to loadEmoji; null before that.
     */
    public EmojiInfo getEmotionConfig() {
        return emojiInfo;
    }

    public static EmotionResourceLoader getInstance() {
        return Holder.INSTANCE;
    }

    public File getEmojiFile(String zipName) {
        return new File(getStorageRoot() + File.separator + "emoji" + File.separator + zipName);
    }

    public File getEmojiDir() {
        return new File(getStorageRoot() + File.separator + "emoji");
    }

    public List<EmotionItemInfo> getItemInfos() {
        List<EmotionItemInfo> itemInfoList = new ArrayList<>();

        // With no list yet, returns an empty, non-null list.
        if (emojiInfo == null || emojiInfo.list == null || emojiInfo.list.size() <= 0)
            return itemInfoList;

        for (EmojiInfo.Item detail : emojiInfo.list) {
            if (detail != null) {
                itemInfoList.add(new EmotionItemInfo(detail.url, detail.name,
                        detail.version, detail.zipName, getEmojiFile(detail.zipName).getAbsolutePath()));
            } else {
                // A null entry still yields an empty EmotionItemInfo, so the result keeps one
                // entry per list position.
                itemInfoList.add(new EmotionItemInfo());
            }
        }
        return itemInfoList;
    }

}
