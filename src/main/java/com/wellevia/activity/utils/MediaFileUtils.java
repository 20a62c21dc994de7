/*
 * Reads an image file's byte size, pixel size and type; decodeBounds asks BitmapFactory for the
 * header only, and both public methods build on it.
 */
package com.wellevia.activity.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Facts about a local image file, read from its header without decoding the pixels.
 */
public class MediaFileUtils {

    /**
     * Size in bytes and pixel dimensions of a file; all 0 when the file is missing or not an image.
     */
    public static class MediaInfo {
        public long size;
        public int width;
        public int height;
    }

    public static MediaInfo getMediaInfo(String path) {
        MediaInfo info = new MediaInfo();
        if (TextUtils.isEmpty(path)) return info;
        // File.length gives 0 for a missing file, so size needs no separate existence check.
        info.size = new File(path).length();
        BitmapFactory.Options options = decodeBounds(path);
        // outWidth and outHeight stay -1 when the file can't be decoded, so they are clamped to 0.
        info.width = Math.max(options.outWidth, 0);
        info.height = Math.max(options.outHeight, 0);
        return info;
    }

    /**
     * Image type as the decoder names it ("png", "jpeg", "gif", "webp"); falls back to the file
     * extension, in lower case, and to "" when there is none.
     */
    public static String getImageType(String path) {
        if (TextUtils.isEmpty(path)) return "";
        String mime = decodeBounds(path).outMimeType;
        if (mime != null && mime.startsWith("image/")) {
            return mime.substring("image/".length());
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last separator belongs to a folder name: "/a.b/file" gives "", while
        // "/x/IMG.PNG" gives "png".
        return dot < 0 || dot < path.lastIndexOf(File.separatorChar) ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill in only the size and MIME fields and return no
        // bitmap, so large images cost no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
