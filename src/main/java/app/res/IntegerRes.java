package app.res;

/** The app's integer resources, read under this holder's name. */
public class IntegerRes extends com.pa.weatherapps.R.integer {
}
