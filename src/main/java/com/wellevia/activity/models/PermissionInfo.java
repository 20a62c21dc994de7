/*
 * Carries the permission the page requests, together with the texts shown around the request:
 * description, rationale, settings tip and retry tip.
 */
package com.wellevia.activity.models;

/**
 * Page message "requestPermission"; empty texts are filled in from string resources.
 */
public class PermissionInfo extends BaseInfo {

    /** camera, readExternalStorage, recordAudio or writeExternalStorage. */
    public String type;
    public String description;
    public String rationale;
    public String settingTip;
    public String retryTip;
}
