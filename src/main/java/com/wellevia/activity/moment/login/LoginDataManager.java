/*
 * A singleton front for the login data. getLoginData reads the player from GameUserInfoHolder, so
 * it returns null until a player has been stored there.
 */
package com.wellevia.activity.moment.login;

import android.content.Context;

import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.models.GameUserInfoHolder;

/**
 * The login data the page asks for with the custom action getLoginData: the game user's info.
 */
public final class LoginDataManager {

    /**
     * Built when the class loads; the private constructor keeps this the only instance.
     */
    private static final LoginDataManager INSTANCE = new LoginDataManager();

    private LoginDataManager() {
    }

    public static LoginDataManager getInstance() {
        return INSTANCE;
    }

    /** The game user set by the engine, or null. */
    public GameUserInfo getLoginData(Context context) {
        return GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
    }
}
