// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherUtil {
    /** 72 gives "72°", 1.5 gives "1.5°". */
    public static String appendDegree(Number value) {
        double d = value.doubleValue();
        String text = d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        return text + "\u00B0";
    }

    /** Upper-cases the first letter of each word: "thunderstorm wind" gives "Thunderstorm Wind". */
    public static String capitalize(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            out.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return out.toString();
    }

    /**
     * Formats an ISO 8601 time ("2024-05-01T17:07:00-05:00") with pattern, in the device's time
     * zone; text that does not parse is answered as it came.
     */
    public static String getFormatFromISO(String iso, String pattern) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(iso);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return iso;
        }
    }
}
