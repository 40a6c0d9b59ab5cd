/*
 * Static look-ups that forward to CoreUtilities: icon codes map to glyph strings, condition codes
 * to drawable ids, and the forecast language comes from the same place. The three icon-string
 * methods all end in getIconGlyph, so a change there reaches every caller of any of them.
 */
package app.astro;

import android.content.Context;

import com.pa.weatherapps.core.utils.CoreUtilities;

/**
 * Weather icon and language look-ups, kept in CoreUtilities.
 */
public abstract class IconMapper {

    /** Icon code (clear-day, rain, ...) to its weather-font glyph; null gives the default glyph. */
    public static String getIconGlyph(Context context, String icon) {
        return CoreUtilities.getDarkSkyIcon(context, icon);
    }

    /**
     * Returns exactly what getIconGlyph returns for the same arguments.
     */
    public static String toWeatherGlyph(Context context, String icon) {
        return getIconGlyph(context, icon);
    }

    public static String getIcon(Context context, String icon) {
        return getIconGlyph(context, icon);
    }

    /** Condition code (Clear, Rain, ...) to its drawable. */
    public static int getConditionIcon(String conditionCode) {
        return CoreUtilities.getWeatherIcon(conditionCode);
    }

    /** The app has one icon set, so every set gets the condition's drawable. */
    public static int getIconForSet(String conditionCode, int iconSet) {
        return getConditionIcon(conditionCode);
    }

    /**
     * Reads the language from CoreUtilities on every call, so nothing is cached here.
     */
    public static String getLanguage() {
        return CoreUtilities.getOpenWeatherMapLanguage();
    }
}
