package app.res;

/** The app's layout resources, read under this holder's name. */
public class LayoutRes extends com.pa.weatherapps.R.layout {
    /** The settings screen. */
    public static final int v = com.pa.weatherapps.R.layout.activity_settings;
}
