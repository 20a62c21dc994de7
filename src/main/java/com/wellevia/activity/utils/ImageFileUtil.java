/*
 * Creates, writes and reads the image files of the page actions: camera temp files and saved
 * pictures under the app's pictures folder, compressed copies in the cache folder, and entries in
 * the shared photo album through MediaStore. saveBitmap and saveBitmapAndNotify write a bitmap to
 * a file and may pass the file's bytes to saveToAlbum, which takes the type from the first bytes.
 * The compress methods decode a Uri or base64 text into a bitmap, scale and encode it in compress,
 * then write it with writeTempFile or return base64.
 */
package com.wellevia.activity.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Image files of the page actions: camera and temp files, saved pictures, web view captures.
 */
public final class ImageFileUtil {

    /** Told the saved picture's Uri (null if the media scan found none). */
    public interface SaveCallback {
        void onSaved(Uri uri);
    }

    private ImageFileUtil() {
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private static File picturesDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Prefers the app's external pictures folder; when external storage is not available that
        // call gives null, so a Pictures folder under the internal files is used instead.
        return dir != null ? dir : new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
    }

    /** A new empty file for the camera to write into, or null. */
    public static File createImageFile(Context context) {
        try {
            File dir = picturesDir(context);
            // The mkdirs result is ignored; if the folder is still missing, createTempFile throws
            // and null is returned.
            dir.mkdirs();
            // createTempFile adds a unique part between prefix and suffix, so two calls in the
            // same millisecond still get different files.
            return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        } catch (IOException e) {
            Logger.e("createImageFile " + e);
            return null;
        }
    }

    /** The file {@code name} in the folder {@code subDir} of the app's pictures (not created). */
    public static File createSaveFile(Context context, String subDir, String name) {
        // Nothing is created here; the sub folder has to exist before a FileOutputStream can write
        // the file.
        return new File(new File(picturesDir(context), subDir), name);
    }

    /** Writes the bitmap into the file; with notifyGallery a copy also goes to the photo album. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format, File file,
                                     boolean notifyGallery) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest and PNG ignores it; when compress returns false the
            // method gives false and the file is not deleted.
            if (!bitmap.compress(format, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            Logger.e("saveBitmap " + e);
            return false;
        }
        // The album copy is made from the file just written, so it gets the same encoded bytes; if
        // reading fails, imageType sees null, saveToAlbum gives null and the result is false.
        return !notifyGallery || saveToAlbum(context, FileUtil.readBytes(file), file.getName()) != null;
    }

    /**
     * As saveBitmap, then tells the callback the picture's Uri: its photo album entry with
     * notifyGallery, else its file. Nothing when saving fails.
     */
    public static void saveBitmapAndNotify(Context context, Bitmap bitmap, Bitmap.CompressFormat format, File file,
                                           boolean notifyGallery, final SaveCallback callback) {
        // Saves with notifyGallery false, so the album copy is made only once, below, where its
        // Uri is kept.
        if (!saveBitmap(context, bitmap, format, file, false)) {
            return;
        }
        // Without notifyGallery the Uri is a file Uri of the saved file; a null album Uri means
        // the callback is never called.
        Uri uri = notifyGallery ? saveToAlbum(context, FileUtil.readBytes(file), file.getName()) : Uri.fromFile(file);
        if (uri != null) {
            callback.onSaved(uri);
        }
    }

    /**
     * Puts the image into the photo album (MediaStore, under Pictures) as name (null: IMG_<time>),
     * of the type its bytes say; its Uri, or null when the bytes are not an image or can't be written.
     */
    public static Uri saveToAlbum(Context context, byte[] image, String name) {
        // The type comes from the bytes, not from the name; bytes that are not an image stop here
        // before any MediaStore row is made.
        String mimeType = imageType(image);
        if (mimeType == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // A PNG with no name becomes IMG_<millis>.png, the suffix being the MIME type after
        // "image/", so a JPEG gets ".jpeg".
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name != null ? name
                : "IMG_" + System.currentTimeMillis() + "." + mimeType.substring("image/".length()));
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // From Android 10 the row is put under Pictures and marked pending, so other apps don't
        // see it while its bytes are still being written.
        if (isAndroidQ()) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        OutputStream out = null;
        try {
            out = resolver.openOutputStream(uri);
            out.write(image);
        } catch (Exception e) {
            Logger.e("saveToAlbum " + e);
            // A failed write removes the row that insert made, so no empty picture is left in the
            // album.
            resolver.delete(uri, null, null);
            return null;
        } finally {
            FileUtil.closeQuietly(out);
        }
        // Clearing IS_PENDING after the write makes the finished picture visible; this update is
        // made only where pending was set.
        if (isAndroidQ()) {
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        }
        return uri;
    }

