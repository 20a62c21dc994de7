/*
 * Singleton front for the album picker, gated first on a live activity and then on the media
 * permission. openSelectAlbum passes the result to the AlbumSelectCallback as a type code, a path
 * and a preview path. For a video, the preview path is a first-frame JPEG that firstFrame writes
 * to the cache directory.
 */
package com.wellevia.activity.open.sub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.wellevia.activity.callback.AlbumSelectCallback;
import com.wellevia.activity.manager.PermissionManager;
import com.wellevia.album.AlbumManager;
import com.wellevia.album.OnSelectCallback;
import com.wellevia.album.action.SelectedAction;
import com.wellevia.album.bean.MediaInfo;
import com.wellevia.permission.newapi.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Front of the album library (picker, cropper, video cropping under licence).
 */
public final class AlbumAPI {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final AlbumAPI INSTANCE = new AlbumAPI();

    /** The album library's licence; no licence is held here, so video cropping stays off. */
    private boolean mHasLicense = false;

    private AlbumAPI() {
    }

    public static AlbumAPI getInstance() {
        return INSTANCE;
    }

    public boolean ismHasLicense() {
        return mHasLicense;
    }

    /** Sets the album library up for the activity; true when it can be used (a live activity). */
    public boolean init(Activity activity) {
        // Sets nothing up; it only checks that the activity exists and is not finishing.
        return activity != null && !activity.isFinishing();
    }

    /**
     * Lets the user pick one image or video for the chat panel, after the media permission:
     * onSuccess(2, image, image) or onSuccess(1, video, its first frame or ""); onFail -6 without
     * the permission, -5 when cancelled, -7 without a live activity.
     */
    public void openSelectAlbum(final Activity activity, final AlbumSelectCallback callback) {
        // The -7 failure is reported before any permission request is made.
        if (!init(activity)) {
            callback.onFail(-7, "no activity");
            return;
        }
        PermissionManager.getInstance().requestMediaPermission(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAsk) {
                // Any single granted permission is enough to continue; -6 is sent only when
                // nothing was granted.
                if (granted.isEmpty()) {
                    callback.onFail(-6, "permission denied");
                    return;
                }
                // Images and videos are both allowed, and at most one item can be picked.
                AlbumManager.doSelected().setMediaType(SelectedAction.TYPE_ALL).setMaxCount(1)
                        .setOnSelectCallback(new OnSelectCallback() {
                            @Override
                            public void onSelected(List<MediaInfo> medias) {
                                // An empty result is the picker's cancel, so it is reported as -5.
                                if (medias.isEmpty()) {
                                    callback.onFail(-5, "cancelled");
                                } else if (medias.get(0).isVideo()) {
                                    // Type 1 for a video; the third argument is "" when firstFrame
                                    // cannot write the frame.
                                    callback.onSuccess(1, medias.get(0).getShowPath(), firstFrame(activity, medias.get(0).getShowPath()));
                                } else {
                                    // Type 2 for an image, which serves as its own preview.
                                    callback.onSuccess(2, medias.get(0).getShowPath(), medias.get(0).getShowPath());
                                }
                            }
                        }).start(activity);
            }
        });
    }

    /** The video's first frame as a JPEG in the cache; "" when it can't be read. */
    private static String firstFrame(Activity activity, String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Named after the video's file name, for example "clip.mp4" gives "thumb_clip.mp4.jpg", so
        // picking the same video again overwrites the earlier thumbnail.
        File file = new File(activity.getCacheDir(), "thumb_" + new File(videoPath).getName() + ".jpg");
        // The output file is created before the video is read, so a failed read leaves an empty
        // file behind while "" is returned.
        try (OutputStream out = new FileOutputStream(file)) {
            retriever.setDataSource(videoPath);
            // Asks for the frame at time 0 microseconds, using the retriever's default frame
            // choice.
            Bitmap frame = retriever.getFrameAtTime(0);
            // JPEG at quality 80; the path is returned only when a frame exists and compress
            // reports success.
            return frame != null && frame.compress(Bitmap.CompressFormat.JPEG, 80, out) ? file.getPath() : "";
        } catch (Exception e) {
            return "";
        } finally {
            try {
                // Releases the retriever on every path, including the early returns above.
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }
}
