/*
 * Lets a handler answer a page's action either as a string or as a map of values.
 */
package com.wellevia.activity.callback;

import java.util.HashMap;

/**
 * Answer to a page's JS action, given by whoever handled the action.
 */
public interface ResultCallBack {

    void onResult(String data);

    void onResultMap(HashMap<String, Object> data);
}
