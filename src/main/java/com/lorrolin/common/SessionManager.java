package com.lorrolin.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the signed-in user from the app's SharedPreferences, where the sign-in keeps them.
 */
public class SessionManager {
    public static final String PREF_NAME = "session";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_KEY = "user_key";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getUserKey(Context context) {
        return prefs(context).getString(KEY_USER_KEY, "");
    }

    public static boolean isRegestered(Context context) {
        return prefs(context).getInt(KEY_USER_ID, 0) != 0;
    }

    /**
     * Null when nobody is signed in.
     */
    public static User getCurrentUser(Context context) {
        if (!isRegestered(context))
            return null;
        return new User(prefs(context).getInt(KEY_USER_ID, 0));
    }
}
