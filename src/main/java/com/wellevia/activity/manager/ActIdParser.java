/*
 * Turns the stored act-id JSON into a set of ints; ActIdStatusManager uses it to read the stored
 * list before changing it.
 */
package com.wellevia.activity.manager;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashSet;

/**
 * Reads a JSON array of act ids, numbers or numeric strings, e.g. [12,"34"].
 */
public class ActIdParser {

    /** Never null: empty or bad JSON gives an empty set, and entries that aren't ints are skipped. */
    public static HashSet<Integer> parseActIdSet(String json) {
        HashSet<Integer> ids = new HashSet<>();
        if (TextUtils.isEmpty(json)) {
            return ids;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                try {
                    // getString gives numbers as text too, so 12 and "12" both parse and collapse
                    // to one entry. 12.5, "x" or values beyond int range are skipped.
                    ids.add(Integer.parseInt(array.getString(i).trim()));
                } catch (NumberFormatException e) {
                    // not an act id
                }
            }
        } catch (JSONException e) {
            // no ids
        }
        return ids;
    }
}
