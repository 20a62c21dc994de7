package com.wellevia.activity.models;

/**
 * Page message "changeDatabaseActIdStatus", handed to ActIdStatusManager as it is.
 */
public class ChangeDatabaseActIdStatusInfo extends BaseInfo {
}
