/*
 * Loads an emotion pack through ThreadManager. It first resolves the pack's directory among the
 * packs EmotionResourceLoader knows. If that directory already exists it reports at once;
 * otherwise it downloads url to a sibling zip, unzips it into the directory and then deletes the
 * zip. Download and unzip are chained through nested listeners, so success is reported only from
 * the innermost unzip callback. Failures at any step are only logged, and the callback never hears
 * of them.
 */
package com.wellevia.activity.panel.view.panel;

import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.offline.FileDownloader;
import com.wellevia.activity.offline.UnzipManager;
import com.wellevia.activity.offline.callback.OnDownloadListener;
import com.wellevia.activity.offline.callback.OnUnzipListener;
import com.wellevia.activity.panel.view.panel.util.EmotionResourceUtils;
import com.wellevia.activity.utils.FileUtil;
import com.wellevia.activity.utils.Logger;

import java.io.File;

/**
 * Makes sure an emotion pack is unpacked at EmotionResourceUtils.getEmotionPath(name, version),
 * fetching and unzipping it from url when its directory is missing, and then reports the pack's
 * name to the callback. Runs on a background thread; the callback is called there.
 */
public class ResourceLoader {

    /**
     * Receives the pack name once its directory is ready; it is never called after a failed
     * lookup, download or unzip.
     */
    public interface Callback {
        void onLoadSuccess(String key);
    }

    /**
     * Shared by every load this instance starts, and each load reports through it on its own.
     */
    private final Callback callback;

    public ResourceLoader(Callback callback) {
        this.callback = callback;
    }

    public void loadResource(final String name, final String url, final int version) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Null when no known pack matches both name and version, for example a pack stored
                // as version 3 when version 4 is asked for.
                final String path = EmotionResourceUtils.getEmotionPath(name, version);
                if (path == null) {
                    Logger.e("ResourceLoader no pack named " + name + ", version " + version);
                    return;
                }
                // Any existing directory counts as loaded and its contents are not checked, so
                // nothing is downloaded for it.
                if (new File(path).isDirectory()) {
                    callback.onLoadSuccess(name);
                    return;
                }
                // For a pack directory D the download goes to D.zip beside it, so the unzip step
                // and the delete can find it by the same path.
                final File zip = new File(path + ".zip");
                // Unzip starts only from this listener's success callback, so it never runs on a
                // partial or failed download.
                FileDownloader.getInstance().download(url, zip.getPath(), null, new OnDownloadListener() {
                    @Override
                    public void onDownLoadFail(String message) {
                        Logger.e("ResourceLoader download fail " + name + ": " + message);
                    }

                    @Override
                    public void onDownLoadSuccess() {
                        UnzipManager.getInstance().unzip(zip.getPath(), path, new OnUnzipListener() {
                            @Override
                            public void onUnzipSuccess() {
                                // The zip is deleted on both unzip outcomes, so a later load of
                                // the same pack downloads it again.
                                FileUtil.deleteFile(zip);
                                callback.onLoadSuccess(name);
                            }

                            @Override
                            public void onUnzipFail(String message) {
                                FileUtil.deleteFile(zip);
                                Logger.e("ResourceLoader unzip fail " + name + ": " + message);
                            }
                        });
                    }

                    @Override
                    public void onDownLoadProgress(double progress) {
                    }
                });
            }
        });
    }
}
