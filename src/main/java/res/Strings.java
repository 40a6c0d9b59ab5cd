package res;

/** The app's string resources, read under this holder's name. */
public class Strings extends com.pa.weatherapps.R.string {
}
