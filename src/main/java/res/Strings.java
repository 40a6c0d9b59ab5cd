/*
 * Gives the generated R.string resource ids a second set of names. Because the class extends
 * com.pa.weatherapps.R.string, every inherited id also reads through Strings. Each added constant
 * copies the id of one R.string field, so either name resolves to the same string.
 */
package res;

/** The app's string resources, read under this holder's name. */
public class Strings extends com.pa.weatherapps.R.string {
    /** Preference keys read under this name: one string resource per key. */
    public static final int pref_enable_weather_warnings = com.pa.weatherapps.R.string.pref_key_show_warnings;
    public static final int pref_enable_weather_alerts = com.pa.weatherapps.R.string.pref_key_weather_monitor;
    public static final int pref_live_fotoscore_notification_criteria = com.pa.weatherapps.R.string.pref_key_fotoscore_alert;
    /**
     * The default value for the fotoscore criteria preference above, not a key of its own.
     */
    public static final int pref_live_fotoscore_notification_criteria_default = com.pa.weatherapps.R.string.fotoscore_alert_default;
    public static final int pref_owm_user_hyperlocal = com.pa.weatherapps.R.string.key_hyper_local_alerts;
    public static final int pref_enable_display_weather_next_day_notification = com.pa.weatherapps.R.string.key_next_day_forecast;
    /** The welcome's unit choice: the unit keys that the app reads, and the values that the unit lists hold. */
    public static final int pref_unit_key_primary = com.pa.weatherapps.R.string.d4;
    public static final int pref_unit_key_secondary = com.pa.weatherapps.R.string.R4;
    public static final int pref_unit_key_tertiary = com.pa.weatherapps.R.string.k4;
    /**
     * Metric values for the primary, secondary and tertiary unit keys, in that order; the imperial
     * set below follows the same order.
     */
    public static final int metric_value_primary = com.pa.weatherapps.R.string.unitCelsius;
    public static final int metric_value_secondary = com.pa.weatherapps.R.string.windSpeedUnitDefault;
    public static final int metric_value_tertiary = com.pa.weatherapps.R.string.precipitationUnitDefault;
    public static final int imperial_value_primary = com.pa.weatherapps.R.string.unitFahrenheit;
    public static final int imperial_value_secondary = com.pa.weatherapps.R.string.windSpeedUnitMph;
    public static final int imperial_value_tertiary = com.pa.weatherapps.R.string.precipitationUnitInches;
}
