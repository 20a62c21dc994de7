/*
 * Declares one entry per analytics event, and each entry takes the event's values as a map of
 * names to values.
 */
package com.brimemex.lingxiao.sdkmodule;

import java.util.Map;

/**
 * Analytics events that Unity reports.
 */
public interface ISdkModuleEvent {
    void LogEvent(Map<String, Object> param);

    void LogEventRoleCreate(Map<String, Object> param);

    void LogEventRoleLogin(Map<String, Object> param);

    void LogEventRoleLogout(Map<String, Object> param);

    void LogEventRoleLevel(Map<String, Object> param);

    void LogEventRoleLoginError(Map<String, Object> param);
}
