/*
 * Runs the storage-key requests one at a time on a single shared thread. add queues a task that
 * executes the HttpRequest on that thread, parses the JSON reply, and calls the listener with
 * either the key or the error. HttpRequest.execute blocks, and the listener runs on the same
 * thread, so a slow listener delays every request queued behind it.
 */
package com.wellevia.activity.net;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests of the cloud-storage downloads: each asks the platform for the storage key of one object
 * and hands it to its listener, one request after another on the queue's own thread (a listener may
 * hold that thread until its download is done).
 */
public class CosRequestQueue {

    /**
     * A single thread that the shown code never shuts down; its tasks run in the order they were
     * added.
     */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();

    /** Answer to one request: the storage key of the object, or the error. */
    public interface RequestListener {
        void onError(Throwable error);

        void onSuccess(String key);
    }

    private CosRequestQueue() {
    }

    /**
     * Queues request; a reply {"code":0,"result":{"key":…}} gives onSuccess(key), any other reply or
     * a network failure onError. The listener runs on the queue's thread.
     */
    public static void add(final HttpRequest request, final RequestListener listener) {
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                request.execute(new ResponseCallback<String>() {
                    @Override
                    public void onResponse(String json) {
                        String key;
                        try {
                            JSONObject reply = new JSONObject(json);
                            // A missing code counts as -1, so a reply without one fails. For
                            // example, {"code":3,"message":"x"} raises "code 3 x".
                            if (reply.optInt("code", -1) != 0) {
                                throw new IllegalStateException("code " + reply.optInt("code") + " " + reply.optString("message"));
                            }
                            // getJSONObject throws when result is missing, and that goes to
                            // onError. A result without a key still reaches onSuccess, with an
                            // empty key.
                            key = reply.getJSONObject("result").optString("key");
                        } catch (Exception e) {
                            listener.onError(e);
                            return;
                        }
                        // Called outside the try, so an exception thrown by onSuccess is not
                        // caught and not reported as onError.
                        listener.onSuccess(key);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onError(throwable);
                    }
                });
            }
        });
    }
}
