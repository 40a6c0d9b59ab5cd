/*
 * All string resources, plus two preference-key aliases that hold the same resource ints as the
 * strings they copy.
 */
package res;

/** The app's string resources, read under this holder's name. */
public class StringIds extends com.pa.weatherapps.R.string {
    /** Preference keys read under this name: one string resource per key. */
    public static final int showAlertsKey = com.pa.weatherapps.R.string.key_hyper_local_alerts;
    public static final int hoursLimitKey = com.pa.weatherapps.R.string.pref_hours_limit_key;
}
