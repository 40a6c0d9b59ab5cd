package res;

/** The app's array resources, read under this holder's name. */
public class StringArrays extends com.pa.weatherapps.R.array {
}
