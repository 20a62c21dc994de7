/*
 * Serves images by URL from a disk cache and fetches any it lacks. loadImage hands the work to a
 * ThreadManager worker. load looks for a file named by the MD5 of the url in
 * cacheDir/wp_act_image_cache and reads it when present and non-empty; otherwise it fetches an
 * http(s) url and writes the bytes before answering. The callback is called on that worker thread.
 * clearCache empties the same directory, which exists only once ThreadManager holds a context.
 */
package com.wellevia.activity.cache;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.callback.ImageLoadCallback;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.utils.FileUtil;
import com.wellevia.activity.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Loads images by URL through a disk cache in the app's cache dir: a cached image is read back,
 * any other is fetched with an HTTP GET and kept. Runs in the background and answers there.
 */
public class ImageCacheManager {

    private static final String CACHE_DIR = "wp_act_image_cache";
    /**
     * Used for both the connect and the read timeout of a fetch, 10 seconds each.
     */
    private static final int TIMEOUT_MS = 10000;

    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    private ImageCacheManager() {
    }

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers onSucceed(url, cached file path, bytes), or onFail(url) when the image is neither
     * cached nor fetchable (a key that is not an http(s) URL is never fetched).
     */
    public void loadImage(final String url, final ImageLoadCallback callback) {
        // The callback runs on this worker, so any UI work in it has to be posted to the main
        // thread.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                load(url, callback);
            }
        });
    }

    /** Deletes every cached image. */
    public void clearCache() {
        File dir = getCacheDir();
        // No context or a missing dir leaves nothing to delete.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A failed delete is logged and the loop moves on to the next file.
            if (!file.delete()) {
                Logger.e("ImageCacheManager clearCache delete fail. file = " + file);
            }
        }
    }

    private void load(String url, ImageLoadCallback callback) {
        File dir = getCacheDir();
        // An empty url or no SDK context fails at once, without touching disk or network.
        if (TextUtils.isEmpty(url) || dir == null) {
            callback.onFail(url);
            return;
        }
        try {
            // The cache name is the 32 hex characters of the url's MD5, so one url always maps to
            // one file.
            File file = new File(dir, md5Hex(url));
            byte[] bytes;
            // An empty cached file counts as missing, so a zero-byte leftover is fetched again.
            if (file.isFile() && file.length() > 0) {
                bytes = FileUtil.readAll(new FileInputStream(file));
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                bytes = fetch(url);
                // The dir is made only when a write is due; if it cannot be made, the fetched
                // bytes are dropped and onFail follows.
                if (!FileUtil.createOrExistsDir(dir)) {
                    throw new IllegalStateException("mkdir fail " + dir);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
            } else {
                callback.onFail(url);
                return;
            }
            // Success always carries a file path, whether the bytes were read from the cache or
            // just written.
            callback.onSucceed(url, file.getAbsolutePath(), bytes);
        } catch (Exception e) {
            Logger.e("ImageCacheManager loadImage fail. url = " + url + ", e = " + e);
            callback.onFail(url);
        }
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // Any status outside 200–299 is thrown and ends in onFail.
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("http code " + code);
            }
            return FileUtil.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String md5Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // %02x gives two digits for every byte, negative ones included, so the name is always
            // 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static File getCacheDir() {
        // Null until the SDK has a context; callers then fail rather than write anywhere.
        Context context = ThreadManager.getInstance().getContext();
        return context == null ? null : new File(context.getCacheDir(), CACHE_DIR);
    }
}
