/*
 * Keeps two independent counters, so JS-action ids and native-message ids each count from 1.
 * incrementAndGet hands distinct numbers to concurrent callers on any thread.
 */
package com.wellevia.unity.activity.tool;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the ids that pair a request with its later answer from the engine. Ids are unique for the
 * life of the process.
 */
public class EngineIdentifierTool {

    /**
     * The counters are static, so the sequences start over only with a new process.
     */
    private static final AtomicLong JS_ACTION_COUNTER = new AtomicLong();
    private static final AtomicLong NATIVE_MSG_COUNTER = new AtomicLong();

    /** Id of a JS action waiting for responseToJs, e.g. "jsAction_1". */
    public static String generateJsActionId() {
        return "jsAction_" + JS_ACTION_COUNTER.incrementAndGet();
    }

    /** Id of a message sent to the page, e.g. "nativeMsg_1". */
    public static String generateNativeMsgId() {
        return "nativeMsg_" + NATIVE_MSG_COUNTER.incrementAndGet();
    }
}
