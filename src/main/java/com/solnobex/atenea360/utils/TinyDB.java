package com.solnobex.atenea360.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Keeps objects as Gson JSON in the app's default SharedPreferences, so every instance reads and
 * writes the same store.
 */
public class TinyDB {

    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Returns "" when nothing is stored under key.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putObject(String key, Object obj) {
        putString(key, new Gson().toJson(obj));
    }

    /**
     * Returns null when nothing is stored under key, since Gson reads "" as null.
     */
    public <T> T getObject(String key, Class<T> classOfT) {
        return new Gson().fromJson(getString(key), classOfT);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
