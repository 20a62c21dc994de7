/*
 * Holds the SDK-wide values that other code reads after init (the application context and the app
 * id) and offers two ways to run work. post queues a Runnable on the main looper, while execute
 * hands it to one static cached pool shared by every caller. The holder class creates the
 * singleton on the first getInstance call. Context and app id stay null until their setters run.
 */
package com.wellevia.activity.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's app state (context and app id, set by ActivitySDK.init) and its threads: post runs on
 * the main thread, execute on a shared background pool.
 */
public class ThreadManager {

    /**
     * Key of the act-id records (a JSON array of act ids, e.g. [12,"34"]) in the SDK's preferences
     * file "wp_act_preferences".
     */
    public static final String ACT_ID_JSON_KEY = "wp_act_act_id_json";

    /**
     * A cached pool reuses idle threads and starts new ones on demand, so a submitted task never
     * waits behind another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile, so a value set on the main thread is seen by pool threads without further locking.
     */
    private volatile Context context;
    private volatile String appId;

    private static class Holder {
        private static final ThreadManager INSTANCE = new ThreadManager();
    }

    public static ThreadManager getInstance() {
        return Holder.INSTANCE;
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The app id of the init config (the first key of its signature map). */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The release channel; this build has only channel 0, the one the materials host serves. */
    public int getChannelType() {
        return 0;
    }

    /**
     * JSON of the act ids the player's records already hold (skipped by the materials check), as
     * the page's changeDatabaseActIdStatus keeps them under ACT_ID_JSON_KEY; "" when none.
     */
    public String getActIdJson() {
        // Copies the field into a local, so the null check and the lookup use the same value even
        // if setContext runs in between.
        Context context = this.context;
        return context == null ? ""
                : context.getSharedPreferences("wp_act_preferences", Context.MODE_PRIVATE).getString(ACT_ID_JSON_KEY, "");
    }
}
