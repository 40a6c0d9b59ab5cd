// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.util;

import android.content.Context;

public class FileUtil {
    /** The drawable of the app named name (e.g. a weather icon name without extension), or 0. */
    public static int getDrawableByName(String name, Context context) {
        String base = name.replaceAll("\\.[a-z]+$", "");
        return context.getResources().getIdentifier(base, "drawable", context.getPackageName());
    }
}
