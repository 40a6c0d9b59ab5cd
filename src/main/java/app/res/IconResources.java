package app.res;

/** The app's drawable resources, read under this holder's name. */
public class IconResources extends com.pa.weatherapps.R.drawable {
}
