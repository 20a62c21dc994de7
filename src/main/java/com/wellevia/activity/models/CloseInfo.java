package com.wellevia.activity.models;

/**
 * Page message "updateWebViewProperty"; no field is read.
 */
public class CloseInfo extends BaseInfo {
}
