/*
 * Gives the context that ThreadManager keeps. It holds no state of its own, so each call returns
 * whatever ThreadManager has at that time.
 */
package com.wellevia.activity.manager;

import android.content.Context;

/**
 * Application context for code that has no dialog at hand. It is the one ThreadManager keeps.
 */
public final class AppContextManager {

    private static final AppContextManager INSTANCE = new AppContextManager();

    private AppContextManager() {
    }

    public static AppContextManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ThreadManager.getInstance().getContext();
    }
}
