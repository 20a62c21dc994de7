/*
 * Unpacks a zip archive into a directory on the calling thread and reports once, through the
 * listener, whether every entry was written. Each entry's target is resolved to a canonical path
 * and checked against the canonical destination before anything is written for it. Any exception
 * ends the whole unzip, and the files already written stay on disk.
 */
package com.wellevia.activity.offline;

import com.wellevia.activity.offline.callback.OnUnzipListener;
import com.wellevia.activity.utils.FileUtil;
import com.wellevia.activity.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip archive on the calling thread; the listener is called on that same thread.
 */
public class UnzipManager {

    /**
     * Holder is loaded only on the first getInstance call, and the JVM runs its static initialiser
     * once, so there is a single instance without locking.
     */
    private static class Holder {
        private static final UnzipManager INSTANCE = new UnzipManager();
    }

    public static UnzipManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Writes every entry of zipPath under destDir, keeping the archive's folders. An entry whose
     * path would land outside destDir, or a file that is no zip archive, fails the whole unzip.
     */
    public void unzip(String zipPath, String destDir, OnUnzipListener listener) {
        try {
            // The canonical root is needed for the prefix check below, since the entry targets are
            // also canonical.
            File root = new File(destDir).getCanonicalFile();
            if (!FileUtil.createOrExistsDir(root)) {
                throw new IllegalStateException("can not make directory " + root);
            }
            // ZipFile refuses a file that is not a zip archive (ZipInputStream would read it as empty).
            try (ZipFile zip = new ZipFile(zipPath)) {
                // One buffer is reused for every entry, so its contents carry no meaning between
                // reads.
                byte[] buffer = new byte[8192];
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    // Canonical resolution removes ".." and follows links, so an entry such as
                    // "../x" resolves to a path beside root rather than inside it.
                    File target = new File(root, entry.getName()).getCanonicalFile();
                    // The trailing separator keeps a sibling such as "/data/out2" from passing for
                    // root "/data/out". An entry that resolves to root itself, such as "./", also
                    // fails this test.
                    if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                        throw new IllegalStateException("entry outside target: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // Archives can list a file without a separate entry for its folder, so the
                    // parent directory is created here.
                    target.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("UnzipManager unzip fail, zip = " + zipPath + ", e = " + e);
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null.
            listener.onUnzipFail(String.valueOf(e.getMessage()));
            return;
        }
        // Reached only after every entry is written; it sits outside the try, so an exception
        // thrown by onUnzipSuccess is not reported as a failed unzip.
        listener.onUnzipSuccess();
    }
}
