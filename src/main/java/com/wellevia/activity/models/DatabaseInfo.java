package com.wellevia.activity.models;

/**
 * Page message "database" (handled by the page bridge, group C).
 */
public class DatabaseInfo extends BaseInfo {
}
