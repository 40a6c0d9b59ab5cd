/*
 * All menu resources, plus map_type as another name for map_types.
 */
package res;

/** The app's menu resources, read under this holder's name. */
public class Menus extends com.pa.weatherapps.R.menu {
    public static final int map_type = com.pa.weatherapps.R.menu.map_types;
}
