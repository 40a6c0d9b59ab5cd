package com.pa.weatherapps.moon;

import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.MoonPhase;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Fills per-day phase values and types for one month (in the device's time zone).
 */
public class MoonPhaseCalculator {

	private static final MoonPhase.Phase[] QUARTERS = {
		MoonPhase.Phase.NEW_MOON, MoonPhase.Phase.FIRST_QUARTER,
		MoonPhase.Phase.FULL_MOON, MoonPhase.Phase.LAST_QUARTER
	};

	/**
	 * 42 entries cover any month; only the first entries up to the month's length are read.
	 */
	public double phaseTimes[] = new double[42];
	int phaseTypes[] = new int[42];
	
	MoonPhaseCalculator() {}
	
	/**
	 * phaseTimes[day - 1] is the phase at the day's noon on a 0..4 scale (0 new, 1 first quarter,
	 * 2 full, 3 last quarter); phaseTypes[day - 1] is the quarter (0..3) that falls on that day,
	 * else -1. The month is 1-based.
	 */
	void calculate(int year, int month) {
	    ZoneId zone = ZoneId.systemDefault();
	    LocalDate first = LocalDate.of(year, month, 1);
	    int days = first.lengthOfMonth();
	    for (int i = 0; i < phaseTimes.length; i++) {
	        phaseTypes[i] = -1;
	        phaseTimes[i] = 0.0;
	    }
	    for (int day = 1; day <= days; day++) {
	        ZonedDateTime noon = first.withDayOfMonth(day).atTime(12, 0).atZone(zone);
	        double angle = MoonIllumination.compute().on(noon).execute().getPhase();
	        phaseTimes[day - 1] = (angle + 180.0) / 90.0;
	    }
	    ZonedDateTime start = first.atStartOfDay(zone);
	    ZonedDateTime end = first.plusMonths(1).atStartOfDay(zone);
	    for (int type = 0; type < QUARTERS.length; type++) {
	        ZonedDateTime event = MoonPhase.compute().phase(QUARTERS[type]).on(start).execute().getTime();
	        while (event.isBefore(end)) {
	            phaseTypes[event.withZoneSameInstant(zone).getDayOfMonth() - 1] = type;
	            event = MoonPhase.compute().phase(QUARTERS[type]).on(event.plusDays(1)).execute().getTime();
	        }
	    }
	}
	
	/**
	 * The size of the time type the calculation uses in bytes (a Java long).
	 */
	public static int getSizeOfTimet() {
	    return Long.BYTES;
	}
}
