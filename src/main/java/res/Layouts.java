package res;

/** The app's layout resources, read under this holder's name. */
public class Layouts extends com.pa.weatherapps.R.layout {
}
