package com.wellevia.activity.utils;

import android.app.Activity;
import android.net.Uri;

/**
 * Shares text, a link or an image to a platform chosen by the page (actSDKShare).
 */
public final class ShareUtil {

    private ShareUtil() {
    }

    public static void shareText(Activity activity, String platform, String content) {
        throw new UnsupportedOperationException("group F: actSDKShare text");
    }

    public static void shareLink(Activity activity, String platform, String content, String title) {
        throw new UnsupportedOperationException("group F: actSDKShare link");
    }

    public static void shareImage(Activity activity, String platform, Uri uri, String content, String title) {
        throw new UnsupportedOperationException("group F: actSDKShare image");
    }
}
