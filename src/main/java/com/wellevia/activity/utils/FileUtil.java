/*
 * Static file helpers used by the image code: creating files and folders, reading a file or stream
 * fully into memory, and closing without throwing. Errors are logged through Logger or become null
 * or false rather than being thrown, except from readAll.
 */
package com.wellevia.activity.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class FileUtil {

    /** Creates the file, and its parent directories, when it does not exist yet. */
    public static void ensureFile(File file) {
        // A path that already exists is left as it is, even when it is a directory.
        if (file == null || file.exists()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the folder can't be made, createNewFile fails
            // and the failure is logged.
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            Logger.e("FileUtil ensureFile error: " + e.getMessage());
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    /** True when dir is a directory afterwards. */
    public static boolean createOrExistsDir(File dir) {
        // mkdirs returns false for a folder that already exists, so isDirectory decides that case;
        // a regular file at the path gives false.
        return dir != null && (dir.mkdirs() || dir.isDirectory());
    }

    /** The file's content; null when it can't be read. */
    public static byte[] readBytes(File file) {
        try {
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** Everything left in the stream, which is closed afterwards. */
    public static byte[] readAll(InputStream input) throws IOException {
        // try-with-resources closes the caller's stream on both the normal and the failing path,
        // so the caller must not use it afterwards.
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    /** Closes it, if any; a failure to close is only logged. */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            Logger.w("FileUtil close error: " + e);
        }
    }
}
