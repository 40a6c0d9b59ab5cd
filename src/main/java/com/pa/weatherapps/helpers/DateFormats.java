/*
 * Hands out SimpleDateFormat instances built from fixed patterns: machine-read formats use
 * Locale.US so digits and names stay ASCII, while display formats follow the device locale.
 */
package com.pa.weatherapps.helpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The app's date and time patterns. Each call returns a new format in the default zone, so a
 * caller may set its own zone without touching another's.
 */
public abstract class DateFormats {

    /** Forecast timestamps such as 2024-05-01T13:00:00Z; the caller sets the zone (UTC). */
    public static SimpleDateFormat isoDateTimeFormat() {
        // Z is a quoted literal, so parsing ignores any zone in the text and formatting writes a
        // plain Z whatever zone is set.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    }

    public static SimpleDateFormat isoDateOnlyFormat() {
        // Same pattern as dashDateFormat but fixed to Locale.US, so its digits never follow the
        // device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public static SimpleDateFormat dashDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /** M/d/yyyy, the form mileage and gear dates are typed and stored in. */
    public static SimpleDateFormat slashDateFormat() {
        return new SimpleDateFormat("M/d/yyyy", Locale.getDefault());
    }

    /** Date and clock time for file names, e.g. 20240501_130500. */
    public static SimpleDateFormat clockDateFormat() {
        // Locale.US keeps the digits of file names ASCII.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    }

    public static SimpleDateFormat time12hFormat() {
        // Twelve-hour clock with a two-digit hour, e.g. 01:05 PM in English.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault());
    }

    public static SimpleDateFormat time12hCompactFormat() {
        // Hour only, e.g. 1 PM in English.
        return new SimpleDateFormat("h a", Locale.getDefault());
    }

    public static SimpleDateFormat time24hCompactFormat() {
        // e.g. 13:05 becomes 1305.
        return new SimpleDateFormat("HHmm", Locale.US);
    }

    public static SimpleDateFormat shortDayFormat() {
        return new SimpleDateFormat("EEE", Locale.getDefault());
    }

    public static SimpleDateFormat fullWeekdayFormat() {
        return new SimpleDateFormat("EEEE", Locale.getDefault());
    }

    public static SimpleDateFormat weekdayMonthDayFormat() {
        return new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
    }

    public static SimpleDateFormat weekdayMonthDayParenFormat() {
        // e.g. Wednesday (May 1) in English.
        return new SimpleDateFormat("EEEE (MMM d)", Locale.getDefault());
    }

    public static SimpleDateFormat weekdayMonthDayTimeFormat() {
        return new SimpleDateFormat("EEE, MMM d hh:mm a", Locale.getDefault());
    }
}
