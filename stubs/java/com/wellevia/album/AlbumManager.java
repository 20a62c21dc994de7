/*
 * Stand-in for the album picker/cropper/editor library (package com.wellevia.album, a separate
 * module not in this repository): entry point AlbumManager. The device's album is a folder the run
 * names (system property "album.dir", else environment variable ALBUM_DIR); the cropper's ratio is
 * the one the run names ("album.ratio" / ALBUM_RATIO, e.g. "3:4") when asked for, else the first
 * asked; the editor hands back the image it was given.
 */
package com.wellevia.album;

import com.wellevia.album.action.CropAction;
import com.wellevia.album.action.EditAction;
import com.wellevia.album.action.SelectedAction;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;

public final class AlbumManager {

    private AlbumManager() {
    }

    /** A crop of one image. */
    public static CropAction doCrop() {
        return new CropAction();
    }

    /** A selection from the album. */
    public static SelectedAction doSelected() {
        return new SelectedAction();
    }

    /** An edit of one image. */
    public static EditAction doEdit() {
        return new EditAction();
    }

    /** True when path names a file whose bytes begin as an image's (PNG, JPEG, GIF). */
    public static boolean isImage(String path) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            String type = URLConnection.guessContentTypeFromStream(in);
            return type != null && type.startsWith("image/");
        } catch (Exception e) {
            return false;
        }
    }

    /** The run's setting: the system property, else the environment variable; null when neither is set. */
    public static String setting(String property, String variable) {
        String value = System.getProperty(property);
        return value != null ? value : System.getenv(variable);
    }
}
