/*
 * A single-method callback, so a lambda can implement it; overriding onCallBack also covers
 * onResult.
 */
package com.wellevia.jsbridge;

/**
 * Answers one page call. The bridge that made it delivers the JSON back to the page.
 */
public interface JsCallback {

    void onCallBack(String json);

    /**
     * Same as {@link #onCallBack(String)}.
     */
    default void onResult(String json) {
        onCallBack(json);
    }
}
