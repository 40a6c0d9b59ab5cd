/*
 * Builds the text for a sun-times panel: sunrise, sunset, noon, twilight times, golden-hour
 * bounds, a two-hour window around noon, and day and night lengths. computeSunTimes takes the date
 * from setDate, or the creation time by default. It gets strings from TimeFormatter and instants
 * from SunCalculator, and prefers the calculator's sunrise and sunset where they exist. The
 * private helpers derive golden hours and the noon window by string arithmetic on "h:mm" text.
 * dayLength and nightLength persist between calls, so an instance keeps reporting its last
 * computed weights.
 */
package app.aurora

import android.content.Context
import android.util.Log
import app.astro.SunCalculator
import app.compass.Coordinate
import app.core.TimeFormatter
import app.res.ResourceIds2
import com.google.android.gms.maps.model.LatLng
import com.pa.weatherapps.helpers.DateFormats
import com.pa.weatherapps.helpers.WeatherUtilities
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Generates [SunTimes] for a specific coordinate and date.
 */
class SunTimesHelper(
    private val context: Context,
    private val latitude: Double?,
    private val longitude: Double?,
    private val timezone: String
) {
    /**
     * Defaults to the instant the helper was created. setDate changes which day every later
     * computeSunTimes call describes.
     */
    private var date: Date = Date()
    /**
     * Minute counts reported as weights. Each starts at 1, not 0, until a full computation sets
     * them.
     */
    private var dayLength = 1
    private var nightLength = 1

    /**
     * Only the date is stored here, and nothing is recomputed until computeSunTimes runs.
     */
    fun setDate(date: Date) {
        this.date = date
    }

    /**
     * Each call builds fresh calendars, a fresh formatter and a fresh calculator. The result
     * depends only on the constructor values, the date and the stored lengths.
     */
    fun computeSunTimes(): SunTimes {
        Log.e(LOG_TAG, "getSunriseSunsetTime:Lat:$latitude")
        Log.e(LOG_TAG, "getSunriseSunsetTime:Long:$longitude")
        val lat = latitude
        val lon = longitude
        if (lat == null || lon == null) {
            // Only result is given, so every other field takes its default from SunTimes.
            return SunTimes(result = false)
        }
        val coordinate = Coordinate(lat, lon)
        // timezone is an id string, and TimeFormatter and each Calendar below turn it into a zone
        // on their own.
        val formatter = TimeFormatter(coordinate, timezone)
        // The calendar keeps the chosen date's instant but reads its fields in the place's zone.
        val timeCal = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone(timezone)
            time = date
        }

        // These formatter strings are the starting sunrise and sunset, which calculated events may
        // replace below.
        val officialSunrise = formatter.formatTimeAt90(timeCal)
        val officialSunset = formatter.formatValueAt90(timeCal)
        val sunCalculator = SunCalculator()
        Log.e(LOG_TAG, "officialSunrise:$officialSunrise")
        Log.e(LOG_TAG, "officialSunset:$officialSunset")
        // Passes the chosen instant, and the calculator uses the solar day of the longitude that
        // contains it. That day can start hours away from the zone's own midnight.
        val twilight = sunCalculator.getSunEvents(timeCal.timeInMillis, latitude, longitude)

        // With no twilight result, only the formatter's sunrise and sunset are filled in and the
        // other time strings are left empty. dayLength and nightLength are the values kept from
        // the last full computation, or 1 if there has not been one.
        if (twilight == null) {
            // Even here the golden bounds are derived, by shifting the formatter's strings with
            // the helpers below.
            val goldenEndOfSunrise = goldenEndHour(officialSunrise)
            val goldenStartOfSunSet = goldenStartHour(officialSunset)
            return SunTimes(
                result = true,
                firstLight = "",
                blueHourStart = "",
                sunrise = officialSunrise,
                goldenHourEnd = goldenEndOfSunrise,
                noon = "",
                goldenHourStart = goldenStartOfSunSet,
                sunset = officialSunset,
                blueHourEnd = "",
                night = "",
                sunOverHeadStart = "",
                sunOverHeadEnd = "",
                dayTime = "",
                nightTime = "",
                dayWeight = dayLength,
                nightWeight = nightLength
            )
        }

        // Starts as the formatter's value and is overwritten only when a real event exists.
        var updatedSunset = officialSunset
        // A sunsetMillis of 0 means there is no sunset event, so the formatter's sunset string is
        // kept.
        if (twilight.sunsetMillis != 0L) {
            // The calendar reads the event instant in the place's zone.
            val sunsetTime = Calendar.getInstance().apply {
                timeZone = TimeZone.getTimeZone(timezone)
                timeInMillis = twilight.sunsetMillis
            }
            // formatTime renders the instant with the 12-hour pattern in the place's zone.
            updatedSunset = formatTime(sunsetTime)
        }
        var updatedSunrise = officialSunrise
        // The same rule applies to sunrise: 0 keeps the formatter's value.
        if (twilight.sunriseMillis != 0L) {
            val sunriseTime = Calendar.getInstance().apply {
                timeZone = TimeZone.getTimeZone(timezone)
                timeInMillis = twilight.sunriseMillis
            }
            updatedSunrise = formatTime(sunriseTime)
        }
        val solarNoon = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone(timezone)
            timeInMillis = twilight.solarNoonMillis
        }
        // Noon always comes from the calculator, never the formatter, and it also feeds the
        // two-hour window below.
        val officialSolarNoon = WeatherUtilities.formatTimeOnly(solarNoon, TimeZone.getTimeZone(timezone))
        Log.e(LOG_TAG, "officialSolarNoon:$officialSolarNoon")
        // These copies drive the day and night split below, where 0 means the event is absent.
        val openSunriseTime = twilight.sunriseMillis
        val openSunsetTime = twilight.sunsetMillis
        val dayMinutes: Int
        val nightMinutes: Int
        // When both events exist, their gap decides the split of 1440 minutes. For example,
        // sunrise 06:00 and sunset 18:30 give 750 day minutes and 690 night minutes. If sunrise
        // comes after sunset, the gap is counted as night instead.
        if (openSunriseTime > 0L && openSunsetTime > 0L) {
            if (openSunriseTime < openSunsetTime) {
                // Millisecond gaps divide down to whole minutes and drop any seconds, so
                // 45,030,000 ms gives 750.
                val difference = ((openSunsetTime - openSunriseTime) / (60 * 1000)).toInt()
                dayMinutes = difference
                nightMinutes = 1440 - difference
            } else {
                // For example, sunrise 07:00 after sunset 05:00 gives 120 night minutes and 1320
                // day minutes.
                val difference = ((openSunriseTime - openSunsetTime) / (60 * 1000)).toInt()
                nightMinutes = difference
                dayMinutes = 1440 - difference
            }
        } else if (openSunriseTime <= 0) {
            // With a sunset but no sunrise, day runs from local midnight to sunset, so a sunset at
            // 14:20 gives 860 day minutes.
            if (twilight.sunsetMillis > 0L) {
                val sunsetTime = Calendar.getInstance().apply {
                    timeZone = TimeZone.getTimeZone(timezone)
                    timeInMillis = twilight.sunsetMillis
                }
                val difference = sunsetTime.get(Calendar.HOUR_OF_DAY) * 60 + sunsetTime.get(Calendar.MINUTE)
                dayMinutes = difference
                nightMinutes = 1440 - difference
            } else {
                // No sunrise or sunset: the whole day is either light or dark
                val isDay = sunCalculator.isSunUp(
                    LatLng(lat, lon),
                    timeCal.timeInMillis,
                    TimeZone.getTimeZone(timezone)
                )
                // One sample of the sun's altitude at the chosen instant decides the whole day.
                if (isDay) {
                    nightMinutes = 0
                    dayMinutes = 1440
                } else {
                    nightMinutes = 1440
                    dayMinutes = 0
                }
            }
        } else {
            // Only sunrise exists here, so night runs from local midnight to sunrise. A sunrise at
            // 09:15 gives 555 night minutes and 885 day minutes.
            val sunriseTime = Calendar.getInstance().apply {
                timeZone = TimeZone.getTimeZone(timezone)
                timeInMillis = twilight.sunriseMillis
            }
            val difference = sunriseTime.get(Calendar.HOUR_OF_DAY) * 60 + sunriseTime.get(Calendar.MINUTE)
            nightMinutes = difference
            dayMinutes = 1440 - difference
        }

        // These are stored on the instance so that a later call falling into the null-twilight
        // branch reports them.
        dayLength = dayMinutes
        nightLength = nightMinutes
        // Integer division splits the minutes, so 690 gives 11 hours and 30 minutes.
        val dayHours = dayMinutes / 60
        val dayMinutesRemainder = dayMinutes % 60
        val nightHours = nightMinutes / 60
        val nightMinutesRemainder = nightMinutes % 60

        // The output shape is hours, two resource words, minutes, then two more resource words.
        // For example, 750 minutes gives 12 and 30.
        val dayLengthText = "$dayHours ${getResourceString(ResourceIds2.A1)} ${getResourceString(ResourceIds2.q)} " +
            "$dayMinutesRemainder ${getResourceString(ResourceIds2.Z2)} ${getResourceString(ResourceIds2.p0)}"
        // The night text shares its first three words with the day text and differs only in its
        // last resource.
        val nightLengthText = "$nightHours ${getResourceString(ResourceIds2.A1)} ${getResourceString(ResourceIds2.q)} " +
            "$nightMinutesRemainder ${getResourceString(ResourceIds2.Z2)} ${getResourceString(ResourceIds2.i3)}"

        // Each of these strings goes to the result field named at the return below, not to a field
        // matching its variable name. For example, civilTwilightEnd becomes firstLight.
        val civilTwilightStart = formatter.formatTimeAt96(timeCal)
        val amateurTwilightEnd = formatter.formatValueAt96(timeCal)
        val civilTwilightEnd = formatter.formatTimeAt102(timeCal)
        val amateurTwilightStart = formatter.formatValueAt102(timeCal)

        // The golden bounds use the updated sunrise and sunset, so a calculated event moves them
        // too.
        val goldenEndOfSunrise = goldenEndHour(updatedSunrise)
        val goldenStartOfSunSet = goldenStartHour(updatedSunset)
        // Both ends of the window come from the formatted noon string, so they can only parse a
        // time that has one colon-separated hour and minute.
        val tropicTwilightEnd = shiftTwoHoursForward(officialSolarNoon)
        val tropicTwilightStart = shiftTwoHoursBack(officialSolarNoon)

        return SunTimes(
            result = true,
            firstLight = civilTwilightEnd,
            blueHourStart = civilTwilightStart,
            sunrise = updatedSunrise,
            goldenHourEnd = goldenEndOfSunrise,
            noon = officialSolarNoon,
            goldenHourStart = goldenStartOfSunSet,
            sunset = updatedSunset,
            blueHourEnd = amateurTwilightEnd,
            night = amateurTwilightStart,
            sunOverHeadStart = tropicTwilightStart,
            sunOverHeadEnd = tropicTwilightEnd,
            dayTime = dayLengthText,
            nightTime = nightLengthText,
            dayWeight = dayLength,
            nightWeight = nightLength
        )
    }

    /**
     * Used only for the length labels, and each call reads the resources again.
     */
    private fun getResourceString(resId: Int): String = context.resources.getString(resId)

    /**
     * A null calendar gives an empty string, and every caller here passes a built one.
     */
    private fun formatTime(calendar: Calendar?): String {
        if (calendar == null) return ""
        // The format uses the configured timezone, not the device's zone, so the text matches the
        // calendars built above.
        val dateFormat = DateFormats.time12hFormat().apply {
            timeZone = TimeZone.getTimeZone(timezone)
        }
        return dateFormat.format(calendar.time)
    }

    // Shifts a 12-hour time forward by one hour and 15 minutes
    private fun goldenEndHour(golden: String): String {
        Log.e(EXPOSURE_LOG, "getGoldenEndHour:$golden")
        var goldenEndVal = golden
        return try {
            // "99:99" is passed through unchanged as a sentinel and is never parsed.
            if (golden == "99:99") return goldenEndVal
            // Upper-casing lets "pm" and "am" match the markers below.
            val updatedString = golden.uppercase(Locale.ROOT)
            val trimmedGolden = when {
                updatedString.contains(" PM") -> updatedString.replace(" PM", "")
                updatedString.contains(" AM") -> updatedString.replace(" AM", "")
                else -> updatedString
            }
            // The AM or PM marker is removed before parsing, so only "h:mm" digits remain. Any
            // parse failure falls through to the catch and returns the input unchanged.
            var goldenEndHourVal = trimmedGolden.substring(0, trimmedGolden.indexOf(":")).toInt()
            // After the add the hour runs from 1 to 13, and 12 + 1 gives the 13 that is wrapped
            // below.
            goldenEndHourVal += 1
            var goldenEndHourString = ""
            // The minute is whatever follows the last colon, so a seconds field would be read as
            // minutes.
            val goldenEnd = trimmedGolden.substring(trimmedGolden.lastIndexOf(":") + 1).toInt()
            var goldenEndMinutes = goldenEnd + 15
            var goldenEndMinuteString = ""
            // This step adds one hour and wraps 13 to 01. For example, 6:50 AM becomes hour 7 with
            // 65 minutes so far.
            if (goldenEndHourVal == 13) {
                goldenEndHourVal = 1
                goldenEndHourString = "0$goldenEndHourVal"
            } else if (goldenEndHourVal in 10..12) {
                goldenEndHourString = goldenEndHourVal.toString()
            } else if (goldenEndHourVal <= 9) {
                goldenEndHourString = "0$goldenEndHourVal"
            }
            // A minute overflow carries into the hour. Subtracting 45 is the same as adding 15 and
            // then subtracting 60, so 6:50 AM becomes "08:05 AM".
            if (goldenEndMinutes >= 60) {
                goldenEndHourVal += 1
                if (goldenEndHourVal == 13) {
                    goldenEndHourVal = 1
                    goldenEndHourString = "0$goldenEndHourVal"
                } else if (goldenEndHourVal in 10..12) {
                    goldenEndHourString = goldenEndHourVal.toString()
                } else if (goldenEndHourVal <= 9) {
                    goldenEndHourString = "0$goldenEndHourVal"
                }
                goldenEndMinutes = goldenEnd - 45
                goldenEndMinuteString = goldenEndMinutes.toString()
            }
            if (goldenEndMinutes in 10..59) {
                goldenEndMinuteString = goldenEndMinutes.toString()
            }
            // For example, 6:48 AM gives 63 minutes, which is 3 after the carry and prints as
            // "03", for "08:03 AM".
            if (goldenEndMinutes < 10) {
                goldenEndMinuteString = "0$goldenEndMinutes"
            }
            // The result always ends in " AM", whatever marker the input had.
            goldenEndVal = "$goldenEndHourString:$goldenEndMinuteString AM"
            goldenEndVal
        } catch (e: Exception) {
            // Any parse failure returns the input exactly as received, marker included.
            goldenEndVal
        }
    }

    // Shifts a 12-hour time back by one hour and 15 minutes
    private fun goldenStartHour(golden: String): String {
        var goldenStartVal = golden
        return try {
            Log.e(EXPOSURE_LOG, "getGoldenStartHour:$golden")
            // This uses the same "99:99" sentinel as goldenEndHour.
            if (golden == "99:99") return goldenStartVal
            val updatedString = golden.uppercase(Locale.ROOT)
            val trimmedGolden = when {
                updatedString.contains(" PM") -> updatedString.replace(" PM", "")
                updatedString.contains(" AM") -> updatedString.replace(" AM", "")
                else -> updatedString
            }
            // A string with no colon makes indexOf return -1, so substring throws and the catch
            // returns the input.
            var goldenStartHourVal = trimmedGolden.substring(0, trimmedGolden.indexOf(":")).toInt()
            goldenStartHourVal -= 1
            var goldenStartHourString = ""
            val goldenStart = trimmedGolden.substring(trimmedGolden.lastIndexOf(":") + 1).toInt()
            var goldenStartMinutes = goldenStart - 15
            var goldenStartMinuteString = ""
            // This step subtracts one hour and wraps 0 to 12. For example, 7:10 PM becomes hour 6
            // with -5 minutes so far.
            if (goldenStartHourVal == 0) {
                goldenStartHourVal = 12
                goldenStartHourString = goldenStartHourVal.toString()
            } else if (goldenStartHourVal in 10..12) {
                goldenStartHourString = goldenStartHourVal.toString()
            } else if (goldenStartHourVal <= 9) {
                goldenStartHourString = "0$goldenStartHourVal"
            }
            // A minute underflow borrows an hour. Adding 45 is the same as subtracting 15 and then
            // adding 60, so 7:10 PM becomes "05:55 PM".
            if (goldenStartMinutes < 0) {
                goldenStartHourVal -= 1
                if (goldenStartHourVal == 12) {
                    goldenStartHourString = goldenStartHourVal.toString()
                } else if (goldenStartHourVal in 1..9) {
                    goldenStartHourString = "0$goldenStartHourVal"
                } else if (goldenStartHourVal in 10..12) {
                    goldenStartHourString = goldenStartHourVal.toString()
                }
                goldenStartMinutes = goldenStart + 45
                goldenStartMinuteString = goldenStartMinutes.toString()
            } else if (goldenStartMinutes in 10..59) {
                goldenStartMinuteString = goldenStartMinutes.toString()
            }
            if (goldenStartMinutes < 10) {
                // Single digits are padded, so 6:20 PM gives 5 minutes and hour 5, for "05:05 PM".
                goldenStartMinuteString = "0$goldenStartMinutes"
            }
            // The result always ends in " PM", whatever marker the input had.
            goldenStartVal = "$goldenStartHourString:$goldenStartMinuteString PM"
            goldenStartVal
        } catch (e: Exception) {
            goldenStartVal
        }
    }

    /**
     * This returns "hh:mm" with no AM or PM marker. For example, "11:30 AM" becomes hour 13 and
     * then "01:30".
     */
    private fun shiftTwoHoursForward(timeString: String): String {
        Log.e(LOG_TAG, "getSunOverHeadStart:Lat:$timeString")
        val updatedString = timeString.uppercase(Locale.ROOT)
        // Only one marker is removed, and " PM" is tested first.
        val trimmedTime = when {
            updatedString.contains(" PM") -> updatedString.replace(" PM", "")
            updatedString.contains(" AM") -> updatedString.replace(" AM", "")
            else -> updatedString
        }

        // If the hour does not parse, it stays 0 and the two hours are not added. If the minute
        // does not parse, it stays 0.
        var hour = 0
        try {
            hour = trimmedTime.substring(0, trimmedTime.indexOf(":")).toInt()
            hour += 2
        } catch (_: Exception) {
        }

        var minute = 0
        try {
            minute = trimmedTime.substring(trimmedTime.lastIndexOf(":") + 1).toInt()
        } catch (_: Exception) {
        }

        val hourString = when {
            // Hours past 12 wrap onto the 12-hour clock. An hour of exactly 12 stays "12".
            hour > 12 -> {
                // For example, hour 14 becomes 2 and prints as "02".
                val adjustedHour = hour - 12
                if (adjustedHour < 10) "0$adjustedHour" else adjustedHour.toString()
            }

            hour < 10 -> "0$hour"
            else -> hour.toString()
        }
        // Minutes are padded to two digits, so 5 becomes "05".
        val minuteString = if (minute < 10) "0$minute" else minute.toString()
        // The %s format only joins the two parts, and no number formatting happens here.
        return String.format("%s:%s", hourString, minuteString)
    }

    /**
     * This returns "hh:mm" with no AM or PM marker. For example, "1:15 PM" becomes hour -1 and
     * then "11:15".
     */
    private fun shiftTwoHoursBack(timeString: String): String {
        // When there is no " PM", " AM" is removed, and replace leaves the text unchanged if
        // neither marker occurs.
        var updatedString = timeString.uppercase(Locale.ROOT)
        updatedString = if (updatedString.contains(" PM")) {
            updatedString.replace(" PM", "")
        } else {
            updatedString.replace(" AM", "")
        }

        // Only NumberFormatException is caught here. If a part fails to parse, that part stays 0.
        var hour = 0
        try {
            hour = updatedString.substring(0, updatedString.indexOf(":")).toInt()
            hour -= 2
        } catch (_: NumberFormatException) {
        }

        var minute = 0
        try {
            minute = updatedString.substring(updatedString.lastIndexOf(":") + 1).toInt()
        } catch (_: NumberFormatException) {
        }

        val hourString = when {
            // Hours below 1 wrap by adding 12, so 0 becomes 12 and -1 becomes 11. Because 12 -
            // hour is at least 11 here, the zero-padded branch is never taken.
            hour < 1 -> if (12 - hour < 10) {
                hour += 12
                "0$hour"
            } else {
                hour += 12
                hour.toString()
            }

            hour < 10 -> "0$hour"
            else -> hour.toString()
        }

        // Minutes below 10 are zero-padded, so 5 becomes "05".
        val minuteString = if (minute < 10) "0$minute" else "" + minute
        return String.format("%s:%s", hourString, minuteString)
    }

    companion object {
        /**
         * Both log constants share one tag, so all output from this class appears under a single
         * filter.
         */
        private const val LOG_TAG = "SunTimesDataHelper1"
        private const val EXPOSURE_LOG = LOG_TAG
    }
}
