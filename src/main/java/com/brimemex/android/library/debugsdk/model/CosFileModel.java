/*
 * Holds a list of local files and the identity fields used to build their remote paths, and walks
 * that list with a shared cursor. Either constructor checks each non-null file once in
 * buildEntries. Each file gets an entry with an error message, which is empty for a usable file,
 * so failing files stay in the list. Callers read and update the entry at currentIndex through the
 * getCurrent/setCurrent methods, advance with moveToNext, and use resetIndexIfExhausted to detect
 * the end. One of the assign*Paths methods must run before joinCustomPaths, because it fills the
 * customPath values that joinCustomPaths concatenates.
 */
package com.brimemex.android.library.debugsdk.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brimemex.android.library.debugsdk.core.context.AppContextHolder;
import com.brimemex.android.library.debugsdk.util.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CosFileModel {
    /**
     * One entry per non-null input file, in input order; it stays null when the single-path
     * constructor receives an empty path.
     */
    private List<FileEntry> entries;
    private String uid;
    private String productId;
    private String platform;
    private String branch;
    private String projectName;
    private int category;
    /**
     * Cursor into entries shared by every getCurrent/setCurrent method; moveToNext does not bound
     * it, so it can move past the end.
     */
    private int currentIndex;
    private int mode; // 1 => 单独文件上传
    private String subDir;
    /**
     * Size limit in bytes; zero or a negative value turns off the size check in buildEntries. Only
     * the single-path constructor sets it, so the list constructor leaves it at 0.
     */
    private long maxFileSize;

    public CosFileModel(String filePath, String uid, String productId, String platform, String branch, String projectName, int category, int mode, String subDir, long maxFileSizeInByte) {
        // A null or empty path returns before any field is set, so entries stays null, isValid
        // reports false and getFileCount returns 0.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        this.uid = uid;
        this.productId = productId;
        this.platform = platform;
        this.branch = branch;
        this.projectName = projectName;
        this.category = category;
        this.currentIndex = 0;
        this.mode = mode;
        this.subDir = subDir;
        this.maxFileSize = maxFileSizeInByte;
        List<File> files = new ArrayList<>();
        files.add(new File(filePath));
        buildEntries(files);
    }

    /**
     * Takes no size limit, so maxFileSize stays 0 and files of any length pass buildEntries.
     */
    public CosFileModel(List<File> files, String uid, String productId, String platform, String branch, String projectName, int category, int mode, String subDir) {
        this.uid = uid;
        this.productId = productId;
        this.platform = platform;
        this.branch = branch;
        this.projectName = projectName;
        this.category = category;
        this.currentIndex = 0;
        this.mode = mode;
        this.subDir = subDir;
        buildEntries(files);
    }

    /**
     * Checks run in this order: exists, is a regular file, readable, then size. The first check
     * that fails sets the entry's message, and a file that passes all of them gets an empty
     * message. Null list elements are skipped with no entry, so entry indexes can differ from
     * input indexes.
     */
    private void buildEntries(List<File> files) {
        entries = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            if (f == null) {
                continue;
            }
            if (!f.exists()) {
                entries.add(new FileEntry(f, "the file not exists"));
                continue;
            }
            if (!f.isFile()) {
                entries.add(new FileEntry(f, "the path is not a file"));
                continue;
            }
            if (!f.canRead()) {
                entries.add(new FileEntry(f, "the file not have read permission"));
                continue;
            }
            if (maxFileSize > 0) {
                if (f.length() > maxFileSize) {
                    // Example: with maxFileSize 1024 and a 2048-byte file, the message reads "the
                    // file size is 2048 B,with a maximum of 1024 B".
                    entries.add(new FileEntry(f, String.format("the file size is %d B,with a maximum of %d B", f.length(), maxFileSize)));
                    continue;
                }
            }
            entries.add(new FileEntry(f, ""));
        }
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProductId() {
        return productId;
    }

    public String getUid() {
        return uid;
    }

    public String getPlatform() {
        return platform;
    }

    public int getCategory() {
        return category;
    }

    public String getBranch() {
        return branch;
    }

    public String getSubDir() {
        return subDir;
    }

    /**
     * Entries that carry error messages still count toward the non-empty check; platform, branch
     * and subDir are not checked.
     */
    public boolean isValid() {
        return entries != null && entries.size() > 0 && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(productId)
                && !TextUtils.isEmpty(projectName);
    }

    /**
     * True only for mode 1 with exactly one entry, so a mode-1 model built from several files is
     * not treated as single.
     */
    public boolean isSingleMode() {
        return mode == 1 && entries.size() == 1;
    }

    /**
     * Returns null for an invalid model and an empty string when no entry has an error; otherwise
     * it returns one "path:..., errorMsg:..." line per failing entry.
     */
    public String getErrorMessages() {
        if (!isValid()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            FileEntry entry = entries.get(i);
            if (entry != null && entry.getFile() != null && !TextUtils.isEmpty(entry.getErrorMsg())) {
                builder.append("path:");
                builder.append(entry.getFile().getAbsolutePath());
                builder.append(", errorMsg:");
                builder.append(entry.getErrorMsg());
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Overwrites any earlier message; does nothing when entries is null or the cursor is past the
     * end.
     */
    public void setCurrentError(String err) {
        if (entries == null) {
            return;
        }
        if (currentIndex < entries.size()) {
            FileEntry entry = entries.get(currentIndex);
            if (entry != null) {
                entry.setErrorMsg(err);
            }
        }
    }


    /**
     * Keeps the first recorded error, so a validation message from buildEntries is not replaced by
     * a later one.
     */
    public void setCurrentErrorIfEmpty(String err) {
        if (entries == null) {
            return;
        }
        if (currentIndex < entries.size()) {
            FileEntry entry = entries.get(currentIndex);
            if (entry != null && TextUtils.isEmpty(entry.getErrorMsg())) {
                entry.setErrorMsg(err);
            }
        }
    }

    public String getCurrentError() {
        if (entries == null) {
            return null;
        }
        if (currentIndex < entries.size()) {
            FileEntry entry = entries.get(currentIndex);
            if (entry != null) {
                return entry.getErrorMsg();
            }
        }
        return null;
    }


    /**
     * Unlike the other current-entry getters, this one throws: NullPointerException when entries
     * is null, and IndexOutOfBoundsException once the cursor passes the end.
     */
    public File getCurrentFile() throws Exception {
        Objects.requireNonNull(entries, "fileModelList is null");
        if (currentIndex >= entries.size()) {
            throw new IndexOutOfBoundsException("Index: " + currentIndex + ", Size: " + entries.size());
        }
        FileEntry entry = entries.get(currentIndex);
        return entry == null ? null : entry.getFile();
    }

    public String getCurrentCustomPath() {
        if (entries == null) {
            return null;
        }
        if (currentIndex < entries.size()) {
            FileEntry entry = entries.get(currentIndex);
            if (entry != null) {
                return entry.getCustomPath();
            }
        }
        return null;
    }

    /**
     * Catches the exceptions from getCurrentFile and returns null in their place.
     */
    public String getCurrentFilePath() {
        try {
            File f = getCurrentFile();
            return f != null ? f.getAbsolutePath() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void moveToNext() {
        currentIndex++;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Example: with 3 entries, after three moveToNext calls the index is 3, so this returns true
     * and rewinds to 0; at index 2 it returns false and leaves the index unchanged.
     */
    public boolean resetIndexIfExhausted() {
        boolean exhausted = currentIndex >= entries.size();
        if (exhausted) {
            currentIndex = 0;
        }
        return exhausted;
    }

    public int getFileCount() {
        return entries == null ? 0 : entries.size();
    }

    /**
     * Needs AppContextHolder.context to be set first. The version part is
     * versionName(versionCode), such as "2.3(15)", or the package name when the lookup throws
     * NameNotFoundException. baseURL is joined as is, so any separator after it must already be
     * part of it. Every entry gets a path, including entries with errors.
     */
    public void assignCustomPaths(String baseURL) {
        Context context = AppContextHolder.context;
        String versionInfo;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            versionInfo = versionName + "(" + versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionInfo = context.getPackageName();
        }

        for (FileEntry entry : entries) {
            // The parts after baseURL are joined with File.separator, and the path ends with uid
            // and the file's own name.
            String customPath = baseURL + "customFile" + File.separator + projectName + File.separator + productId + File.separator + "android" + File.separator + "1.4.1.0" + File.separator + versionInfo + File.separator + uid + File.separator + entry.getFile().getName();
            entry.setCustomPath(customPath);
        }
    }

    /**
     * Same layout under "logFile" but without the version segments, so it needs no Context.
     */
    public void assignLogPaths(String baseURL) {
        for (FileEntry entry : entries) {
            String customPath = baseURL + "logFile" + File.separator + projectName + File.separator + productId + File.separator + "android" + File.separator + uid + File.separator + entry.getFile().getName();
            entry.setCustomPath(customPath);
        }
    }

    /**
     * Like assignCustomPaths, but puts subDir and DeviceInfo.getInfo() where uid was. It skips
     * entries that carry an error, so their customPath stays unset.
     */
    public void assignCustomSubPaths(String baseURL) {
        Context context = AppContextHolder.context;
        String versionInfo;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            versionInfo = versionName + "(" + versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionInfo = context.getPackageName();
        }
        for (FileEntry entry : entries) {
            if (!TextUtils.isEmpty(entry.getErrorMsg())) {
                continue;
            }
            String customPath = baseURL + "customFile" + File.separator + projectName + File.separator + productId + File.separator + "android" + File.separator + "1.4.1.0" + File.separator + versionInfo + File.separator + subDir + File.separator + DeviceInfo.getInfo() + File.separator + entry.getFile().getName();
            entry.setCustomPath(customPath);
        }

    }

    /**
     * Joins customPath values with commas; for example, "a" and "b" give "a,b". The last character
     * is deleted to drop the trailing comma, so at least one entry is required.
     */
    public String joinCustomPaths() {
        StringBuilder builder = new StringBuilder();
        for (FileEntry entry : entries) {
            builder.append(entry.getCustomPath());
            builder.append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * A non-static inner class, so each entry keeps a reference to its enclosing CosFileModel; an
     * empty errorMsg marks the file as usable.
     */
    public class FileEntry {
        private String customPath;
        private String errorMsg;
        private File file;

        public FileEntry(File file, String errorMsg) {
            this.file = file;
            this.errorMsg = errorMsg;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public String getCustomPath() {
            return customPath;
        }

        public void setCustomPath(String customPath) {
            this.customPath = customPath;
        }
    }
}
