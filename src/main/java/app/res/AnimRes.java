package app.res;

/** The app's anim resources, read under this holder's name. */
public class AnimRes extends com.pa.weatherapps.R.anim {
}
