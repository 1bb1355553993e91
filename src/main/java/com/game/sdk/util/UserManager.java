package com.game.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.domain.UserInfo;
import com.google.gson.Gson;

/** The user that the SDK's login stored; logging in itself is the sign-in service's. */
public class UserManager {
    private static UserManager instance;
    private final Context mContext;

    private UserManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UserManager getInstance(Context context) {
        // The instance is rebuilt when the application context differs, so it never holds another
        // app's context.
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new UserManager(context);
        }
        return instance;
    }

    /** The stored user, or null when none is. */
    public UserInfo getUserInfo() {
        String json = mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).getString(Constants.USER_INFO, null);
        // Parsed on every call, so each read sees the latest stored login.
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public boolean checkLogin() {
        UserInfo info = getUserInfo();
        // Logged in means a stored user with a non-empty token.
        return info != null && !TextUtils.isEmpty(info.loginToken);
    }
}