    /** Writes the bytes into a new file in the cache folder, or null. */
    public static File writeTempFile(Context context, byte[] bytes) {
        // The suffix is always .jpg; all callers in this class pass bytes from compress, which are
        // always JPEG.
        File file = new File(context.getCacheDir(), "temp_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return file;
        } catch (IOException e) {
            Logger.e("writeTempFile " + e);
            return null;
        }
    }

    /** Draws the web view into a bitmap of its size; off its own thread the web view throws. */
    public static Bitmap captureWebView(WebView webView) {
        // The bitmap has the view's current size, at 4 bytes per pixel; a view not yet laid out
        // has a side of 0, for which createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** "image/png", "image/jpeg", "image/gif" or "image/webp" as the bytes begin; null for anything else. */
    private static String imageType(byte[] bytes) {
        // ISO-8859-1 maps each byte to the char of the same value, so the header can be compared
        // with string literals; null or fewer than 12 bytes gives an empty head, which matches no
        // check.
        String head = bytes == null || bytes.length < 12 ? "" : new String(bytes, 0, 12, StandardCharsets.ISO_8859_1);
        // The WebP case needs both the RIFF start and the WEBP tag in bytes 8 to 11, since other
        // RIFF files share the first four bytes.
        return head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("\u00ff\u00d8") ? "image/jpeg"
                : head.startsWith("GIF8") ? "image/gif" : head.startsWith("RIFF") && head.endsWith("WEBP") ? "image/webp" : null;
    }

    /** The image at the Uri, scaled to fit maxWidth x maxHeight and compressed, as a new file; null when unreadable. */
    public static File compressImage(Context context, Uri uri, int maxWidth, int maxHeight, int quality) {
        try {
            // decode throws IOException for an unreadable Uri, which is logged here; a failing
            // writeTempFile also ends in null.
            return writeTempFile(context, compress(decode(context, uri), maxWidth, maxHeight, quality));
        } catch (IOException e) {
            Logger.e("compressImage " + e);
            return null;
        }
    }

    /** As compressImage, as base64 text. */
    public static String compressToBase64(Context context, Uri uri, int maxWidth, int maxHeight, int quality)
            throws IOException {
        // NO_WRAP keeps the text on one line, without the line breaks the default flag adds.
        return Base64.encodeToString(compress(decode(context, uri), maxWidth, maxHeight, quality), Base64.NO_WRAP);
    }

    /** The image the page gave (img of uploadImg: base64, or a data URL), compressed, as a new file. */
    public static File compressImageSource(Context context, String img, int maxWidth, int maxHeight, int quality)
            throws IOException {
        // Everything after the first comma is decoded, so "data:image/png;base64,AAAA" and bare
        // "AAAA" both work; with no comma indexOf gives -1 and the whole text is used.
        byte[] bytes = Base64.decode(img.substring(img.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("img is not an image");
        }
        return writeTempFile(context, compress(bitmap, maxWidth, maxHeight, quality));
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        // A null Uri, or a provider that gives no stream, both end in the IOException below.
        InputStream in = uri == null ? null : context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        FileUtil.closeQuietly(in);
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        return bitmap;
    }

    /**
     * JPEG of the bitmap, scaled down to fit maxWidth x maxHeight (a side that is not positive
     * sets no bound), at quality 1-100 (80 otherwise).
     */
    private static byte[] compress(Bitmap bitmap, int maxWidth, int maxHeight, int quality) {
        // The smaller ratio wins, so both sides fit: 4000 x 3000 with bounds 1080 x 1080 gives
        // min(0.27, 0.36) = 0.27, hence 1080 x 810.
        float scale = Math.min(maxWidth > 0 ? (float) maxWidth / bitmap.getWidth() : 1f,
                maxHeight > 0 ? (float) maxHeight / bitmap.getHeight() : 1f);
        // A scale of 1 or more leaves the bitmap as it is, so small images are never enlarged.
        if (scale < 1f) {
            // Math.max(1, ...) keeps each side at least one pixel for very thin images; filtering
            // smooths the downscale.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A quality outside 1 to 100, such as 0 or 150, falls back to 80.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality >= 1 && quality <= 100 ? quality : 80, out);
        return out.toByteArray();
    }
}
