// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps.markers;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.Locale;

/** The kind of a point marker; each has its own marker hue. */
public enum AerisMarkerType {
    AIRQUALITY_GOOD(BitmapDescriptorFactory.HUE_GREEN),
    AIRQUALITY_MODERATE(BitmapDescriptorFactory.HUE_YELLOW),
    AIRQUALITY_UNHEALTHY(BitmapDescriptorFactory.HUE_ORANGE),
    AIRQUALITY_HAZARDOUS(BitmapDescriptorFactory.HUE_VIOLET),
    QUAKE_MINOR(BitmapDescriptorFactory.HUE_YELLOW),
    QUAKE_LIGHT(BitmapDescriptorFactory.HUE_ORANGE),
    QUAKE_MODERATE(BitmapDescriptorFactory.HUE_RED),
    QUAKE_STRONG(BitmapDescriptorFactory.HUE_ROSE),
    QUAKE_MAJOR(BitmapDescriptorFactory.HUE_VIOLET),
    FIRE(BitmapDescriptorFactory.HUE_ORANGE),
    LIGHTNING_RECENT(BitmapDescriptorFactory.HUE_YELLOW),
    LIGHTNING_OLDER(BitmapDescriptorFactory.HUE_ORANGE),
    LIGHTNING_OLDEST(BitmapDescriptorFactory.HUE_RED),
    RIVER_NORMAL(BitmapDescriptorFactory.HUE_GREEN),
    RIVER_ACTION(BitmapDescriptorFactory.HUE_YELLOW),
    RIVER_MINOR(BitmapDescriptorFactory.HUE_ORANGE),
    RIVER_MODERATE(BitmapDescriptorFactory.HUE_RED),
    RIVER_MAJOR(BitmapDescriptorFactory.HUE_VIOLET),
    RECORDS_HIGHTEMP(BitmapDescriptorFactory.HUE_RED),
    RECORDS_HIGHMIN(BitmapDescriptorFactory.HUE_ORANGE),
    RECORDS_LOWTEMP(BitmapDescriptorFactory.HUE_BLUE),
    RECORDS_LOWMAX(BitmapDescriptorFactory.HUE_CYAN),
    RECORDS_RAIN(BitmapDescriptorFactory.HUE_GREEN),
    RECORDS_SNOW(BitmapDescriptorFactory.HUE_AZURE),
    STORMCELL_GENERAL(BitmapDescriptorFactory.HUE_GREEN),
    STORMCELL_HAIL(BitmapDescriptorFactory.HUE_AZURE),
    STORMCELL_ROTATING(BitmapDescriptorFactory.HUE_ORANGE),
    STORMCELL_TORNADO(BitmapDescriptorFactory.HUE_RED),
    REPORT_TORNADO(BitmapDescriptorFactory.HUE_RED),
    REPORT_HAIL(BitmapDescriptorFactory.HUE_AZURE),
    REPORT_HIGHWIND(BitmapDescriptorFactory.HUE_ORANGE),
    REPORT_RAIN_FLOOD(BitmapDescriptorFactory.HUE_GREEN),
    REPORT_SNOW(BitmapDescriptorFactory.HUE_CYAN),
    TROPICAL_DEPRESSION(BitmapDescriptorFactory.HUE_CYAN),
    TROPICAL_STORM(BitmapDescriptorFactory.HUE_YELLOW),
    HURRICANE(BitmapDescriptorFactory.HUE_RED);

    public final float hue;

    AerisMarkerType(float hue) {
        this.hue = hue;
    }

    /** The constant named prefix + code (upper case), or null for an unknown or missing code. */
    private static AerisMarkerType byName(String prefix, String code) {
        if (code == null) return null;
        try {
            return valueOf(prefix + code.trim().toUpperCase(Locale.US).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** category: "good", "moderate", "unhealthy..." or "hazardous". */
    public static AerisMarkerType airQualityFromStatusCode(String category) {
        if (category != null && category.toLowerCase(Locale.US).contains("unhealthy")) return AIRQUALITY_UNHEALTHY;
        return byName("AIRQUALITY_", category);
    }

    /** type: "minor", "light", "moderate", "strong" or "major". */
    public static AerisMarkerType quakeFromCode(String type) {
        return byName("QUAKE_", type);
    }

    /** Strikes under 5 minutes old, under 15 minutes, and older. */
    public static AerisMarkerType lightningFromTime(long timeMillis) {
        long age = System.currentTimeMillis() - timeMillis;
        if (age < 5 * 60 * 1000L) return LIGHTNING_RECENT;
        if (age < 15 * 60 * 1000L) return LIGHTNING_OLDER;
        return LIGHTNING_OLDEST;
    }

    /** status: "normal", "action", "minor", "moderate" or "major" (flood stage). */
    public static AerisMarkerType riverFromStatusCode(String status) {
        return byName("RIVER_", status);
    }

    /** type: "hightemp", "highmin", "lowtemp", "lowmax", "rain" or "snow". */
    public static AerisMarkerType recordFromType(String type) {
        return byName("RECORDS_", type);
    }

    /** A tornado vortex or strong rotation first, then rotation, then likely hail. */
    public static AerisMarkerType cellFromValues(int tvs, int mda, int hailProbability) {
        if (tvs == 1 || mda >= 10) return STORMCELL_TORNADO;
        if (mda > 2) return STORMCELL_ROTATING;
        if (hailProbability >= 70) return STORMCELL_HAIL;
        return STORMCELL_GENERAL;
    }

    /** code: "tornado", "hail", "highwind", "rain_flood" or "snow". */
    public static AerisMarkerType reportFromCode(String code) {
        return byName("REPORT_", code);
    }

    /** stormCat: "TD", "TS", or a hurricane category "H1" to "H5". */
    public static AerisMarkerType tropicalFromStatusCode(String stormCat) {
        if ("TD".equals(stormCat)) return TROPICAL_DEPRESSION;
        if ("TS".equals(stormCat)) return TROPICAL_STORM;
        return stormCat != null && stormCat.startsWith("H") ? HURRICANE : null;
    }
}
