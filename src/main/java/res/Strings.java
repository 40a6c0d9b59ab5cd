package res;

/** The app's string resources, read under this holder's name. */
public class Strings extends com.pa.weatherapps.R.string {
    /** Preference keys read under this name: one string resource per key. */
    public static final int pref_enable_weather_warnings = com.pa.weatherapps.R.string.pref_key_show_warnings;
    public static final int pref_enable_weather_alerts = com.pa.weatherapps.R.string.pref_key_weather_monitor;
    public static final int pref_live_fotoscore_notification_criteria = com.pa.weatherapps.R.string.pref_key_fotoscore_alert;
    public static final int pref_live_fotoscore_notification_criteria_default = com.pa.weatherapps.R.string.fotoscore_alert_default;
    public static final int pref_owm_user_hyperlocal = com.pa.weatherapps.R.string.key_hyper_local_alerts;
    public static final int pref_enable_display_weather_next_day_notification = com.pa.weatherapps.R.string.key_next_day_forecast;
}
