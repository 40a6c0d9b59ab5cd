package res;

/** The app's drawable resources, read under this holder's name. */
public class Drawables extends com.pa.weatherapps.R.drawable {
}
