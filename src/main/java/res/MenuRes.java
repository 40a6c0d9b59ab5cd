package res;

/** The app's menu resources, read under this holder's name. */
public class MenuRes extends com.pa.weatherapps.R.menu {
}
