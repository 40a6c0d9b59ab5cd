/*
 * Converts date-time strings into epoch milliseconds, or into display text for a given time zone
 * ID. Each method parses its input with DateFormats.isoDateTimeFormat() read as UTC. It then
 * returns that instant, or formats it with another DateFormats pattern set to the target zone. A
 * null parse or any exception falls back to the current time rather than propagating.
 */
package com.pa.weatherapps.helpers

import java.util.Calendar
import java.util.TimeZone

abstract class TimeUtils {
    companion object{
        @JvmStatic
        fun toEpochMillis(dateStr: String, timezoneId: String): Long {
            return try {
                val format = DateFormats.isoDateTimeFormat()
                // The string is read as UTC. An unrecognized timezoneId resolves to GMT, since
                // TimeZone.getTimeZone returns GMT for IDs it does not know.
                format.timeZone = TimeZone.getTimeZone("UTC")
                val date = format.parse(dateStr)
                if (date != null) {
                    val cal = Calendar.getInstance()
                    cal.time = date
                    cal.timeZone = TimeZone.getTimeZone(timezoneId)
                    cal.timeInMillis
                } else {
                    // A null parse result returns the current time, just as an exception does, so
                    // the caller cannot tell bad input from the present moment.
                    Calendar.getInstance().timeInMillis
                }
            } catch (_: Exception) {
                Calendar.getInstance().timeInMillis
            }
        }


        fun formatDateString(dateStr: String, timezoneId: String): String {
            return try {
                val format = DateFormats.isoDateTimeFormat()
                format.timeZone = TimeZone.getTimeZone("UTC")
                val date = format.parse(dateStr)
                val millis = if (date != null) {
                    val cal = Calendar.getInstance()
                    cal.timeZone = TimeZone.getTimeZone(timezoneId)
                    cal.time = date
                    cal.timeInMillis
                } else {
                    Calendar.getInstance().timeInMillis
                }
                val fo = DateFormats.weekdayMonthDayParenFormat()
                // The instant is shown in timezoneId, so the displayed day can differ from the UTC
                // day: 02:00 UTC, in a zone five hours behind UTC, displays as the previous day.
                fo.setTimeZone(TimeZone.getTimeZone(timezoneId))
                fo.format(millis)
            } catch (_: Exception) {
                // The fallback formats the current moment in the requested zone with the same
                // pattern, so unparseable input still yields text of the usual shape.
                val cal = Calendar.getInstance()
                val fo = DateFormats.weekdayMonthDayParenFormat()
                fo.setTimeZone(TimeZone.getTimeZone(timezoneId))
                fo.format(cal.timeInMillis)
            }
        }

        fun formatDateTime(dateStr: String, timezoneId: String): String {
            return try {
                val format = DateFormats.isoDateTimeFormat()
                format.timeZone = TimeZone.getTimeZone("UTC")
                val date = format.parse(dateStr)
                val millis = if (date != null) {
                    val cal = Calendar.getInstance()
                    cal.timeZone = TimeZone.getTimeZone(timezoneId)
                    cal.time = date
                    cal.timeInMillis
                } else {
                    Calendar.getInstance().timeInMillis
                }
                // The output uses DateFormats.isoDateOnlyFormat(), so the result holds the date in
                // timezoneId with no time of day.
                val fo = DateFormats.isoDateOnlyFormat()
                fo.setTimeZone(TimeZone.getTimeZone(timezoneId))
                fo.format(millis)
            } catch (_: Exception) {
                val cal = Calendar.getInstance()
                val fo = DateFormats.isoDateOnlyFormat()
                fo.setTimeZone(TimeZone.getTimeZone(timezoneId))
                fo.format(cal.timeInMillis)
            }
        }


        @JvmStatic
        fun formatDateLong(dateStr: String, timezoneId: String): String {
            return try {
                val format = DateFormats.isoDateTimeFormat()
                format.timeZone = TimeZone.getTimeZone("UTC")
                val date = format.parse(dateStr)
                val millis = if (date != null) {
                    val cal = Calendar.getInstance()
                    cal.timeZone = TimeZone.getTimeZone(timezoneId)
                    cal.time = date
                    cal.timeInMillis
                } else {
                    Calendar.getInstance().timeInMillis
                }
                val fo = DateFormats.time12hFormat()
                fo.setTimeZone(TimeZone.getTimeZone(timezoneId))
                fo.format(millis)
            } catch (_: Exception) {
                val cal = Calendar.getInstance()
                val fo = DateFormats.time12hFormat()
                fo.setTimeZone(TimeZone.getTimeZone(timezoneId))
                fo.format(cal.timeInMillis)
            }
        }
    }
}
