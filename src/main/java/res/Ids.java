package res;

/** The app's id resources, read under this holder's name. */
public class Ids extends com.pa.weatherapps.R.id {
}
