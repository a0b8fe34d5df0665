/*
 * Keeps the signed-in user in a static field shared by all callers and mirrors it into preferences
 * as JSON. getInstance rebuilds the singleton whenever no user is held, and the constructor
 * reloads the user from PREF_LOGIN_RESPONSE only when PREF_LOGIN_SUCCESS is true and the stored
 * JSON is non-empty. processLogIn stores and persists a user, and logout cancels requests, clears
 * the user and wipes all preferences, so the next getInstance has nothing to restore. While no
 * user is held, the getters return null or 0.
 */
package com.alrelix.enquest.listeners;

import com.alrelix.enquest.Utils.PrefHelper;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.models.Login;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

//login controller
public class LoginController {

    private static LoginController instance = null;
    private static Login user = null;
    private static int CoCode = 0;
    private static String Login_Id;
    private Gson gson = new GsonBuilder().create();

    private LoginController() {

        if (PrefHelper.getBoolean("PREF_LOGIN_SUCCESS", false)) {
            String userResponse = PrefHelper.getString("PREF_LOGIN_RESPONSE", "");
            if (!userResponse.isEmpty()) {
                user = gson.fromJson(userResponse, Login.class);
            }
        }
    }

    /**
     * Because the check includes user, every call made while logged out builds a new instance,
     * which rereads preferences and parses the JSON again.
     */
    public static LoginController getInstance() {

        if (instance == null || user == null) {
            instance = new LoginController();
        }

        return instance;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public void processLogIn(Login user) {
        LoginController.user = user;
        // The JSON is written before the flag is set, so a set flag implies that a response was
        // stored.
        PrefHelper.setString("PREF_LOGIN_RESPONSE", gson.toJson(user));
        PrefHelper.setBoolean("PREF_LOGIN_SUCCESS", true);
    }

    public Login getLoggedInUser() {
        return user;
    }

    public int getLoginId() {
        if (user != null) {
            return user.getLogin_Id();
        }
        return 0;
    }

    public String getAccessToken() {
        String s = null;
        if (user != null) {
            if (user.getAccess_token() != null) {
                s = user.getAccess_token();
            }
        }
        return s;
    }

    public String getTokenType() {
        String s = null;
        if (user != null) {
            if (user.getToken_type() != null) {
                s = user.getToken_type();
            }
        }
        return s;
    }

    /**
     * A stored CoCode of 0 and a missing user both yield 0, so callers cannot tell them apart.
     */
    public int getCoCode() {
        int i = 0;
        if (user != null) {
            if (user.getCoCode() != 0) {
                i = user.getCoCode();
            }
        }

        return i;
    }

    public String getFullName() {
        String s = null;
        if (user != null) {
            if (user.getLogin_FullName() != null) {
                s = user.getLogin_FullName();
            }
        }
        return s;
    }

    public String getLoginName() {
        String s = null;
        if (user != null) {
            if (user.getLogin_Name() != null) {
                s = user.getLogin_Name();
            }
        }
        return s;
    }

    public String getSalesManCode() {
        String s = null;
        if (user != null) {
            if (user.getSalesManCode() != null) {
                s = user.getSalesManCode();
            }
        }
        return s;
    }

    public void logout() {
        RestClient.cancelAllRequest();
        user = null;
        PrefHelper.deleteAllPreferences();
    }
}
