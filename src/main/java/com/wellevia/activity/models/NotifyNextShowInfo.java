package com.wellevia.activity.models;

/**
 * Page message "notifyNextShow" (handled by the page bridge, group C).
 */
public class NotifyNextShowInfo extends BaseInfo {
}
