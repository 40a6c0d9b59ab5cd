/*
 * Resolves a coordinate to a time zone id string without network access. getTimeZoneId loads only
 * a small box of the boundary map around the point, and when no zone contains the point it falls
 * back to a whole-hour offset from the longitude. The other two methods return exactly its result.
 */
package app.astro;

import java.util.TimeZone;

import us.dustinj.timezonemap.TimeZoneMap;

/**
 * Offline time zone of a place, from the time-zone boundary map that the timezonemap library ships.
 * Over the open sea, where no zone's boundary holds the point, the zone is the nautical one of the
 * longitude (15 degrees an hour, Etc/GMT ids, which carry no daylight saving).
 */
public abstract class TimeZoneLookup {

    public static String getTimeZoneId(double latitude, double longitude) {
        // The box spans 0.1 degree each way, so only zones near the point are loaded before the
        // point itself is tested.
        us.dustinj.timezonemap.TimeZone zone = TimeZoneMap.forRegion(latitude - 0.1, longitude - 0.1,
                latitude + 0.1, longitude + 0.1).getOverlappingTimeZone(latitude, longitude);
        if (zone != null) {
            return zone.getZoneId();
        }
        // Longitude is clamped to plus or minus 180 and divided into hours. For example, 37.4 east
        // gives 2.49, which rounds to 2.
        int hours = (int) Math.round(Math.max(-180.0, Math.min(180.0, longitude)) / 15.0);
        if (hours == 0) {
            return "Etc/GMT";
        }
        // The Etc ids count the other way: Etc/GMT-2 is two hours ahead of UTC.
        String id = "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);
        // The clamp keeps the hours between -12 and 12, so the id passed to TimeZone is always a
        // standard Etc id.
        return TimeZone.getTimeZone(id).getID();
    }

    public static String timeZoneAt(double latitude, double longitude) {
        return getTimeZoneId(latitude, longitude);
    }

    public static String timeZoneIdAt(double latitude, double longitude) {
        return getTimeZoneId(latitude, longitude);
    }
}
