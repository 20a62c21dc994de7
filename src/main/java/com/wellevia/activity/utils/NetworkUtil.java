/*
 * Static checks made before loading pages: whether a connected network exists, whether a url is
 * http or https, and whether its host lies within an allowed domain list.
 */
package com.wellevia.activity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Network state and url checks.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /** True for an http or https url. */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Whether a page may be loaded. With no allowed domains every url may; otherwise the url's host
     * must be one of them or lie under one of them ("example.com" admits "a.example.com").
     */
    public static boolean isSecureUrl(String url, List<String> domains) {
        // A null or empty list means no restriction, so the url is not even looked at.
        if (domains == null || domains.isEmpty()) {
            return true;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the host is compared, so scheme, port and path play no part; a url without a host,
        // such as "about:blank", is refused.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();
        for (String domain : domains) {
            if (TextUtils.isEmpty(domain)) {
                // Empty entries are skipped, so they can never match.
                continue;
            }
            String d = domain.toLowerCase();
            // The added dot makes the suffix match whole labels: with "example.com",
            // "a.example.com" passes but "badexample.com" does not.
            if (host.equals(d) || host.endsWith("." + d)) {
                return true;
            }
        }
        return false;
    }
}
