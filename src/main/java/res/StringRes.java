package res;

/** The app's string resources, read under this holder's name. */
public class StringRes extends com.pa.weatherapps.R.string {
    /** Preference keys read under this name: one string resource per key. */
    public static final int pref_hyper_local_hours_limit_key = com.pa.weatherapps.R.string.pref_hours_limit_key;
    /** The drone banner compares the hour summary with the text DroneForecastConverter writes. */
    public static final int good_conditions = com.pa.weatherapps.R.string.droneGoodToFly;
}
