package com.wellevia.activity.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtil {

    /** Creates the file, and its parent directories, when it does not exist yet. */
    public static void ensureFile(File file) {
        if (file == null || file.exists()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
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
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }
}
