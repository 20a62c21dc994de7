/*
 * preDownload copies the url list and, in one ThreadManager task, maps each url to its file
 * through offlineFile. It downloads into a .tmp file beside that file and replaces the old copy
 * only after a complete download. getOfflineUrl uses the same mapping to find a copy and build its
 * file url. Both paths depend only on offlineFile, so any change to the naming must keep the two
 * in step.
 */
package com.wellevia.activity.offline;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.offline.callback.OnDownloadListener;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Offline copies of pages, kept in the app's files dir under wp_act_offline/&lt;host&gt;/&lt;path&gt;
 * ("index.html" for a path ending in "/"). preDownload saves them; getOfflineUrl then gives the
 * copy of a page as a file url with the page's query, so the page reads the same params.
 */
public final class OfflineManager {

    private static final OfflineManager INSTANCE = new OfflineManager();

    private OfflineManager() {
    }

    public static OfflineManager getInstance() {
        return INSTANCE;
    }

    /**
     * Saves a copy of each http(s) url on a background thread, one after the other; a copy that
     * fails to download keeps the one saved before.
     */
    public void preDownload(Context context, List<String> urls) {
        // Read on the calling thread, so the task captures only this File and not the Context.
        final File filesDir = context.getApplicationContext().getFilesDir();
        // Copied, so later changes to the caller's list do not reach the running loop. A null list
        // throws here, on the caller's thread.
        final List<String> list = new ArrayList<>(urls);
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                for (final String url : list) {
                    final File file = offlineFile(filesDir, url);
                    if (file == null) {
                        Logger.e("OfflineManager preDownload not a page url: " + url);
                        continue;
                    }
                    // Downloading into a side file keeps the old copy intact, because
                    // FileDownloader deletes its destination on any failure.
                    final File temp = new File(file.getPath() + ".tmp");
                    // download runs synchronously here, so the urls are fetched one at a time on
                    // this thread. A null md5 skips the checksum.
                    FileDownloader.getInstance().download(url, temp.getPath(), null, new OnDownloadListener() {
                        @Override
                        public void onDownLoadFail(String message) {
                            Logger.e("OfflineManager preDownload fail, url = " + url + ", message = " + message);
                        }

                        @Override
                        public void onDownLoadSuccess() {
                            // Whether renameTo replaces an existing file depends on the platform,
                            // so the old copy is removed first. If the rename then fails, no copy
                            // is left, and getOfflineUrl returns the online url.
                            file.delete();
                            Logger.d("OfflineManager preDownload url = " + url + ", saved = " + temp.renameTo(file));
                        }

                        @Override
                        public void onDownLoadProgress(double progress) {
                        }
                    });
                }
            }
        });
    }

    /**
     * @return the file url of the offline copy of url, with url's query; url itself when there is
     * no copy
     */
    public String getOfflineUrl(Context context, String url) {
        // Checked on every call with nothing cached, so a copy saved by preDownload is used
        // straight away.
        File file = offlineFile(context.getApplicationContext().getFilesDir(), url);
        if (file == null || !file.isFile()) {
            return url;
        }
        String query = Uri.parse(url).getEncodedQuery();
        return Uri.fromFile(file).toString() + (TextUtils.isEmpty(query) ? "" : "?" + query);
    }

    /** The copies stay for the next page, so there is nothing to release. */
    public void release(Context context) {
    }

    /** Where the copy of url is kept; null for a url that is not http(s) or has no host. */
    private static File offlineFile(File filesDir, String url) {
        if (!NetworkUtil.isHttpUrl(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        String path = uri.getPath() == null ? "/" : uri.getPath();
        if (path.isEmpty() || path.endsWith("/")) {
            path = (path.isEmpty() ? "/" : path) + "index.html";
        }
        // getPort gives -1 when no port is written, so a url without a port gets no suffix. An
        // explicit :443 does get one, and so keeps a separate copy from the same page written
        // without it.
        String host = uri.getHost() + (uri.getPort() > 0 ? "_" + uri.getPort() : "");
        // The query is not part of the file name, so urls that differ only in their query share
        // one copy.
        return new File(filesDir, "wp_act_offline/" + host + path);
    }
}
