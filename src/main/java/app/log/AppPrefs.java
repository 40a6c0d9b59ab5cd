/*
 * Reads and writes the app's settings in two SharedPreferences stores. One is a private file named
 * FOTOCAST_PREFS, reached through prefs and a single editor shared by its setters. The other is
 * the app's default preferences, which setters edit through a fresh editor each time. Drone slider
 * values and switches are stored key by key and read back as arrays in the order of the save
 * methods' parameters. The constructor needs a non-null Context; otherwise it only logs an error
 * and the fields stay null, so any later accessor throws NullPointerException.
 */
package app.log;

import app.res.ResourceIds2;
import app.weather.SeekbarSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

public class AppPrefs
{
    private Context context;
    private SharedPreferences prefs;
    /**
     * Shared by the setters that write FOTOCAST_PREFS; edits left pending by one call are written
     * by the next apply or commit on it.
     */
    private SharedPreferences.Editor editor;
    /**
     * Default preferences, holding the launch counter, stored flag, current location time, unit
     * values and user preferences.
     */
    private SharedPreferences defaultPrefs;

    public AppPrefs(Context pContext)
    {
        if (pContext != null)
        {
            context = pContext;
            prefs = context.getSharedPreferences("FOTOCAST_PREFS", Context.MODE_PRIVATE);
            editor = prefs.edit();
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        else
        {
            Log.e("IAMMTP", "Context_is_null");
        }
    }

    public void setUserTabsEnabled(boolean enabled)
    {
        // commit writes synchronously and returns whether it succeeded, which is ignored here;
        // isUserTabsEnabled reads the same key with default false.
        editor.putBoolean("pref_user_tabs", enabled).commit();
    }

    public boolean isDontShowTwo()
    {
        return prefs.getBoolean("dontshowtwo", false);
    }

    public int getCountTwo()
    {
        return prefs.getInt("counttwo", 0);
    }

    public int getLaunchCounter()
    {
        // -1 means setLaunchCounter has never stored a value.
        return defaultPrefs.getInt("launch_counter", -1);
    }

    public boolean isStoredFlag()
    {
        // The key is a string resource, the same one setStoredFlag writes.
        return defaultPrefs.getBoolean(context.getString(ResourceIds2.stored_flag_key), false);
    }

    public long getCurrentLocTime()
    {
        return defaultPrefs.getLong("pref_current_Loc_time", 0);
    }

    /**
     * Indices 0 to 6 are min temperature, max temperature, visibility, wind speed, wind gust,
     * precipitation chance and Kp, matching saveDroneSliders; each key has its own default when
     * unset.
     */
    public int[] getDroneSliderValues()
    {
        return new int[]{
                prefs.getInt("drone_min_temperature_seekbar", 10),
                prefs.getInt("drone_max_temperature_seekbar", 10),
                prefs.getInt("drone_visibility_seekbar", 8),
                prefs.getInt("drone_wind_speed_seekbar", 8),
                prefs.getInt("drone_wind_gust_seekbar", 8),
                prefs.getInt("drone_precip_chance_seekbar", 50),
                prefs.getInt("drone_kp_seekbar", 3)
        };
    }

    public boolean isDroneShowCase()
    {
        return prefs.getBoolean("pref_drone_show_case", true);
    }

    /**
     * Indices 0 to 5 follow the parameter order of saveDroneSwitches, and every switch defaults to
     * on.
     */
    public boolean[] getDroneSwitches()
    {
        return new boolean[]{
                prefs.getBoolean("drone_temperature_switch", true),
                prefs.getBoolean("drone_visibility_switch", true),
                prefs.getBoolean("drone_wind_speed_switch", true),
                prefs.getBoolean("drone_wind_gust_switch", true),
                prefs.getBoolean("drone_precip_chance_switch", true),
                prefs.getBoolean("drone_kp_switch", true)
        };
    }

    public String getOwmLanguage()
    {
        return prefs.getString("owm_language", "en");
    }

    public SeekbarSettings getSeekbarSettings()
    {
        // Each value is -1 until saveSeekbarPositions has stored it.
        return new SeekbarSettings(
                prefs.getInt("drone_seekbar_width1", -1),
                prefs.getFloat("drone_seekbar_x1", -1),
                prefs.getInt("drone_seekbar_width2", -1),
                prefs.getFloat("drone_seekbar_x2", -1)
        );
    }

    public String getUnitValue(String pref_key)
    {
        DebugLog.log("AppPrefs", "getUnitValue", "pref_key:" + pref_key);
        // Falls back to the default_unit_value string resource when the key has no value.
        return defaultPrefs.getString(pref_key, context.getResources().getString(ResourceIds2.default_unit_value));
    }

    public int getDroneAltitude()
    {
        return prefs.getInt("drone_altitude", 0);
    }

    public boolean isUserTabsEnabled()
    {
        return prefs.getBoolean("pref_user_tabs", false);
    }

    public boolean isAppUpdate341Pending()
    {
        // Defaults to true, so the flag reads as pending until setAppUpdate341Pending stores
        // false.
        return prefs.getBoolean("pref_app_an_update3.4.1", true);
    }

    public void setAppUpdate341Pending(boolean pending)
    {
        // The removal of the older update key sits in the shared editor and is written together
        // with the new flag by the commit below.
        editor.remove("pref_app_an_update3.4.0");
        editor.putBoolean("pref_app_an_update3.4.1", pending).commit();
    }

    public void setLaunchCounter(int pLaunchCounter)
    {
        // The launch counter lives in the default store, unlike counttwo, which uses the named
        // file.
        defaultPrefs.edit().putInt("launch_counter", pLaunchCounter).apply();
    }

    public void setCountTwo(int pCountTwo)
    {
        editor.putInt("counttwo", pCountTwo).apply();
    }

    public void setStoredFlag(boolean flag)
    {
        defaultPrefs.edit().putBoolean(context.getString(ResourceIds2.stored_flag_key), flag).apply();
    }

    public void setCurrentLocTimeNow()
    {
        // Stores wall-clock epoch milliseconds; getCurrentLocTime returns 0 if this never ran.
        defaultPrefs.edit().putLong("pref_current_Loc_time", Calendar.getInstance().getTimeInMillis()).apply();
    }

    public void saveDroneSliders(
            int minTemp,
            int maxTemp,
            int visibility,
            int windSpeed,
            int windGust,
            int precipChance,
            int kp,
            String tempUnit,
            String visiUnit,
            String windUnit)
    {
        // Every put is followed by its own apply, which updates the in-memory values at once and
        // writes to disk in the background. The keys match those read by getDroneSliderValues,
        // plus three unit strings.
        editor.putInt("drone_min_temperature_seekbar", minTemp).apply();
        editor.putInt("drone_max_temperature_seekbar", maxTemp).apply();
        editor.putInt("drone_visibility_seekbar", visibility).apply();
        editor.putInt("drone_wind_speed_seekbar", windSpeed).apply();
        editor.putInt("drone_wind_gust_seekbar", windGust).apply();
        editor.putInt("drone_precip_chance_seekbar", precipChance).apply();
        editor.putInt("drone_kp_seekbar", kp).apply();
        editor.putString("drone_seekbar_temp_unit", tempUnit).apply();
        editor.putString("drone_seekbar_visi_unit", visiUnit).apply();
        editor.putString("drone_seekbar_wind_unit", windUnit).apply();
    }

    public void disableDroneShowCase()
    {
        // Uses commit so the showcase is recorded as seen before the call returns.
        editor.putBoolean("pref_drone_show_case", false).commit();
    }

    public void saveDroneSwitches(boolean temperature, boolean visibility, boolean windSpeed, boolean windGust, boolean precipChance, boolean kp)
    {
        editor.putBoolean("drone_temperature_switch", temperature).apply();
        editor.putBoolean("drone_visibility_switch", visibility).apply();
        editor.putBoolean("drone_wind_speed_switch", windSpeed).apply();
        editor.putBoolean("drone_wind_gust_switch", windGust).apply();
        editor.putBoolean("drone_precip_chance_switch", precipChance).apply();
        editor.putBoolean("drone_kp_switch", kp).apply();
    }

    public void setOwmLanguage(String owmLang)
    {
        DebugLog.log("AppPref", "Device_Lang", owmLang);
        editor.putString("owm_language", owmLang).apply();
    }

    /**
     * Writes the two widths and x positions that getSeekbarSettings wraps into a SeekbarSettings.
     */
    public void saveSeekbarPositions(int width1, float x1, int width2, float x2)
    {
        editor.putInt("drone_seekbar_width1", width1).apply();
        editor.putFloat("drone_seekbar_x1", x1).apply();
        editor.putInt("drone_seekbar_width2", width2).apply();
        editor.putFloat("drone_seekbar_x2", x2).apply();
    }

    public void setDontShowTwo(boolean flag)
    {
        editor.putBoolean("dontshowtwo", flag).apply();
    }

    public void setDroneAltitude(int pAltitude)
    {
        editor.putInt("drone_altitude", pAltitude).apply();
    }

    public void saveUserPreference(String pref_key, String pref_key2, String value1, String value2)
    {
        DebugLog.log("AppPrefs", "setUserPreference", "pref_key:" + pref_key);
        DebugLog.log("AppPrefs", "setUserPreference", "value1:" + value1);

        // A new editor on the default store, so these writes stay out of the shared FOTOCAST_PREFS
        // editor; pref_key2 is applied before pref_key.
        SharedPreferences.Editor pEditor = defaultPrefs.edit();
        pEditor.putString(pref_key2, value2).apply();
        pEditor.putString(pref_key, value1).apply();
    }

}
