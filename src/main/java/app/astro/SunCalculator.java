/*
 * Wraps commons-suncalc so callers get sun and moon events and positions as plain longs and
 * doubles. Daily sun events go through solarDayStart, which anchors each query at the local mean
 * midnight of the longitude rather than of any time zone. toMillis then turns each absent event
 * into 0. Positions convert the library's degrees to radians and shift the azimuth by PI. The
 * class holds no state, so one instance can serve any number of places.
 */
package app.astro;

import com.google.android.gms.maps.model.LatLng;

import org.shredzone.commons.suncalc.MoonPosition;
import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunPosition;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sun and moon times and positions for a place, through commons-suncalc. Times are epoch
 * milliseconds, 0 when the event does not occur; azimuths are radians measured from south
 * (callers add PI to get a bearing from north).
 */
public class SunCalculator {

    /**
     * Milliseconds in a 24-hour day, used to cut time into solar days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Result of getSunTimes. Each field is epoch milliseconds, or 0 when the event is absent.
     */
    public static class SunTimes {
        public final long noon;
        public final long sunrise;
        public final long sunset;

        SunTimes(long noon, long sunrise, long sunset) {
            this.noon = noon;
            this.sunrise = sunrise;
            this.sunset = sunset;
        }
    }

    /**
     * Carries the same three values as SunTimes under the names that getSunEvents callers read.
     */
    public static class SunEvents {
        public final long solarNoonMillis;
        public final long sunriseMillis;
        public final long sunsetMillis;

        SunEvents(long solarNoonMillis, long sunriseMillis, long sunsetMillis) {
            this.solarNoonMillis = solarNoonMillis;
            this.sunriseMillis = sunriseMillis;
            this.sunsetMillis = sunsetMillis;
        }
    }

    /**
     * Holds only rise and set, copied from SunTimes by getSunPositionForDay.
     */
    public static class DayPosition {
        public final long riseTime;
        public final long setTime;

        DayPosition(long riseTime, long setTime) {
            this.riseTime = riseTime;
            this.setTime = setTime;
        }
    }

    public static class NightTimes {
        public final long rise;
        public final long set;

        NightTimes(long rise, long set) {
            this.rise = rise;
            this.set = set;
        }
    }

    /**
     * Both angles are in radians. An altitude above 0 means the body is above the horizon, which
     * isSunUp relies on.
     */
    public static class Position {
        public final double azimuth;
        public final double altitude;

        Position(double azimuth, double altitude) {
            this.azimuth = azimuth;
            this.altitude = altitude;
        }
    }

    /**
     * Noon, sunrise and sunset of the solar day (local mean midnight to midnight at the
     * longitude) that holds the given time.
     */
    public SunTimes getSunTimes(long millis, double lat, double lon) {
        // oneDay limits the search to the 24 hours after the start instant, so a rise or set
        // outside that window comes back null and becomes 0.
        org.shredzone.commons.suncalc.SunTimes times = org.shredzone.commons.suncalc.SunTimes.compute()
                .on(Instant.ofEpochMilli(solarDayStart(millis, lon))).at(lat, lon).oneDay().execute();
        return new SunTimes(toMillis(times.getNoon()), toMillis(times.getRise()), toMillis(times.getSet()));
    }

    public SunEvents getSunEvents(long millis, Double lat, Double lon) {
        // Boxed coordinates let callers pass an unknown position. A null gives a null result
        // rather than one full of zeros.
        if (lat == null || lon == null) {
            return null;
        }
        SunTimes times = getSunTimes(millis, lat, lon);
        return new SunEvents(times.noon, times.sunrise, times.sunset);
    }

    public DayPosition getSunPositionForDay(Calendar day, double lat, double lon) {
        // The calendar's zone plays no part. Only its instant is used, and the day is the solar
        // day of the longitude.
        SunTimes times = getSunTimes(day.getTimeInMillis(), lat, lon);
        return new DayPosition(times.sunrise, times.sunset);
    }

    public Position getSunPosition(long millis, double lat, double lon) {
        SunPosition position = SunPosition.compute().on(Instant.ofEpochMilli(millis)).at(lat, lon).execute();
        // The library measures azimuth from north in degrees. Subtracting PI after conversion
        // gives the south-based angle, so 180 degrees (due south) becomes 0.
        return new Position(Math.toRadians(position.getAzimuth()) - Math.PI, Math.toRadians(position.getAltitude()));
    }

    /**
     * The sun's position at an event time; an event time of 0 (no event) gives the position at
     * the present time.
     */
    public Position getEventSunPosition(long millis, double lat, double lon) {
        return getSunPosition(millis != 0L ? millis : System.currentTimeMillis(), lat, lon);
    }

    public boolean isSunUp(LatLng location, long millis, TimeZone timeZone) {
        // Only the altitude at that instant decides the result, so a sun exactly on the horizon
        // counts as down.
        return getSunPosition(millis, location.latitude, location.longitude).altitude > 0;
    }

    /** Moonrise and moonset of the day of the calendar (its midnight in its own zone). */
    public NightTimes getNightTimes(Calendar day, double lat, double lon) {
        // A clone keeps the caller's calendar unchanged while its fields are reset to midnight.
        Calendar midnight = (Calendar) day.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        MoonTimes times = MoonTimes.compute().on(Instant.ofEpochMilli(midnight.getTimeInMillis()))
                .at(lat, lon).oneDay().execute();
        return new NightTimes(toMillis(times.getRise()), toMillis(times.getSet()));
    }

    public Position getNightPosition(long millis, double lat, double lon) {
        // Moon positions go through the same degree-to-radian conversion and PI shift as
        // getSunPosition.
        MoonPosition position = MoonPosition.compute().on(Instant.ofEpochMilli(millis)).at(lat, lon).execute();
        return new Position(Math.toRadians(position.getAzimuth()) - Math.PI, Math.toRadians(position.getAltitude()));
    }

    private static long solarDayStart(long millis, double lon) {
        // The offset is the longitude as a share of a day, so 90 degrees east gives 21,600,000 ms
        // (6 hours). floorDiv keeps days aligned for western longitudes and for instants before
        // the epoch.
        long offset = (long) (lon / 360.0 * DAY_MILLIS);
        // With a 6-hour offset, 20:00 UTC becomes 02:00 of the next day. It floors to that local
        // midnight, and taking the offset back off gives a start of 18:00 UTC on the same day.
        return Math.floorDiv(millis + offset, DAY_MILLIS) * DAY_MILLIS - offset;
    }

    private static long toMillis(ZonedDateTime time) {
        // A null event means it does not occur in the window, and 0 is the shared marker for that.
        return time == null ? 0L : time.toInstant().toEpochMilli();
    }
}
