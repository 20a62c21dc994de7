/*
 * Turns a picked image's Uri into a filesystem path. File Uris give their path part directly,
 * content Uris are queried for the media DATA column, and any other scheme yields null.
 */
package com.wellevia.activity.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path of a picked image's Uri.
 */
public final class UriPathResolver {

    private UriPathResolver() {
    }

    /** The path of a file Uri, or the data column of a content Uri; null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor on every exit and skips closing when the query
            // returned null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // getColumnIndex gives -1 when the provider lacks the column, and that case
                    // falls through to null.
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Logger.e("getPath " + e);
            }
        }
        return null;
    }
}
