/*
 * Chained setters collect the options, then start adds a PickerFragment with no view. That
 * fragment launches the system chooser built by intent(), and when the result returns it removes
 * itself and calls onPicked. onPicked gathers the returned URIs and turns each one into a
 * MediasInfo through toInfo. toInfo copies URIs that have no file path into the cache, filters by
 * kind, size and duration, and crops when asked. The resulting list then goes to every listener.
 * Options should be set before start, because they are read when the intent is built and again
 * when the result arrives.
 */
package com.wellevia.activity.media;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;

import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.media.scanner.MediaType;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.UriPathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builder of the media picker: what it shows, how many, the video limits, whether an image is
 * cropped to its centre square (an avatar), and who hears the chosen items. start() asks Android's
 * own picker (ACTION_GET_CONTENT, for a result) from a headless fragment on the activity.
 */
public class MediaPicker {

    /** Hears the chosen items; an empty or null list means the user cancelled. */
    public interface OnSelectorListener {
        /**
         * onPicked always passes a non-null list. Items that fail the kind, size or duration
         * checks are dropped, so a real pick can also produce an empty list.
         */
        void onResult(List<MediasInfo> medias);
    }

    /**
     * onActivityResult checks for this request code so that other results reaching the fragment
     * are ignored.
     */
    private static final int REQUEST_PICK = 0x4d50;

    private MediaType mediaType = MediaType.ALL;

    /**
     * A value of 0 (the default) means no duration limit, and videoLimitSize works the same way.
     * Only values above 0 are checked.
     */
    private int videoLimitDuration;

    private long videoLimitSize;

    private int maxCount = 9;

    private boolean crop;

    private final List<OnSelectorListener> listeners = new ArrayList<>();

    public MediaPicker setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /** Longest video, in milliseconds. */
    public MediaPicker setVideoLimitDuration(int videoLimitDuration) {
        this.videoLimitDuration = videoLimitDuration;
        return this;
    }

    /** Largest video, in bytes. */
    public MediaPicker setVideoLimitSize(long videoLimitSize) {
        this.videoLimitSize = videoLimitSize;
        return this;
    }

    /** Most items taken (9 unless set); more than one lets the picker choose several. */
    public MediaPicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Crops each chosen image to its centre square (MediasInfo.getCropPath). */
    public MediaPicker setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public MediaPicker addSelectorListener(OnSelectorListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Shows the picker. */
    public void start(Activity activity) {
        PickerFragment fragment = new PickerFragment();
        fragment.picker = this;
        // Adding the fragment is what runs its onCreate and so sends the request.
        // commitAllowingStateLoss lets this go through even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, "wp_media_picker").commitAllowingStateLoss();
    }

    private Intent intent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mediaType == MediaType.IMAGE ? "image/*" : mediaType == MediaType.VIDEO ? "video/*" : "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        if (mediaType == MediaType.ALL) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
        }
        return intent;
    }

    /** The picker's answer (null: cancelled): the items of the asked type within the limits, to the listeners. */
    private void onPicked(Context context, Intent data) {
        List<Uri> uris = new ArrayList<>();
        // A multi-select answer arrives as ClipData. A single pick may set only getData, which is
        // used when the clip gave nothing.
        ClipData clip = data == null ? null : data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (uris.isEmpty() && data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<MediasInfo> medias = new ArrayList<>();
        for (Uri uri : uris) {
            // Once maxCount items have been accepted, toInfo is no longer called, so later URIs
            // are neither copied nor checked. For example, with maxCount 2 and five URIs where the
            // first is rejected, the second and third are taken.
            MediasInfo info = medias.size() < maxCount ? toInfo(context, uri) : null;
            if (info != null) {
                medias.add(info);
            }
        }
        Logger.d("MediaPicker picked " + medias.size() + " of " + uris.size());
        for (OnSelectorListener listener : listeners) {
            listener.onResult(medias);
        }
    }

    private MediasInfo toInfo(Context context, Uri uri) {
        // A URI that resolves to a file path is used in place. Otherwise its bytes are copied into
        // cache/wp_media_pick under a random prefix, so names from separate picks cannot collide.
        String path = UriPathResolver.getPath(context, uri);
        try {
            if (path == null) {
                File copy = new File(new File(context.getCacheDir(), "wp_media_pick"), UUID.randomUUID() + "_" + uri.getLastPathSegment());
                copy.getParentFile().mkdirs();
                try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                path = copy.getPath();
            }
        } catch (Exception e) {
            // A failure while opening or copying drops only this item; the other URIs are still
            // processed.
            Logger.e("MediaPicker copy fail. uri = " + uri + ", e = " + e);
            return null;
        }
        File file = new File(path);
        // The resolver's MIME type comes first, and a guess from the file name covers the rest.
        // When both are null the item counts as a non-video.
        String mimeType = context.getContentResolver().getType(uri);
        mimeType = mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(file.getName());
        boolean video = mimeType != null && mimeType.startsWith("video/");
        // Rejects the item when the path is not a regular file, when its kind does not match a
        // picker limited to one kind, or when a video breaks a set limit. Because || stops early,
        // the duration is read only after the size check passes. For example, with a 15000 ms
        // limit, a 20 s video gives 20000 > 15000 and is dropped.
        if (!file.isFile() || (mediaType == MediaType.IMAGE && video) || (mediaType == MediaType.VIDEO && !video)
                || (video && videoLimitSize > 0 && file.length() > videoLimitSize)
                || (video && videoLimitDuration > 0 && duration(path) > videoLimitDuration)) {
            return null;
        }
        MediasInfo info = new MediasInfo(path, mimeType, file.length());
        // Only non-videos are cropped. A failed crop leaves cropPath null, but the item is still
        // accepted.
        if (crop && !video) {
            info.setCropPath(cropSquare(context, path));
        }
        return info;
    }

    /** The video's length in milliseconds, 0 when it can't be read. */
    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata holds milliseconds as text. A missing or unparsable value, or a file
            // that cannot be read, gives 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    /** The image's centre square as a PNG in the cache; null when the image can't be decoded. */
    private static String cropSquare(Context context, String path) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        // The side of the square is the shorter edge, offset by half the excess along the longer
        // axis. For example, 400x300 gives side 300 at x 50, y 0.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        File file = new File(new File(context.getCacheDir(), "wp_media_pick"), "crop_" + UUID.randomUUID() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value. When compress returns false, the method returns null
            // instead of the file's path.
            return square.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getPath() : null;
        } catch (Exception e) {
            Logger.e("MediaPicker crop fail. path = " + path + ", e = " + e);
            return null;
        }
    }

    /** Asks for the pick once added, hands on the answer, then goes. */
    public static class PickerFragment extends Fragment {

        /**
         * start sets this just before the fragment is added. A fragment the system rebuilds after
         * the activity is recreated is made without it, so it is null there.
         */
        MediaPicker picker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (picker == null) {
                // With no picker to serve, the fragment removes itself instead of asking for a
                // pick.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            startActivityForResult(picker.intent(), REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK || picker == null) {
                return;
            }
            // The activity is captured before the removal, so onPicked still has a context for the
            // resolver and the cache folder.
            Context context = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A non-OK result, such as a cancel, is passed on as null data, which gives the
            // listeners an empty list.
            picker.onPicked(context, resultCode == Activity.RESULT_OK ? data : null);
        }
    }
}
