/*
 * Streams a GET reply into a file, reporting progress as a fraction, then checks the file's MD5
 * when one is given. A failure at any step (directory, status, I/O or checksum) deletes the file
 * at destPath and ends in onDownLoadFail. Success calls onDownLoadSuccess after the connection is
 * closed. The shared instance holds no state, so threads may call download at the same time as
 * long as their paths differ.
 */
package com.wellevia.activity.offline;

import android.text.TextUtils;

import com.wellevia.activity.offline.callback.OnDownloadListener;
import com.wellevia.activity.utils.FileUtil;
import com.wellevia.activity.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads a file with a plain HTTP GET on the calling thread, so callers run it on a worker
 * thread. The listener is called on that same thread.
 */
public class FileDownloader {

    /**
     * Applies to the connect and to each read, not to the whole download.
     */
    private static final int TIMEOUT_MS = 15000;

    private static class Holder {
        private static final FileDownloader INSTANCE = new FileDownloader();
    }

    public static FileDownloader getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Saves url to destPath (parent directories are made). When md5 is not empty the saved file
     * must match it (hex, any case); otherwise the file is deleted and the download fails.
     */
    public void download(String url, String destPath, String md5, OnDownloadListener listener) {
        File dest = new File(destPath);
        HttpURLConnection connection = null;
        try {
            File parent = dest.getParentFile();
            if (parent != null && !FileUtil.createOrExistsDir(parent)) {
                throw new IllegalStateException("can not make directory " + parent);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Redirects are followed only within one protocol. A 3xx that is not followed then
            // fails the 200 check below.
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            // Only 200 passes; a 206 partial reply, for example, fails too.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http code " + code);
            }
            // -1 when the server sends no length, as with a chunked reply, and then no progress is
            // reported.
            long total = connection.getContentLength();
            long received = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    received += n;
                    // For example, 2500 of 10000 bytes gives 0.25. An exception thrown by the
                    // listener here is caught below and fails the download.
                    if (total > 0) listener.onDownLoadProgress((double) received / total);
                }
            }
            // The digest is taken from the file after it has been closed, so it checks what was
            // written to disk.
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(md5Of(dest))) {
                throw new IllegalStateException("md5 mismatch");
            }
        } catch (Exception e) {
            Logger.e("FileDownloader download fail, url = " + url + ", e = " + e);
            // Deletes whatever is at destPath, even when the failure came before anything was
            // written, so an earlier file there is lost as well. The result of the delete is
            // ignored.
            dest.delete();
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null.
            listener.onDownLoadFail(String.valueOf(e.getMessage()));
            return;
        } finally {
            if (connection != null) connection.disconnect();
        }
        // Runs after finally, so the connection is already closed. An exception thrown by
        // onDownLoadSuccess is not caught here.
        listener.onDownLoadSuccess();
    }

    /**
     * Reads the file again in 8 KB chunks and returns the 32-character lowercase hex digest, which
     * the caller compares with equalsIgnoreCase.
     */
    private static String md5Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x keeps leading zeros, so byte 0x0a gives "0a", not "a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
