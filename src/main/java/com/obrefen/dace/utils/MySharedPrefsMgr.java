/*
 * Wraps one static SharedPreferences file for the analytics code: getters fall back to their
 * default, and setters write asynchronously through apply.
 */
package com.obrefen.dace.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file. init must run before any set; before it, a get gives its default.
 */
public class MySharedPrefsMgr {
    private static final String PREFS_NAME = "dace_prefs";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // Keeps the application context, so the static field holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // If init has not run, prefs is null and this throws NullPointerException.
        prefs.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs == null ? defValue : prefs.getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
