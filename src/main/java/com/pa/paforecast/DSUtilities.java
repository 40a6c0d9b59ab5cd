/*
 * Turns a position, an optional time and request options into the path string and argument map
 * that a Dark Sky call is built from; both methods are static and keep no state.
 */
package com.pa.paforecast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the location path and query arguments of a Dark Sky request.
 */
public class DSUtilities {

    /**
     * "lat,lng" for a forecast, "lat,lng,time" (epoch seconds) for a time-machine request.
     */
    public static String getLocationAsString(double latitude, double longitude, long time) {
        // Locale.US keeps a dot as the decimal mark, and %f gives six decimals: 52.52, 13.405
        // becomes 52.520000,13.405000.
        String location = String.format(Locale.US, "%f,%f", latitude, longitude);
        // A time of zero or less yields the plain forecast form.
        if (time > 0) {
            location += "," + time;
        }
        return location;
    }

    /**
     * Language, units (Celsius and km/h) and, when given, the blocks to leave out and the 168-hour
     * extension.
     */
    public static Map<String, String> getQueryArguments(String language, String exclude, boolean extendHourly) {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("lang", language);
        arguments.put("units", "ca");
        // exclude must not be null; an empty string leaves the key out.
        if (!exclude.isEmpty()) {
            arguments.put("exclude", exclude);
        }
        if (extendHourly) {
            arguments.put("extend", "hourly");
        }
        return arguments;
    }
}
