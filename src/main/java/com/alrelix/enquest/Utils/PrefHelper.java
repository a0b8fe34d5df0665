/*
 * Wraps one private SharedPreferences file of the application. Every call looks the file up again
 * through BaseApplication.getInstance, so it works only after the application's onCreate. Writes
 * use apply, so reads in this process see them at once while the disk write finishes in the
 * background.
 */
package com.alrelix.enquest.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrelix.enquest.BaseApplication;

/**
 * The app's SharedPreferences file (login user name/password and the saved login response).
 */
public class PrefHelper {

    private static final String PREF_NAME = "enquest_preferences";

    private static SharedPreferences getPreferences() {
        return BaseApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every saved key.
     */
    public static void deleteAllPreferences() {
        getPreferences().edit().clear().apply();
    }
}
