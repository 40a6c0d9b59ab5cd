package app.res;

/** The app's color resources, read under this holder's name. */
public class ColorRes extends com.pa.weatherapps.R.color {
}
