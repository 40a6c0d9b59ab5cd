/*
 * Each colour has a getter and setter pair that read and write the same string-resource key in the
 * default SharedPreferences, with a built-in colour as the fallback when nothing is stored.
 */
package com.pa.weatherapps.helpers;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.pa.weatherapps.R;

/**
 * The two theme colours chosen in the display settings, kept in the default preferences under
 * the keys of their colour preferences: the accent picker (V3) holds the primary colour, the X3
 * picker the secondary (toolbar and status bar) colour. Unset colours are the app's own.
 */
public abstract class ColorPrefs {

    public static int getPrimaryColor(Context context) {
        // Returns colorAccent until a primary colour has been saved; from then on the saved value
        // wins.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.V3), ContextCompat.getColor(context, R.color.colorAccent));
    }

    public static void setPrimaryColor(Context context, int color) {
        // apply writes to disk in the background, but a following get already sees the new colour.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.V3), color).apply();
    }

    public static int getSecondaryColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.X3), ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public static void setSecondaryColor(Context context, int color) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.X3), color).apply();
    }
}
