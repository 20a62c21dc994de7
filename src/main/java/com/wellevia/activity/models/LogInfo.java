package com.wellevia.activity.models;

/**
 * Page message "log"; the whole "data" object is logged.
 */
public class LogInfo extends BaseInfo {
}
