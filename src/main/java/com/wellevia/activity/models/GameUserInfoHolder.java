/*
 * Keeps one GameUserInfo reference in a lazily built singleton. The setter replaces it and the
 * getter returns it; both ignore the Context they are given.
 */
package com.wellevia.activity.models;

import android.content.Context;

/**
 * Keeps the player last set through ActivitySDK.setGameUserInfo, for the life of the process.
 */
public class GameUserInfoHolder {

    /**
     * volatile, so a player set on one thread is seen by readers on other threads without locking.
     */
    private volatile GameUserInfo gameUserInfo;

    /**
     * The class loader builds INSTANCE once, on the first call to getInstance.
     */
    private static class Holder {
        private static final GameUserInfoHolder INSTANCE = new GameUserInfoHolder();
    }

    public static GameUserInfoHolder getInstance() {
        return Holder.INSTANCE;
    }

    public void setGameUserInfoBean(Context context, GameUserInfo info) {
        this.gameUserInfo = info;
    }

    /** Null until a player has been set. */
    public GameUserInfo getGameUserInfoBean(Context context) {
        return gameUserInfo;
    }
}
