/*
 * Runs Runnables on the main thread through a Handler bound to the main Looper.
 */
package com.wellevia.activity.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class MainThreadExecutor {

    private MainThreadExecutor() {
    }

    /** Runs the task on the main thread: at once when called there, otherwise posted. */
    public static void execute(Runnable runnable) {
        // On the main thread, execute runs the task before it returns, while post always queues
        // it, even there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /** Posts the task to the end of the main thread's queue. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
