/*
 * Stand-in for the maker's helper library (com.tellanix.popapplibrary, not served): CPM keeps
 * values, and objects as Gson JSON, in the app's SharedPreferences.
 */
package com.tellanix.popapplibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class CPM {

    private static final String PREFERENCES = "cpm";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static <T> T getObject(String key, Class<T> type, Context context) {
        String json = preferences(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static boolean putObject(String key, Object value, Context context) {
        return preferences(context).edit().putString(key, new Gson().toJson(value)).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }
}
