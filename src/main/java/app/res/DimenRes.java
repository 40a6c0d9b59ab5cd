package app.res;

/** The app's dimen resources, read under this holder's name. */
public class DimenRes extends com.pa.weatherapps.R.dimen {
}
