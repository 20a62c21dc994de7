package com.wellevia.activity.utils;

import java.util.HashMap;

/**
 * Signature of a page's upload request.
 */
public class SignUtil {

    public static String sign(HashMap<String, String> params, String key) {
        throw new UnsupportedOperationException("group F: signature of the page's image upload (SignUtil.sign)");
    }
}
