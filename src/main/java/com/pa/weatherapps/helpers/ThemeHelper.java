/*
 * Gives self-tinting views one accent colour by delegating to ColorPrefs, so the accent follows
 * the user's primary colour and nothing is stored here.
 */
package com.pa.weatherapps.helpers;

import android.content.Context;

/**
 * Theme colours for views that tint themselves.
 */
public abstract class ThemeHelper {

    /** The accent is the primary colour the user picked in the display settings. */
    public static int getAccentColor(Context context) {
        return ColorPrefs.getPrimaryColor(context);
    }
}
