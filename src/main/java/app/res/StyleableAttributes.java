/*
 * Groups styleable data as public static, non-final fields under the generated styleable class:
 * int arrays of attribute resource ids and int index fields holding small positions.
 */
package app.res;

public abstract class StyleableAttributes extends com.pa.weatherapps.R.styleable {
	/**
	 * Every array starts with the id spelled in its own name (0x7f0403ba is 2130969530), and its
	 * entries run in ascending order.
	 */
	public static int[] attrs0x7f0403ba={2130969530,2130969531};
	/**
	 * Index fields are positions, not ids; none is above 3.
	 */
	public static int index0x7f040085=0; 
	public static int index0x7f040086=1; 
	public static int[] attrs0x7f040411={2130969617,2130969820,2130969821,2130969822,2130969823};
	public static int index0x7f0400b7=0; 
	public static int index0x7f04058b=2; 
	public static int index0x7f0405d1=3; 
	/**
	 * Ids below 0x7f000000, such as 16842976, sort ahead of the larger ones.
	 */
	public static int[] attrs0x010100e0={16842976,16843049,16843685,2130969030};
	public static int index0x7f040283=0; 
	public static int index0x7f0405c8=2; 
	public static int index0x7f0405d2=3; 
	public static int[] attrs0x7f040085={2130968709,2130968710};
	public static int[] attrs0x7f0400b7={2130968759,2130969220,2130969995,2130970065};
	public static int[] attrs0x7f040283={2130969219,2130969940,2130970056,2130970066};
	public static int[] attrs0x7f0400b6={2130968758,2130969250,2130969990,2130969994};
	public static int index0x7f0400b6=0; 
	public static int index0x7f0402a2=1; 
	public static int index0x7f040586=2; 
	public static int index0x7f04058a=3; 
}
