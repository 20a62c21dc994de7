package com.wellevia.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
        return dir != null ? dir : new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
    }

    /** A new empty file for the camera to write into, or null. */
    public static File createImageFile(Context context) {
        try {
            File dir = picturesDir(context);
            dir.mkdirs();
            return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        } catch (IOException e) {
            Logger.e("createImageFile " + e);
            return null;
        }
    }

    /** The file {@code name} in the folder {@code subDir} of the app's pictures (not created). */
    public static File createSaveFile(Context context, String subDir, String name) {
        return new File(new File(picturesDir(context), subDir), name);
    }

    /** Writes the bitmap into the file; with notifyGallery the media scanner is told of it. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format, File file,
                                     boolean notifyGallery) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            Logger.e("saveBitmap " + e);
            return false;
        }
        if (notifyGallery) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
        return true;
    }

    /** As saveBitmap, then tells the callback the picture's Uri; nothing when saving fails. */
    public static void saveBitmapAndNotify(Context context, Bitmap bitmap, Bitmap.CompressFormat format, File file,
                                           boolean notifyGallery, final SaveCallback callback) {
        if (!saveBitmap(context, bitmap, format, file, false)) {
            return;
        }
        if (notifyGallery) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            callback.onSaved(uri);
                        }
                    });
        } else {
            callback.onSaved(Uri.fromFile(file));
        }
    }

    /** Writes the bytes into a new file in the cache folder, or null. */
    public static File writeTempFile(Context context, byte[] bytes) {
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
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The image at the Uri, scaled to fit maxWidth x maxHeight and compressed, as a new file. */
    public static File compressImage(Context context, Uri uri, int maxWidth, int maxHeight, int quality) {
        throw new UnsupportedOperationException("group F: compress of the image to upload");
    }

    /** As compressImage, as base64 text. */
    public static String compressToBase64(Context context, Uri uri, int maxWidth, int maxHeight, int quality) {
        throw new UnsupportedOperationException("group F: compress of the picked image to base64");
    }

    /** The image the page gave (img of uploadImg), compressed, as a new file. */
    public static File compressImageSource(Context context, String img, int maxWidth, int maxHeight, int quality) {
        throw new UnsupportedOperationException("group F: compress of the page's image to upload");
    }
}
