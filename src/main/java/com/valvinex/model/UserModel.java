/*
 * Keeps saved accounts as one Gson JSON list in its own preferences file: loadAllUsers reads the
 * whole list and saveUser rewrites it. Both are synchronized on the class, so one save's read and
 * rewrite never interleave with another's.
 */
package com.valvinex.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * An account saved on the device for re-login.
 */
public class UserModel {
    private static final String PREFS_NAME = "valvinex_users";
    private static final String KEY_USERS = "users";

    public String userName = "";
    public String password = "";
    public String email = "";

    public UserModel(String userName, String password, String email) {
        this.userName = userName;
        this.password = password;
        this.email = email;
    }

    /**
     * The saved accounts, newest first.
     */
    public static synchronized ArrayList<UserModel> loadAllUsers(Context context) {
        String json = prefs(context).getString(KEY_USERS, null);
        if (json == null) {
            // With no stored list yet, this gives an empty list rather than null.
            return new ArrayList<UserModel>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<UserModel>>() {}.getType());
    }

    /**
     * Saves the account in front of the others, in place of an older one of the same name.
     */
    public static synchronized void saveUser(Context context, UserModel user) {
        ArrayList<UserModel> users = loadAllUsers(context);
        // Walks backwards so that removing an entry doesn't skip the next one. Example: saving bob
        // into [alice, bob] gives [bob, alice].
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).userName.equals(user.userName)) {
                users.remove(i);
            }
        }
        users.add(0, user);
        // commit writes synchronously, so the list is stored before this returns.
        prefs(context).edit().putString(KEY_USERS, new Gson().toJson(users)).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
