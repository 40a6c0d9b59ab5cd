package res;

/** The app's color resources, read under this holder's name. */
public class Colors extends com.pa.weatherapps.R.color {
}
