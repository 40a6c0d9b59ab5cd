package app.res;

/** The app's menu resources, read under this holder's name. */
public class Menu2 extends com.pa.weatherapps.R.menu {
}
