/*
 * Persists the map type and overlay opacity as integers in the app's default shared preferences,
 * returning the caller's default when nothing is stored.
 */
package app.map;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PreferenceStore
{
    private static final String MAP_TYPE = "pref.map_type";
    private static final String OPACITY = "pref.opacity";

    private final SharedPreferences prefs;

    public PreferenceStore(Context context)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isMapFeatureEnabled(MapFeature mapFeature)
    {
        return false;
    }

    public int getMapType(int defaultValue)
    {
        return prefs.getInt(MAP_TYPE, defaultValue);
    }

    public void setMapType(int value)
    {
        // apply writes to disk in the background, while later reads through the same preferences
        // see the new value at once.
        prefs.edit().putInt(MAP_TYPE, value).apply();
    }

    public int getOpacity(int defaultValue)
    {
        return prefs.getInt(OPACITY, defaultValue);
    }

    public void setOpacity(int value)
    {
        prefs.edit().putInt(OPACITY, value).apply();
    }
}
