package com.wellevia.activity.models;

/**
 * Page message "share": handed to the engine as it is (OnJsActionListener).
 */
public class ShareInfo extends BaseInfo {
}
