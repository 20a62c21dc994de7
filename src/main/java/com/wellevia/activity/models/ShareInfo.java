package com.wellevia.activity.models;

/**
 * Page message "share" (handled by the page bridge, group C).
 */
public class ShareInfo extends BaseInfo {
}
