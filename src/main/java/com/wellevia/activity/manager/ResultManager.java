/*
 * Turns an integer result code into the JSON text the bridge sends back to the page, pairing the
 * code with a fixed English message. Codes with no listed message get "error". The one shared
 * instance holds no state.
 */
package com.wellevia.activity.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Standard answers to the page: {"code":code,"message":text}.
 */
public final class ResultManager {

    private static final ResultManager INSTANCE = new ResultManager();

    private ResultManager() {
    }

    public static ResultManager getInstance() {
        return INSTANCE;
    }

    /**
     * Same as createResult. For example, getResult(-2) yields code -2 with message "invalid
     * parameters".
     */
    public String getResult(int code) {
        return createResult(code);
    }

    public String createResult(int code) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("message", message(code));
        } catch (JSONException e) {
            // put fails only for a non-finite number
        }
        return result.toString();
    }

    private static String message(int code) {
        // Codes left out of this switch, such as -4, -8 or any positive value, fall through to
        // "error".
        switch (code) {
            case 0:
                return "success";
            case -1:
                return "unknown funcname";
            case -2:
                return "invalid parameters";
            case -3:
                return "network error";
            case -5:
                return "no file or cancelled";
            case -6:
                return "permission denied";
            case -7:
                return "failed";
            case -9:
                return "busy";
            case -502:
                return "not supported";
            default:
                return "error";
        }
    }
}
