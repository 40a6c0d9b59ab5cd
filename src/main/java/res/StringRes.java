package res;

/** The app's string resources, read under this holder's name. */
public class StringRes extends com.pa.weatherapps.R.string {
}
