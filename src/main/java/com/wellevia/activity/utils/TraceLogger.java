/*
 * Keeps one start time per tag: a tag's first trace records it, later traces log the offset from
 * it, and finish removes it so the next trace restarts at +0ms.
 */
package com.wellevia.activity.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs steps of a traced flow with the time since the flow's first step; finish ends the flow.
 */
public class TraceLogger {

    public static final String DEFAULT_TAG = "wp_trace";

    private static final Map<String, Long> START_TIMES = new HashMap<>();

    public static void trace(String tag, String msg) {
        long now = System.currentTimeMillis();
        Long start;
        synchronized (START_TIMES) {
            start = START_TIMES.get(tag);
            if (start == null) {
                start = now;
                START_TIMES.put(tag, start);
            }
        }
        // Example: a first trace at 1000 ms logs +0ms, and a later one at 1250 ms logs +250ms.
        Logger.d(tag, "+" + (now - start) + "ms " + msg);
    }

    public static void finish(String tag) {
        Long start;
        synchronized (START_TIMES) {
            start = START_TIMES.remove(tag);
        }
        // Calling finish on an unknown or already finished tag logs nothing.
        if (start != null) {
            Logger.d(tag, "finished after " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
