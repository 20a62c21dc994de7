/*
 * A read-only holder filled by Gson. Gson runs the no-argument constructor here, so a message
 * without status keeps 1.
 */
package com.wellevia.activity.models;

/**
 * Page message "changeDatabaseActIdStatus": data {"actId":..,"status":1|0}, handed to
 * ActIdStatusManager. Status 1 (the default) records the act id as seen, 0 drops it.
 */
public class ChangeDatabaseActIdStatusInfo extends BaseInfo {

    private String actId;
    private int status = 1;

    public String getActId() {
        return actId;
    }

    public int getStatus() {
        return status;
    }
}
