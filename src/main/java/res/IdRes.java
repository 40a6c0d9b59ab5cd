package res;

/** The app's id resources, read under this holder's name. */
public class IdRes extends com.pa.weatherapps.R.id {
}
