/*
 * Exposes one style resource id, 2131951934, which is 0x7f13013e in decimal.
 */
package app.res;

public abstract class ThemeResources extends com.pa.weatherapps.R.style {
	public static int id0x7f13013e=2131951934; 
}
