/*
 * Stand-in for the album picker/cropper library (package com.wellevia.album, a separate module
 * not in this repository): crop builder CropAction. start() crops the image for real, to the
 * largest centred area of the ratio chosen (the run's "album.ratio" / ALBUM_RATIO, e.g. "3:4", when
 * it is among those asked, else the first asked; 0:0 keeps the whole image), writes it to the
 * cache (PNG, or JPEG with compression) and tells the callback; an image that can't be read fails
 * with -7.
 */
package com.wellevia.album.action;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellevia.album.AlbumManager;
import com.wellevia.album.CropRatio;
import com.wellevia.album.OnCropCallback;
import com.wellevia.album.bean.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CropAction {

    private String cropPath;
    private CropRatio[] cropRatios = {CropRatio.RATIO_0_0};
    private boolean useCompress;
    private OnCropCallback callback;

    public CropAction useScreenOrientationLandscape() {
        return this;
    }

    public CropAction setCropPath(String cropPath) {
        this.cropPath = cropPath;
        return this;
    }

    public CropAction setCropRatio(CropRatio[] cropRatios) {
        this.cropRatios = cropRatios;
        return this;
    }

    public CropAction setUseCompress(boolean useCompress) {
        this.useCompress = useCompress;
        return this;
    }

    public CropAction setOnCropCallback(OnCropCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start(Activity activity) {
        Bitmap source = AlbumManager.isImage(cropPath) ? BitmapFactory.decodeFile(cropPath) : null;
        if (source == null) {
            callback.onFail(-7, "image can't be read: " + cropPath);
            return;
        }
        CropRatio ratio = cropRatios[0];
        for (CropRatio asked : cropRatios) {
            if (asked.name().equals("RATIO_" + String.valueOf(AlbumManager.setting("album.ratio", "ALBUM_RATIO")).replace(':', '_'))) {
                ratio = asked;
            }
        }
        String[] wh = ratio.name().substring("RATIO_".length()).split("_");
        int rw = Integer.parseInt(wh[0]);
        int rh = Integer.parseInt(wh[1]);
        int width = source.getWidth();
        int height = source.getHeight();
        if (rw > 0 && rh > 0) {
            width = Math.min(width, source.getHeight() * rw / rh);
            height = width * rh / rw;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        File file = new File(new File(activity.getCacheDir(), "album"), "crop_" + System.currentTimeMillis() + (useCompress ? ".jpg" : ".png"));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(useCompress ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, useCompress ? 80 : 100, out);
        } catch (Exception e) {
            callback.onFail(-7, "crop can't be written: " + e);
            return;
        }
        callback.onSuccess(new MediaInfo(file.getPath(), useCompress ? "image/jpeg" : "image/png", width, height));
    }
}
