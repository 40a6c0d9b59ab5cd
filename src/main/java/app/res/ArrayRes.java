package app.res;

/** The app's array resources, read under this holder's name. */
public class ArrayRes extends com.pa.weatherapps.R.array {
}
