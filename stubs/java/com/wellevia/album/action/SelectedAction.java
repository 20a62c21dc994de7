/*
 * Stand-in for the album picker/cropper library (package com.wellevia.album, a separate module
 * not in this repository): album selection builder SelectedAction. The album is the folder the run
 * names (AlbumManager.setting "album.dir" / ALBUM_DIR): start() takes its files of the media type
 * asked, by name, up to the most asked, and tells the callback on the main thread. No folder, or
 * no file of that type, is a cancelled selection (an empty list).
 */
package com.wellevia.album.action;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.album.AlbumManager;
import com.wellevia.album.OnSelectCallback;
import com.wellevia.album.bean.MediaInfo;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectedAction {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_ALL = 3;

    private boolean showGif = true;
    private int mediaType = TYPE_ALL;
    private int maxCount = 9;
    private OnSelectCallback callback;

    public SelectedAction setShowGif(boolean showGif) {
        this.showGif = showGif;
        return this;
    }

    public SelectedAction setShowCamera(boolean showCamera) {
        return this;
    }

    public SelectedAction setUseCrop(boolean useCrop) {
        return this;
    }

    public SelectedAction useScreenOrientationLandscape() {
        return this;
    }

    /** TYPE_IMAGE, TYPE_VIDEO or TYPE_ALL. */
    public SelectedAction setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public SelectedAction setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public SelectedAction setOnSelectCallback(OnSelectCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start(Activity activity) {
        final List<MediaInfo> chosen = new ArrayList<>();
        String dir = AlbumManager.setting("album.dir", "ALBUM_DIR");
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                boolean image = mime != null && mime.startsWith("image/") && (showGif || !"image/gif".equals(mime));
                boolean video = mime != null && mime.startsWith("video/");
                if (chosen.size() < maxCount && file.isFile()
                        && ((image && mediaType != TYPE_VIDEO) || (video && mediaType != TYPE_IMAGE))) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), bounds);
                    chosen.add(new MediaInfo(file.getPath(), mime, Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0)));
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSelected(chosen);
            }
        });
    }
}
