/*
 * Computes how much of the moon is lit, and which of eight phases it is in, for a held Calendar.
 * getIllumination turns the calendar into a Julian day with toJulianDay, then feeds it to
 * moonIllumination. That method derives sun and moon longitudes using normalizeDegrees,
 * solveKepler and approximateAtan, returns a signed percentage and writes the static moonAge.
 * getPhaseIndex instead uses whole-day integer arithmetic in phaseIndexFor, and getPhaseName turns
 * that index into text.
 */
package core;

import java.util.Calendar;

 public class MoonInfo {
    private Calendar calendar;  // Gregorian
    private double julianDay;   // Julian date since noon on Jan 1st 4713 BC
    /**
     * Static, so it is shared by all instances and overwritten on each moonIllumination call.
     */
    private static double moonAge;  // Age of moon in days
    private double illumination;    // Moon illumination
    /**
     * The order matches phaseIndexFor's results, so index 0 is New Moon, 4 is Full Moon, and each
     * step is one eighth of the cycle.
     */
    private final String[] phaseNames = {
        "New Moon", "Waxing Crescent",
        "First Quarter", "Waxing Gibbous",
        "Full Moon","Waning Gibbous",
        "Last Quarter", "Waning Crescent"};
    public static final int[] cumulativeDays = {
        0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    public static final int[] gregorianCutover = {1582, 10, 5, 14};

    public MoonInfo(Calendar calendar) {
        this.calendar = calendar;
    }
    public static double normalizeDegrees( double value) {     // Normalize an angle in degrees to the range 0 to 360

        // Floor keeps the result non-negative: -30 becomes 330, and 725 becomes 5.
        return value - Math.floor(value / 360.0) * 360.0;

    }
    public static double radiansToDegrees( double radiansValue)  {           // Convert the input radians to degrees
        return 180.0 / Math.PI * radiansValue;
    }
    public static double degreesToRadians( double degreesValue)
    {            // Convert the input degrees to radians
        return Math.PI / 180.0 * degreesValue;
    }
    /**
     * Shrinks the input to a small tangent by sign symmetry, reciprocal and repeated tan(a - PI/6)
     * steps, then evaluates a rational approximation and undoes the reductions in reverse order.
     */
    public static double approximateAtan(double x)
    {                            // Approximation function for arctan
        boolean bigReciprocal = false;
        boolean negative = false;
        int reduceAngleCount = 0;
        double x2, a;

        // arctan is odd, so the sign is taken off here and put back at the end.
        if (x < 0.0) {
            x = -x;
            negative = true;
        }
        // For x above 1 it uses arctan(x) = PI/2 - arctan(1/x), which is undone after the
        // polynomial.
        if (x > 1.0) {
            bigReciprocal = true;
            x = 1.0 / x;
        }
        // Each pass reduces the angle by PI/6 until below PI/12, and PI/6 is added back once per
        // pass below.
        while (x > (2 * Math.PI / 24.0)) {  // PI/12
            reduceAngleCount++;
            a = x * 1.7320508075688772;     // sqrt(3)
            // Starting from x = 1 (45 degrees), one pass gives about 0.268, which is still above
            // PI/12 (about 0.2618), so a second pass gives about -0.268. The polynomial handles
            // that negative value, and the two added PI/6 bring the result back to 45 degrees.
            x = (a - 1.0) * (1.0 / (x + 1.7320508075688772));
        }
        x2 = x * x;
        // At x = 0 the bracket is 0.60310579 + 0.55913709 / 1.4087812, which is about 1, so near
        // zero the result is about x, as arctan is.
        x = (0.60310579 + (0.55913709 / (1.4087812 + x2))
                - (0.05160454 * x2)) * x;
        for (; reduceAngleCount > 0; reduceAngleCount--) {
            x += Math.PI / 6.0;  // PI/6
        }
        if (bigReciprocal) x = Math.PI / 2.0 - x;
        if (negative) x = -x;
        return (x);                             // Returned range is -PI/2 to +PI/2
    }
    /**
     * Returns a Julian day whose whole days change at noon, with all fields read in the calendar's
     * own time zone.
     */
    public static double toJulianDay( Calendar cal) {
        // There are special rules around the Gregorian transition date (5 October 1582)
        long year;
        int month, day, hour, minute, second, adjustedMonth, gregorianCorrection, century;
        long adjustedYear;

        // Extract date and time from the Java Calendar instance (needs to be Gregorian)
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 0 is January.
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        second = cal.get(Calendar.SECOND);

        // Next, convert the Gregorian date and time to the Julian day formula
        adjustedMonth = month + 1;
        // January and February count as months 13 and 14 of the previous year.
        if (adjustedMonth <= 2) {
            adjustedYear = year - 1L;
            adjustedMonth = month + 13;
        } else {
            adjustedYear = year;
        }
        // Dates from 5 October 1582 onward (month 9 is October, zero-based) get the Gregorian
        // century correction.
        if (year >= 1582L && (year != 1582L || month >= 9 && (month != 9 || day >= 5))) {
            century = (int) (adjustedYear / 100L);
            gregorianCorrection = 2 - century + century / 4;
        } else {
            gregorianCorrection = 0;
        }

        // For 2000-01-01 12:00, century is 19 and the correction is 2 - 19 + 4 = -13, so the sum
        // is 2452653 + 428 + 1 - 13 - 1524.5 + 0.5 = 2451545.0.
        return (long) ((adjustedYear + 4716L) * 365.25) + (int) ((adjustedMonth + 1) * 30.6001) + day
                + gregorianCorrection - 1524.5
                + (second + (minute + hour * 60L) * 60L) / 86400.0;
    }
    /**
     * Counts whole days into the year, adds a correction that depends only on the year, and scales
     * the sum into one of eight phase slots.
     */
    private static int phaseIndexFor(Calendar calendar) {
        // Indexed by the 1-based month, so 1 January gives date 0 and 1 March gives 59, or 60 in a
        // leap year after the increment below.
        int[] monthOffsets = { -1, -1, 30, 58, 89, 119, 150, 180, 211, 241, 272, 303, 333};
        int phase, month, yearInt, yearlyCycle;
        int dayOfMonth, hour, minute, second, doy_goldNumber, skin, goldenNumber;
        double date;

        yearInt = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR is the 12-hour field, and the divisions below are integer ones, so the time of day
        // adds nothing to date.
        hour = calendar.get(Calendar.HOUR);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);

        date = dayOfMonth + hour / 24 + minute / 1440 + second / 86400;
        // month is already 1 to 12 here, so this clamp never fires; index 0 would be -1.
        if (month < 0 || month > 12) month = 0;
        date += monthOffsets[month];
        if (month > 2 && isLeapYear(yearInt))
            date++;
        // Under these names, yearlyCycle runs from 1 to 19 and goldenNumber rises by one each
        // century.
        goldenNumber = yearInt / 100 + 1;
        yearlyCycle = yearInt % 19 + 1;
        skin = ((goldenNumber << 3) + 5) / 25;
        doy_goldNumber = (yearlyCycle * 11 + 20 + skin - 5) -
                (((goldenNumber * 3) / 4) - 12);
        // Java's % keeps the sign of the dividend, giving -29 to 29, and the +30 below lifts 0 and
        // negative values, so the result always lies in 1 to 30.
        doy_goldNumber %= 30;
        if (doy_goldNumber <= 0)
            doy_goldNumber += 30;
        if ((doy_goldNumber == 25 && yearlyCycle > 11) || doy_goldNumber == 24)
            doy_goldNumber++;
        // The modulo, division and mask map the day into one of the eight phaseNames entries.
        phase = ((int)date + doy_goldNumber) * 6 + 11;
        // A sum of 0 gives 11, then 0 (New Moon); a sum of 15 gives 101, then 4 (Full Moon). The
        // remainder tops out at 176, and 176 / 22 is 8, which the mask folds to 0.
        phase %= 177;
        phase /= 22;
        phase &= 7;

        return phase;
    }
    /**
     * 1900 is not a leap year under this test, but 2000 is.
     */
    private static boolean isLeapYear(int yearInt) {
        return ((yearInt % 4) == 0) && ((yearInt % 400 == 0) || (yearInt % 100 != 0));
    }
    /**
     * Takes the mean anomaly in degrees and returns the eccentric anomaly in radians, which
     * moonIllumination halves and passes to Math.tan.
     */
    public static double solveKepler( double meanAnom)        // Solve Kepler approximation
    {                            // Eccentricity of the Earth's orbit
        double eccentricity = 0.016718;
        double error = 0.000001;
        double meanLongitudeMoon, eccentricAnomaly, delta;

        meanLongitudeMoon = degreesToRadians( meanAnom);
        // The guess starts at the mean anomaly itself, so an input of 0 gives delta 0 and the loop
        // ends after one pass.
        eccentricAnomaly = meanLongitudeMoon;
        // Newton iteration on Kepler's equation, stopping once the step is within 1e-6 radians.
        do {
            delta = eccentricAnomaly - eccentricity * Math.sin(eccentricAnomaly) - meanLongitudeMoon;
            eccentricAnomaly = eccentricAnomaly - delta
                    / (1.0 - eccentricity * Math.cos(eccentricAnomaly));
        } while (Math.abs(delta) - error > 0.0);
        return eccentricAnomaly;
    }
    /**
     * Returns the lit percentage, negative while waning, and as a side effect overwrites the
     * static moonAge.
     */
    public static double moonIllumination( double julianDay)     // Find illumination in range 0 to 100%
    {
        double julianDate, sunAnom, eccentricAnomaly, sunTrueLong, moonMeanLong, moonMeanAnom;
        double moonEvection, annual, correctedAnom, correctedLong, moonAgeDegrees, illuminated, result;
        // Days since the 1980 January 0.0 epoch
        julianDate = julianDay - 2444238.5;
        // Sun's mean anomaly
        sunAnom = normalizeDegrees(normalizeDegrees(0.9856473320990837 * julianDate) + 278.83354 - 282.596403);
        eccentricAnomaly = solveKepler( sunAnom);
        // Sun's true longitude
        sunTrueLong = normalizeDegrees(radiansToDegrees(approximateAtan(Math.sqrt(1.0340044870138985)
                * Math.tan(eccentricAnomaly / 2.0))) * 2.0 + 282.596403);
        // Moon's mean longitude and mean anomaly
        moonMeanLong = normalizeDegrees(13.1763966 * julianDate + 64.975464);
        moonMeanAnom = normalizeDegrees(moonMeanLong - julianDate * 0.1114041 - 349.383063);
        moonEvection = Math.sin(degreesToRadians((moonMeanLong - sunTrueLong) * 2.0 - moonMeanAnom)) * 1.2739;
        annual = Math.sin( degreesToRadians( sunAnom)) * 0.1858;
        correctedAnom = moonMeanAnom + moonEvection - annual - Math.sin(degreesToRadians(sunAnom)) * 0.37;
        correctedLong = moonMeanLong + moonEvection + Math.sin(degreesToRadians(correctedAnom)) * 6.2886
                - annual + Math.sin(degreesToRadians(correctedAnom * 2.0)) * 0.214;
        // Moon's longitude relative to the sun
        moonAgeDegrees = correctedLong + Math.sin(degreesToRadians((correctedLong - sunTrueLong) * 2.0)) * 0.6583
                - sunTrueLong;
        // The lit share is 0 at 0 degrees, 50 at 90 and 100 at 180; at 270 degrees it is 50 again,
        // and the check below returns it as -50.
        illuminated = (1.0 - Math.cos( degreesToRadians( moonAgeDegrees))) / 2.0 * 100.0;
        // Negative while waning
        if (0.0 < normalizeDegrees( moonAgeDegrees) - 180.0)
            result = -illuminated;
        else
            result = illuminated;
        // Maps the elongation to days of a synodic month, so 180 degrees gives about 14.77 days.
        moonAge=normalizeDegrees( moonAgeDegrees) / 360.0 * 29.53058868;
        return result;
    }

     /**
      * Recomputes the Julian day from the calendar on each call, so later changes to that calendar
      * are picked up.
      */
     public double getIllumination() {
         // Both fields hold only the latest result and stay 0 until this method first runs.
         julianDay = toJulianDay( calendar);
         illumination = MoonInfo.moonIllumination( julianDay);
         return illumination;
    }
    /**
     * Uses only whole calendar days, separately from getIllumination and moonAge.
     */
    public int getPhaseIndex( ) {
        return phaseIndexFor( calendar);
    }
    /**
     * Throws for an index outside 0 to 7.
     */
    public String getPhaseName(int phaseIndex) {
        return phaseNames[phaseIndex];
    }

}
