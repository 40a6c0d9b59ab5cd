/*
 * Keeps one context so repeated loads resolve against its theme without passing the context each
 * time.
 */
package com.pa.weatherapps.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Loads drawables for the current theme of one context.
 */
public class DrawableLoader {
    private final Context context;

    public DrawableLoader(Context context) {
        this.context = context;
    }

    public Drawable loadDrawable(int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
