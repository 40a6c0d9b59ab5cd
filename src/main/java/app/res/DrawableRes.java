package app.res;

/** The app's drawable resources, read under this holder's name. */
public class DrawableRes extends com.pa.weatherapps.R.drawable {
}
