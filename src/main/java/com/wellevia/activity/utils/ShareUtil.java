/*
 * Builds an ACTION_SEND intent for plain text, for a text link with a subject, or for an image
 * stream. Every one goes to a single private share method, which logs the intent's extras and
 * opens the system chooser.
 */
package com.wellevia.activity.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Shares text, a link or an image (actSDKShare) through Android's share sheet (ACTION_SEND), where
 * the user picks the app; the page's platform names the sheet.
 */
public final class ShareUtil {

    private ShareUtil() {
    }

    public static void shareText(Activity activity, String platform, String content) {
        share(activity, platform, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content));
    }

    /** The link is content; title goes as the subject. */
    public static void shareLink(Activity activity, String platform, String content, String title) {
        share(activity, platform, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content).putExtra(Intent.EXTRA_SUBJECT, title));
    }

    public static void shareImage(Activity activity, String platform, Uri uri, String content, String title) {
        // The read-grant flag lets the app picked in the chooser open the content Uri; without it
        // that app may be unable to read the image.
        share(activity, platform, new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TEXT, content)
                .putExtra(Intent.EXTRA_SUBJECT, title).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    private static void share(Activity activity, String platform, Intent intent) {
        Logger.d("ShareUtil share to " + platform + ": " + intent.getExtras());
        // An empty or null platform gives the chooser a null title, so the system's own title
        // shows.
        activity.startActivity(Intent.createChooser(intent, TextUtils.isEmpty(platform) ? null : platform));
    }
}
