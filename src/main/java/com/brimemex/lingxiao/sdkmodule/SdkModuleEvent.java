/*
 * Turns Unity event calls into logging hooks. LogEvent reads "eventName" and, when present, a JSON
 * string under "paramMap" whose top-level entries become a string map. Both logEvent overloads and
 * all role event methods are empty here, so nothing is recorded unless overridden.
 */
package com.brimemex.lingxiao.sdkmodule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

import java.util.HashMap;
import java.util.Map;

public class SdkModuleEvent extends SdkModuleBase implements ISdkModuleEvent {
    @Override
    public void LogEvent(Map<String, Object> param) {
        String eventName = (String)param.get("eventName");
        if (!param.containsKey("paramMap")) {
            logEvent(eventName);
        } else {
            String paramMapStr = (String)param.get("paramMap");
            JSONObject paramMapObj = JSON.parseObject(paramMapStr);
            Map<String, String> paramMap = new HashMap<String, String>();
            // Each value is read with getString, so numbers and nested objects become text, e.g.
            // {"lv":5} gives "5".
            for (String key : paramMapObj.keySet()) {
                paramMap.put(key, paramMapObj.getString(key));
            }
            logEvent(eventName, paramMap);
        }
    }

    @Override
    public void LogEventRoleCreate(Map<String, Object> param) {
    }

    @Override
    public void LogEventRoleLogin(Map<String, Object> param) {
    }

    @Override
    public void LogEventRoleLogout(Map<String, Object> param) {
    }

    @Override
    public void LogEventRoleLevel(Map<String, Object> param) {
    }

    @Override
    public void LogEventRoleLoginError(Map<String, Object> param) {
    }

    protected void logEvent(String eventName) {
    }

    protected void logEvent(String eventName, Map<String, String> paramMap) {
    }
}
