/*
 * Holds six public static, non-final int resource ids, inherited under the generated xml resource
 * class.
 */
package app.res;

public abstract class DimensionResources extends com.pa.weatherapps.R.xml {
	/**
	 * Each value is its name's hex in decimal, e.g. 0x7f150008 is 2132082696.
	 */
	public static int id0x7f150008=2132082696; 
	public static int id0x7f150009=2132082697; 
	public static int id0x7f15000a=2132082698; 
	public static int id0x7f15000b=2132082699; 
	public static int id0x7f15000c=2132082700; 
	public static int id0x7f15000d=2132082701; 
}
