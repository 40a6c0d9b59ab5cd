package com.pa.weatherapps.moon;

/**
 * Runs the native moonphase library, which fills per-day phase values and types for one month.
 */
public class MoonPhaseCalculator {
	static {
		System.loadLibrary("moonphase");
	}

	/**
	 * 42 entries cover any month; only the first entries up to the month's length are read.
	 */
	public double phaseTimes[] = new double[42];
	int phaseTypes[] = new int[42];
	
	MoonPhaseCalculator() {}
	
	private native void calcNative(int year, int month, double d[], int t[]);
	
	void calculate(int year, int month) {
	    calcNative(year, month, phaseTimes, phaseTypes);
	}
	
	/**
	 * Return the size of the native time_t type in bytes.
	 */
	public static native int getSizeOfTimet();
}
