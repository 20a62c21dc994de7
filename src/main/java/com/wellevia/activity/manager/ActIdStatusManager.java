/*
 * Adds or removes one act id in the stored set. It parses the id, reads the stored JSON through
 * ActIdParser, changes the set, writes it back and answers the page.
 */
package com.wellevia.activity.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.wellevia.activity.models.ChangeDatabaseActIdStatusInfo;
import com.wellevia.jsbridge.JsCallback;

import org.json.JSONArray;

import java.util.HashSet;

/**
 * Status of activity ids kept on the device, changed by the page's changeDatabaseActIdStatus: the
 * ids recorded as seen, a JSON array of ids in "wp_act_preferences" under
 * {@link ThreadManager#ACT_ID_JSON_KEY}, where ThreadManager.getActIdJson reads them.
 */
public final class ActIdStatusManager {

    private ActIdStatusManager() {
    }

    /**
     * Status 1 records info's act id, 0 drops it; answers {"code":0,..}, or -2 when the act id is
     * not a number.
     */
    public static void changeStatus(Activity activity, ChangeDatabaseActIdStatusInfo info, JsCallback callback) {
        int actId;
        try {
            // A null or non-numeric act id throws here and is answered with -2 before anything is
            // read or written. Surrounding spaces are trimmed, so " 34 " is 34.
            actId = Integer.parseInt(info.getActId().trim());
        } catch (RuntimeException e) {
            callback.onCallBack(ResultManager.getInstance().getResult(-2));
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("wp_act_preferences", Context.MODE_PRIVATE);
        HashSet<Integer> ids = ActIdParser.parseActIdSet(preferences.getString(ThreadManager.ACT_ID_JSON_KEY, ""));
        // Any status other than 1 drops the id; dropping an id that isn't in the set changes
        // nothing.
        if (info.getStatus() == 1) {
            ids.add(actId);
        } else {
            ids.remove(actId);
        }
        JSONArray array = new JSONArray();
        for (Integer id : ids) {
            // Ids are written as strings: stored ["12"] plus 34 gives ["12","34"], in no fixed
            // order.
            array.put(String.valueOf(id));
        }
        preferences.edit().putString(ThreadManager.ACT_ID_JSON_KEY, array.toString()).apply();
        callback.onCallBack(ResultManager.getInstance().getResult(0));
    }
}
