package res;

/** The app's string resources, read under this holder's name. */
public class StringRes extends com.pa.weatherapps.R.string {
    /** The drone banner compares the hour summary with the text DroneForecastConverter writes. */
    public static final int good_conditions = com.pa.weatherapps.R.string.droneGoodToFly;
}
