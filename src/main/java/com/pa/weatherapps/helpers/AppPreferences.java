/*
 * Wraps the default SharedPreferences so booleans read false when unset and writes are applied
 * without waiting.
 */
package com.pa.weatherapps.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * A handle on the app's default preferences.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // The application context keeps no activity alive through this handle.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static AppPreferences getInstance(Context context) {
        // Builds a new wrapper on every call; no instance is cached.
        return new AppPreferences(context);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
