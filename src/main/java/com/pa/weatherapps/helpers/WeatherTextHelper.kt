/*
 * Turns a CompleteForecast and the user's unit settings into display text, colors, icons, view
 * updates and 0–10 activity scores for a weather screen. Every unit-dependent formatter reads the
 * default SharedPreferences on each call, so a changed unit setting affects the next call without
 * a new helper. getTimeType compares a forecast moment with sunrise and sunset taken from the
 * daily list, and its result drives describeRainChance and buildWeatherSummary.
 * buildRainForecastText reads chart entries alongside the minute list, using an entry's x as an
 * index into that list. scoreActivity dispatches a FotoScoreModel, usually built by
 * createWeatherSample, to one of eight scorers.
 */
package com.pa.weatherapps.helpers

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.astro.IconMapper
import app.data.CompleteForecast
import app.database.WeatherDatabase
import app.model.Equipment
import app.res.ColorRes
import app.res.DrawableRes
import app.res.ResourceIds2
import app.weather.FotoScoreModel
import app.weather.NowItem
import com.github.mikephil.charting.data.Entry
import com.pa.appleweatherkit.model.Days
import com.pa.appleweatherkit.model.DaytimeForecast
import com.pa.appleweatherkit.model.Hours
import com.pa.appleweatherkit.model.Minutes
import java.text.NumberFormat
import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.lang.Math.rint
import drawables.DrawableIds
import app.settings.SettingsEntry

/**
 * Holds only the Context and the preferences derived from it, so every string, color, drawable,
 * preference and database lookup goes through that Context.
 */
class WeatherTextHelper(private val context: Context) {

    /**
     * Keys and default values for the wind, temperature, distance and precipitation units come
     * from string resources, so a stored setting is compared against resource strings and never
     * against literals.
     */
    private val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Matches the code exactly and case-sensitively and returns fixed English text rather than
     * resource strings. An unknown code such as "Dust" comes back as "New: Dust", so new service
     * codes still show up.
     */
    fun describeCondition(conditionCode: String): String = when (conditionCode) {
        "Hurricane" -> "Hurricane"
        "MostlyClear" -> "Mostly Clear Sky"
        "WintryMix" -> "Wintry Mix"
        "Flurries" -> "Flurries"
        "StrongStorms" -> "Strong Storms"
        "HeavyRain" -> "HeavyRain"
        "HeavySnow" -> "Heavy Snow"
        "Thunderstorms" -> "Thunder Storms"
        "FreezingDrizzle" -> "Freezing Drizzle"
        "Blizzard" -> "Blizzard"
        "Drizzle" -> "Drizzle"
        "IsolatedThunderstorms" -> "Isolated Thunder Storms"
        "TropicalStorm" -> "Tropical Storm"
        "Hot" -> "Hot"
        "Hail" -> "Hail"
        "Haze" -> "Haze"
        "Rain" -> "Rain"
        "Snow" -> "Snow"
        "Clear" -> "Clear Sky"
        "Foggy" -> "Foggy"
        "Sleet" -> "Sleet"
        "Smoky" -> "Smoky"
        "Windy" -> "Windy"
        "PartlyCloudy" -> "Partly Cloudy"
        "MostlyCloudy" -> "Mostly Cloudy"
        "ScatteredThunderstorms" -> "Scattered Thunder Storms"
        "SunFlurries" -> "Sun Flurries"
        "FreezingRain" -> "Freezing Rain"
        "Breezy" -> "Breezy"
        "SunShowers" -> "Sun showers"
        "Cloudy" -> "Cloudy"
        "BlowingDust" -> "Blowing dust"
        "BlowingSnow" -> "Blowing Snow"
        "Frigid" -> "Frigid"
        else -> "New: $conditionCode"
    }

    /**
     * Returns a cloud-cover sentence: the resource prefix followed by one band. It returns "" for
     * a null forecast or when getTimeType rates the asOf moment as night (1). Both twilight types
     * (2 near sunrise, 3 near sunset) return the twilight text whatever the cloud cover is.
     */
    fun describeRainChance(myCompleteForecast: CompleteForecast?): String {
        if (myCompleteForecast == null) return ""

        val punchLine = context.getString(ResourceIds2.cloudSummaryPrefix)
        val type = getTimeType(myCompleteForecast, myCompleteForecast.asOf)
        if (type == 1) return ""
        if (type == 2 || type == 3) {
            return "$punchLine ${context.getString(ResourceIds2.cloudSummaryTwilight)}"
        }

        // cloudCover is read as a fraction from 0 to 1, and the bounds are strict. For example
        // 0.55 gives 55, which is the medium band. 0.85 gives 85, which fails "< 85" and lands in
        // the full band.
        val percent = myCompleteForecast.cloudCover * 100
        return when {
            percent < 25 -> "$punchLine ${context.getString(ResourceIds2.cloudSummaryLow)}"
            percent < 60 -> "$punchLine ${context.getString(ResourceIds2.cloudSummaryMedium)}"
            percent < 85 -> "$punchLine ${context.getString(ResourceIds2.cloudSummaryHigh)}"
            else -> "$punchLine ${context.getString(ResourceIds2.cloudSummaryFull)}"
        }
    }
    /**
     * Codes that are not listed, such as Hail, Haze or Hurricane, resolve to conditionDefault.
     * ContextCompat returns the color int resolved for the current theme and configuration.
     */
    fun getConditionColor(conditionCode: String): Int {
        return ContextCompat.getColor(
            context,
            when (conditionCode) {

                "Sleet",
                "HeavySnow",
                "Blizzard",
                "Snow",
                "BlowingSnow" -> ColorRes.conditionSnow

                "HeavyRain",
                "Drizzle",
                "FreezingDrizzle",
                "Rain",
                "FreezingRain" -> ColorRes.conditionRain

                "Thunderstorms",
                "StrongStorms",
                "IsolatedThunderstorms",
                "ScatteredThunderstorms" -> ColorRes.conditionStorm

                "Windy",
                "Breezy" -> ColorRes.conditionWind

                "PartlyCloudy" -> ColorRes.conditionPartlyCloudy

                "Foggy" -> ColorRes.conditionFog

                "MostlyClear",
                "Clear" -> ColorRes.conditionClear

                "MostlyCloudy",
                "Cloudy" -> ColorRes.conditionCloudy

                else -> ColorRes.conditionDefault
            }
        )
    }
    /**
     * The label is chosen by strict upper bounds, and the value is compared after the caller's
     * divide-by-1000. For example 0.02 gives very light, 0.1 gives moderate (not light), and 0.6
     * or more gives very heavy. Only an exact 0.0 maps to no precipitation, which
     * buildRainForecastText then detects by comparing label strings.
     */
    private fun getPrecipitationLabel(amount: Double): String {
        return when {
            amount == 0.0 -> getStringRes(ResourceIds2.noPrecipitation)   // no rain
            amount < 0.03 -> getStringRes(ResourceIds2.veryLightPrecipitation)  // very light
            amount < 0.1 -> getStringRes(ResourceIds2.lightPrecipitation)   // light
            amount < 0.3 -> getStringRes(ResourceIds2.moderatePrecipitation)  // moderate
            amount < 0.6 -> getStringRes(ResourceIds2.heavyPrecipitation)   // heavy
            else -> getStringRes(ResourceIds2.veryHeavyPrecipitation)                 // very heavy
        }
    }
    /**
     * Builds the next-hour rain sentence. values are chart entries whose x is a minute index into
     * forecastNextHourMinutes and whose y is an intensity divided by 1000 before it is labelled.
     * The result is "" when the minute list is null, has fewer than five entries, or its fifth
     * entry has no startTime.
     */
    fun buildRainForecastText(
        values: ArrayList<Entry>,
        myCompleteForecast: CompleteForecast
    ): String {
        var result=""
        if (myCompleteForecast.forecastNextHourMinutes == null ||
            myCompleteForecast.forecastNextHourMinutes.size < 5) {
             result=""  // Not enough data
        }
        else{
            // Find max precipitation in the first 5 entries
            var maxPrecip = 0f
            // Only entries with x from 0 to 4 count. Because maxPrecip starts at 0, negative y
            // values are never picked, and an all-zero window gives the no-precipitation label.
            for (entry in values) {
                if (entry.x > -1 && entry.x < 5 && entry.y > maxPrecip) maxPrecip = entry.y
            }

            // Get the label for this precipitation

            val dc = String.format(Locale.getDefault(), "%.3f", maxPrecip/1000)
            // The maximum is formatted with the default locale and parsed back with a
            // default-locale NumberFormat, so the decimal separator agrees both ways. For example
            // y = 250 becomes "0.250", then 0.25, then the moderate label. If parsing fails,
            // number stays null and 0.0 is used.
            var number: Number? = null
            try {
                val numberFormat = NumberFormat.getInstance()
                number = numberFormat.parse(dc)
            } catch (pe: ParseException) {
                pe.printStackTrace()
            }
            val doubl = number?.toDouble() ?: 0.0


            val precipLabel = getPrecipitationLabel(doubl)


            // Check if next hour forecast is available
            val nextHour = myCompleteForecast.forecastNextHourMinutes[4]
            // The fifth minute (index 4) is the pivot. Without its startTime no branch runs and
            // the result stays "".
            if (nextHour.startTime != null) {
                // The labels are compared as resource strings. If rain shows in the first five
                // minutes and the fifth minute's start, converted in the forecast timezone, is
                // still ahead of the device clock, the short next-hour format is used with that
                // label.
                if (precipLabel != getStringRes(ResourceIds2.noPrecipitation) &&
                    TimeUtils.toEpochMillis(nextHour.startTime!!, myCompleteForecast.timezone) > System.currentTimeMillis()) {
                    // Next hour has precipitation, use simpler message
                    result= String.format(Locale.getDefault(), getStringRes(ResourceIds2.rainNextHourFormat), precipLabel) + ""
                }else{
                    // Find the most intense precipitation in the remaining data
                    var maxIndex = 0
                    // This maxPrecip is local to the branch. It scans entries past index 4 for the
                    // largest y and records that entry's x as maxIndex. Because the comparison is
                    // strict, ties keep the earlier minute, and with no positive y beyond index 4
                    // maxIndex stays 0.
                    var maxPrecip = 0f
                    for (entry in values) {
                        if (entry.x > 4 && entry.y > maxPrecip) {
                            maxPrecip = entry.y
                            maxIndex = entry.x.toInt()
                        }
                    }

                    // pl is the same label as precipLabel. It is recomputed here so the following
                    // loop can match later minutes against the first five minutes' label.
                    val pl = getPrecipitationLabel(doubl)
                    val dd =values
                    // The first entry past index 4 whose WeatherUtilities.getRainDescription text
                    // equals pl replaces maxIndex with its x, so a match overrides the peak found
                    // above.
                    for(entry in dd) {
                        if ((entry.x > 4)) {
                            var ddd = 0.0
                            try{
                                val dc = String.format(Locale.ROOT, "%.3f", entry.y/1000)
                                ddd  = dc.toDouble()
                            }
                            catch (e: Exception)
                            {
                            }



                            val pl1 = WeatherUtilities.getRainDescription(context, ddd)

                            if (pl1 == pl) {
                                maxIndex = entry.x.toInt()
                                break
                            }
                        }
                    }



                    // Determine Next Hour Label
                    val nextHourPrecip = getPrecipitationLabel(doubl)
                    // Only a maxIndex larger than the list size is reported as no rain expected
                    // here. Otherwise the start time of the minute at maxIndex is used for the
                    // countdown.
                    result =if (myCompleteForecast.forecastNextHourMinutes.size < maxIndex) {
                        getStringRes(ResourceIds2.noRainExpected)
                    } else {
                        val timeStr = myCompleteForecast.forecastNextHourMinutes[maxIndex].startTime
                        if (timeStr != null) {
                            // The message is gated on the first-five label, not on the chosen
                            // minute's own intensity. With no rain in the first five minutes the
                            // answer is noRainExpected.
                            if (nextHourPrecip != getStringRes(ResourceIds2.noPrecipitation)) {
                                val timeEpochInt = TimeUtils.toEpochMillis(timeStr, myCompleteForecast.timezone)
                                val timeEpoch = timeEpochInt - System.currentTimeMillis()
                                // Integer division truncates toward zero. For example 754,000 ms
                                // ahead gives 12 minutes, and a start that has already passed
                                // gives zero or a negative count.
                                val minutesAway = (timeEpoch / (1000 * 60)).toInt()
                                // The minutes go in as a String argument, so the format resource
                                // receives the label first and the count second, as text.
                                String.format(
                                    Locale.getDefault(),
                                    getStringRes(ResourceIds2.rainInMinutesFormat),
                                    nextHourPrecip,
                                    minutesAway.toString()
                                )
                            } else {
                                getStringRes(ResourceIds2.noRainExpected)
                            }
                        } else {
                            ""
                        }
                    }
                }

            }


        }
        return result

    }


    /**
     * The input is taken as Celsius and converted to the preferred unit, then truncated toward
     * zero rather than rounded. For example 21.6 °C in Fahrenheit is 70.88, which prints "70", and
     * -3.7 °C in Celsius prints "-3".
     */
    fun formatTemperature(d:Double):String
    {
        var temperature = d
            temperature = convertTemperature2(temperature)
        return temperature.toInt().toString()
    }

    /**
     * Returns 0 for day, 1 for night, 2 for near sunrise and 3 for near sunset. forecastStart is
     * parsed in the forecast timezone. Daily index 0 supplies sunrise and sunset if
     * DateUtils.isToday accepts the moment, otherwise index 1 is used. "Near" means the event
     * minus the moment, in whole minutes truncated toward zero, lies in -19..39. For example, with
     * sunrise at 06:00, 05:30 gives 30 (type 2) and 06:25 gives -25 (type 0).
     */
    fun getTimeType(myCompleteForecast: CompleteForecast,forecastStart:String):Int
    {
        var type=1//night 1-note,0=day,2= near sunrise,3= near sunset
        val dateMillis=TimeUtils.toEpochMillis(forecastStart,myCompleteForecast.timezone)
        val isToday = isToday(dateMillis)
        Log.e("AwkDataHelper1","getTimeType:forecastStart:isToday::"+isToday)
        val sunrise = getSunriseTime(myCompleteForecast,isToday)
        val sunset = getSunsetTime(myCompleteForecast,isToday)
        Log.e("AwkDataHelper1","getTimeType:forecastStart:sunrise::"+sunrise)
        Log.e("AwkDataHelper1","getTimeType:forecastStart:sunset::"+sunset)
        // A value of 0 means the time was unknown. With neither known the result is day. With only
        // sunset known, it is day before sunset and night after, with 3 inside the window. With
        // only sunrise known, it is day after sunrise and night before, with 2 inside the window.
        if (sunrise == 0L || sunset == 0L) {
            if (sunrise == 0L) {
                if(sunset != 0L)
                {
                    //if now time is before sunset, it is day
                    if (sunset > dateMillis) {
                        type = 0
                    } else {
                        type = 1
                    }
                    val minutesDiffS = (sunset - dateMillis) / 1000 / 60

                    if(minutesDiffS in (-19..39))
                    {
                        type=3
                    }
                }
                else{
                    type =0//return day
                }
            } else {
                if(sunrise < dateMillis){
                    type = 0

                }
                else{
                    type = 1
                }
                val minutesDiffR = (sunrise - dateMillis) / 1000 / 60

                if(minutesDiffR in (-19..39))
                {
                    type=2
                }
            }

        } else {

            // With both times known, anything outside sunrise..sunset is night. The near-sunrise
            // window is tested first, so it wins whenever both windows contain the moment.
            if(sunrise >dateMillis  || sunset <dateMillis){
                type = 1

            }
            else{
                type = 0
            }
            val minutesDiffR = (sunrise - dateMillis) / 1000 / 60
            val minutesDiffS = (sunset - dateMillis) / 1000 / 60

            if(minutesDiffR in (-19..39))
            {
                type=2
            }
            else{
                if(minutesDiffS in (-19..39))
                {
                    type=3
                }
            }
        }

        Log.e("AwkDataHelper1","getTimeType:forecastStart:type::"+type)

        return type


    }


    /**
     * Checks if a date falls on today's date.
     */
    private fun isToday(timeInMillis: Long): Boolean {
        return DateUtils.isToday(timeInMillis)
    }


    /**
     * The input is in metres; convertDistance scales it and the result is truncated. For example
     * 12,500 m in km shows "12", and in miles 7.77 shows "7".
     */
    fun formatDistanceInt(d: Double): String
    {
        return (convertDistance(d)).toInt().toString()
    }

    /**
     * The value is metres shown with one decimal in the default locale. Without a unit the string
     * still ends with a space. With a unit, the raw stored preference value is appended.
     */
    fun formatVisibility(value: Double, showUnit: Boolean): String {
        return if (showUnit) {
            String.format(Locale.getDefault(), "%.1f", convertDistance(value)) + " " + getDistanceUnit()
        } else {
            String.format(Locale.getDefault(), "%.1f", convertDistance(value)) + " "}
    }


    /**
     * -1 marks a missing direction and yields "". Values are reduced with % 360, so 370 becomes
     * 10, which is North. The sectors are uneven: North covers above 345 or below 15, and East
     * covers 75 to 104. For example 200 falls under "< 255" and is South-West.
     */
    fun getWindDirectionLabel(degree: Int): String {
        if (degree == -1) {
            return ""
        }

        val normalized = degree % 360
        return when {
            normalized > 345 || normalized < 15 -> context.getString(ResourceIds2.directionNorth)
            normalized < 75 -> context.getString(ResourceIds2.directionNorthEast)
            normalized < 105 -> context.getString(ResourceIds2.directionEast)
            normalized < 165 -> context.getString(ResourceIds2.directionSouthEast)
            normalized < 195 -> context.getString(ResourceIds2.directionSouth)
            normalized < 255 -> context.getString(ResourceIds2.directionSouthWest)
            normalized < 285 -> context.getString(ResourceIds2.directionWest)
            else -> context.getString(ResourceIds2.directionNorthWest)
        }
    }

    /**
     * The flag only changes precision: true gives one decimal, false gives two. Both forms append
     * the unit preference, so buildDetailsText gets two decimals with the unit.
     */
    fun formatWindSpeed(value: Double, isExpectingUnit: Boolean): String {
        return if (isExpectingUnit) {
            String.format(Locale.getDefault(), "%.1f", convertWindSpeed(value)) + " " + getWindSpeedUnit()
        } else {
            String.format(Locale.getDefault(), "%.2f", convertWindSpeed(value)) + " " + getWindSpeedUnit()
        }
    }

    /**
     * The returned label is the stored preference value itself. convertWindSpeed and the
     * formatters compare it with resource strings, so the stored value must equal one of those
     * strings exactly.
     */
    fun getWindSpeedUnit(): String? {
        val label = preferences.getString(
            getStringRes(ResourceIds2.windSpeedUnitKey),
            getStringRes(ResourceIds2.windSpeedUnitDefault)
        )

        return label
    }

    /**
     * The input is taken as km/h. For mph it is multiplied by 0.621371 (10 gives 6.21), for m/s by
     * 5/18 (36 gives 10). Any other stored value, including the km/h one, passes through
     * unchanged.
     */
    fun convertWindSpeed(d:Double):Double
    {
        var windSpeed = d

        if (getWindSpeedUnit() == context.getString(ResourceIds2.windSpeedUnitMph)) {
            windSpeed = kmToMiles(windSpeed)
        } else if (getWindSpeedUnit() == context.getString(ResourceIds2.windSpeedUnitMs)) {
            windSpeed = kmhToMs(windSpeed)
        }

        return windSpeed
    }

    /**
     * Truncates after conversion. For example 19.9 km/h in m/s is 5.53, which shows "5".
     */
    fun formatWindSpeedInt(d: Double): String
    {
        return convertWindSpeed(d).toInt().toString()
    }

    /**
     * Returns 0 as the "unknown" marker when the forecast is null, the daily list is empty or the
     * chosen day has no sunrise; getTimeType relies on that 0. Day 0 is used for today, otherwise
     * day 1, falling back to day 0 when only one day exists.
     */
    private fun getSunriseTime(
        myCompleteForecast: CompleteForecast?,
        isToday: Boolean
    ): Long {
        var sunRise: Long = 0
        if( myCompleteForecast ==null){
            return sunRise
        }
        if (myCompleteForecast.forecastDailyDays.isNotEmpty()) {
            val todayForecast: Days?
            if (isToday) {
                todayForecast = myCompleteForecast.forecastDailyDays[0]
            } else {
                if (myCompleteForecast.forecastDailyDays.size > 1) {
                    todayForecast = myCompleteForecast.forecastDailyDays[1]
                } else {
                    todayForecast = myCompleteForecast.forecastDailyDays[0]
                }
            }
            if (todayForecast.sunrise != null) {
                val sunRiseString = todayForecast.sunrise
                sunRise = TimeUtils.toEpochMillis(sunRiseString!!,myCompleteForecast.timezone)
                Log.e("AwkDataHelper1", "getSunriseTime:sunRise::" + sunRise)
            }
            return sunRise
        } else {
            Log.e("AwkDataHelper1", "getSunriseTime:forecast daily is not or zero size::")
            return sunRise
        }
    }


    /**
     * Mirrors getSunriseTime day for day and returns 0 under the same conditions. The two must
     * pick the same daily entry, or getTimeType would compare times from different dates.
     */
    private fun getSunsetTime(
        myCompleteForecast: CompleteForecast?,
        isToday: Boolean
    ): Long {
        var sunsetTime: Long = 0
        if (myCompleteForecast ==null){
            return sunsetTime
        }
        if (myCompleteForecast.forecastDailyDays.isNotEmpty()) {
            val todayForecast: Days?
            if (isToday) {
                todayForecast = myCompleteForecast.forecastDailyDays[0]
            } else {
                if (myCompleteForecast.forecastDailyDays.size > 1) {
                    todayForecast = myCompleteForecast.forecastDailyDays[1]
                } else {
                    todayForecast = myCompleteForecast.forecastDailyDays[0]
                }
            }
            if (todayForecast.sunset != null) {
                val sunsetString = todayForecast.sunset
                sunsetTime = TimeUtils.toEpochMillis(sunsetString!!,myCompleteForecast.timezone)
                Log.e("AwkDataHelper1", "getSunsetTime:sunset::" + sunsetTime)
            }
            return sunsetTime
        } else {
            Log.e("AwkDataHelper1", "getSunsetTime:forecast daily is not or zero size::")
            return sunsetTime
        }
    }


    /**
     * Runs the same classification as getTimeType on timestamps supplied by the caller, with 0
     * again meaning unknown. The declared return type is Any, but the value is a boxed Int from 0
     * to 3, so callers must cast it. Any change to the windows or branches here has to be repeated
     * in getTimeType to keep hourly and current views in agreement.
     */
    fun getHourlyTimeType(sunriseTime: Long, sunsetTime: Long,dateMillis: Long):Any
    {
        var type=1//night 1-note,0=day,2= near sunrise,3= near sunset

        Log.e("AwkDataHelper1","getTimeType:hourly:sunrise::"+sunriseTime)
        Log.e("AwkDataHelper1","getTimeType:hourly:sunset::"+sunsetTime)
        Log.e("AwkDataHelper1","getTimeType:hourly:dateMillis::"+dateMillis)
        if (sunriseTime == 0L || sunsetTime == 0L) {
            if (sunriseTime == 0L) {
                if(sunsetTime != 0L)
                {
                    //if now time is before sunset, it is day
                    if (sunsetTime > dateMillis) {
                        type = 0
                    } else {
                        type = 1
                    }
                    val minutesDiffS = (sunsetTime - dateMillis) / 1000 / 60

                    if(minutesDiffS in (-19..39))
                    {
                        type=3
                    }
                }
                else{
                    type =0//return day
                }
            } else {
                if(sunriseTime < dateMillis)
                {
                    type=0

                }
                else{
                    type=1
                }
                val minutesDiffR=(sunriseTime - dateMillis) / 1000 / 60

                if(minutesDiffR in (-19..39))
                {
                    type=2
                }
            }

        } else {

            if(sunriseTime >dateMillis  || sunsetTime <dateMillis){
                type = 1

            }
            else{
                type = 0
            }
            val minutesDiffR=(sunriseTime - dateMillis) / 1000 / 60
            val minutesDiffS=(sunsetTime - dateMillis) / 1000 / 60

            if(minutesDiffR in (-19..39))
            {
                type=2
            }
            else{
                if(minutesDiffS in (-19..39))
                {
                    type=3
                }
            }
        }

        Log.e("AwkDataHelper1","getTimeType:hourly:type::"+type)

        return type


    }

    /**
     * Any exception makes the whole summary null. A missing sunrise or sunset on the first day
     * shows as an empty string. Without a forecast the fields are "N/A" and the type is 0, meaning day.
     */
    fun buildWeatherSummary(
        locationName: String,
        forecast: CompleteForecast?
    ): SettingsEntry? {

        return try {

            val time: Date?
            val condition: String?
            val temp: String
            val precipitation: String
            val cloud: String
            val wind: String
            val humidity: String
            val visibility: String
            val summary: String?
            val sunrise: String
            val sunset: String
            val timeType: Int
            var high = ""
            var low = ""
            var pressure = ""

            if (forecast != null) {

                // timeType comes from asOf, while lastUpdate is built from forecast.time as epoch
                // milliseconds.
                timeType = getTimeType(forecast, forecast.asOf)
                time = Date(forecast.time)
                // Both the code field and the text-description field receive the raw condition
                // code; describeCondition is not applied here.
                summary = forecast.conditionCode
                condition = forecast.conditionCode

                // This form puts a space before the unit symbol, unlike buildDetailsText, which
                // appends the symbol directly.
                temp = "${formatTemperature(forecast.temperature)} ${getTemperatureSymbol()}"
                precipitation = formatPrecipitation(forecast.precipitationIntensity, true)
                cloud = formatPercent(forecast.cloudCover)
                wind = formatWindSpeed(forecast.windSpeed, true)
                humidity = formatHumidity(forecast.humidity)
                visibility = formatVisibility(forecast.visibility, true)
                pressure = formatPressure(forecast.pressure)
                // When the first day is absent or lacks a value, high and low keep their initial
                // "".
                forecast.forecastDailyDays.firstOrNull()?.temperatureMax?.let { high = formatTemperature(it) }
                forecast.forecastDailyDays.firstOrNull()?.temperatureMin?.let { low = formatTemperature(it) }

                // sunrise/sunset from first forecast day
                if (forecast.forecastDailyDays != null && forecast.forecastDailyDays.isNotEmpty()) {
                    // The times are formatted by TimeUtils.formatDateLong in the forecast timezone
                    // and are taken from day 0 no matter which day getTimeType used.
                    sunrise = forecast.forecastDailyDays[0].sunrise?.let { TimeUtils.formatDateLong(it,forecast.timezone) } ?: ""
                    sunset = forecast.forecastDailyDays[0].sunset?.let { TimeUtils.formatDateLong(it,forecast.timezone) } ?: ""
                } else {
                    sunrise = ""
                    sunset = ""
                }

            } else {

                // In this branch high, low and pressure are never reassigned, so they stay ""
                // rather than "N/A".
                timeType=0
                time = null
                summary = ""
                condition = ""

                temp = "N/A"
                precipitation = "N/A"
                cloud = "N/A"
                wind = "N/A"
                humidity = "N/A"
                visibility = "N/A"
                sunrise = ""
                sunset = ""
            }

            // reportTime is always passed as null, so only lastUpdate carries a time.
            SettingsEntry(
                cityName = locationName,
                temperature = temp,
                precipitation = precipitation,
                clouds = cloud,
                wind = wind,
                humidity = humidity,
                visibility = visibility,
                weatherConditionCode = summary,
                sunrise = sunrise,
                sunSet = sunset,
                reportTime = null,
                weatherConditionTextDesc = condition,
                type = timeType,
                lastUpdate = time,
                high = high,
                low = low,
                pressure = pressure
            )
        }
        catch(e:Exception)
        {
            null
        }
    }

    /**
     * Resolves IconMapper's resource id through ContextCompat, which returns null when no drawable
     * can be loaded for it.
     */
    fun getConditionDrawable(conditionCode: String): Drawable? {
        return getDrawable(IconMapper.getConditionIcon(conditionCode))
    }

    /**
     * Passes the code and icon-set index to IconMapper.getIconForSet and returns its Int
     * unchanged.
     */
    fun getConditionIconColor(conditionCode: String, selectedIconSet: Int): Int {
        return IconMapper.getIconForSet(conditionCode, selectedIconSet)
    }
    fun getConditionIconRes(conditionCode: String): Int {
        return IconMapper.getConditionIcon(conditionCode)
    }

    /**
     * Builds newline-separated "label : value" lines with no newline after the last (visibility)
     * line. The temperature symbol is appended without a space. Wind uses the two-decimal form
     * with its unit.
     */
    fun buildDetailsText(myCompleteForecast: CompleteForecast): String {
        var detailsText = ""
        var itemValue =  myCompleteForecast.temperature
        detailsText += context.getResources().getString(ResourceIds2.labelTemperature).toString() + " : " + formatTemperature(itemValue) +getTemperatureSymbol()+ "\n"
        itemValue =  myCompleteForecast.precipitationIntensity
        detailsText += context.getResources().getString(ResourceIds2.labelPrecipitation).toString() + " : " + formatPrecipitation(itemValue,true) + "\n"

        itemValue =  myCompleteForecast.cloudCover
        detailsText += context.getResources().getString(ResourceIds2.labelCloudCover).toString() + " : " + formatPercent(itemValue) + "\n"

        itemValue =  myCompleteForecast.windSpeed
        detailsText += context.getResources().getString(ResourceIds2.labelWind).toString() + " : " + formatWindSpeed(itemValue,false) + "\n"

        itemValue =  myCompleteForecast.humidity
        detailsText += context.getResources().getString(ResourceIds2.labelHumidity).toString() + " : " + formatHumidity(itemValue) + "\n"

        itemValue =  myCompleteForecast.visibility
        detailsText += context.getResources().getString(ResourceIds2.labelVisibility).toString() + " : " + formatVisibility(itemValue,true)

        return detailsText
    }

    /**
     * When a condition code exists, the raw code is appended after " - " and followed by two
     * spaces; otherwise the location is returned alone.
     */
    fun buildTitle(
        location: String,
        myCompleteForecast: CompleteForecast
    ): String {
        var titleText = location
        if(myCompleteForecast.conditionCode != null) {
            titleText += " - " + myCompleteForecast.conditionCode + "  "
        }
        return titleText
    }


    /**
     * Describes daily entry 1 but only when the list holds at least three days (size > 2);
     * otherwise it returns "". Each line appears only if its value is non-null. The uppercased
     * condition is followed by "\r\n\r\n", the other lines by "\n", and humidity closes without a
     * newline.
     */
    fun buildDayDetails(myCompleteForecast: CompleteForecast): String {

        var detailsText = ""
        if (myCompleteForecast.forecastDailyDays != null ) {
            if (myCompleteForecast.forecastDailyDays.isNotEmpty() && myCompleteForecast.forecastDailyDays.size > 2) {
                val tomorrow = myCompleteForecast.forecastDailyDays[1]
                if (tomorrow != null) {
                    if (tomorrow.conditionCode != null) {
                        detailsText += tomorrow.conditionCode!!.uppercase(Locale.ROOT) + "\r\n\r\n"
                    }
                    if (tomorrow.temperatureMin != null) {
                        detailsText +=
                            context.resources.getString(ResourceIds2.labelTemperatureMin)
                                .toString() + ": " + formatTemperature(tomorrow.temperatureMin!!) + " " + getTemperatureSymbol() + "\n"
                    }
                    if (tomorrow.temperatureMax != null) {
                        detailsText +=
                            context.resources.getString(ResourceIds2.labelTemperatureMax)
                                .toString() + ": " + formatTemperature(tomorrow.temperatureMax!!) + " " + getTemperatureSymbol() + "\n"
                    }
                    if (tomorrow.precipitationChance != null) {
                        detailsText += context.resources.getString(ResourceIds2.labelPrecipitationChance)
                            .toString() + ": " + formatChance(tomorrow.precipitationChance!!) + "\n"
                    }
                    if (tomorrow.daytimeForecast != null) {
                        if (tomorrow.daytimeForecast!!.cloudCover != null) {
                            detailsText +=
                                context.resources.getString(ResourceIds2.labelCloudCover)
                                    .toString() + ": " + formatPercent(tomorrow.daytimeForecast!!.cloudCover!!) + "\n"
                        }
                        if (tomorrow.daytimeForecast!!.windSpeed != null) {
                            // Wind is truncated to an integer by formatWindSpeedInt, and the raw
                            // wind unit preference is appended.
                            detailsText +=
                                context.resources.getString(ResourceIds2.labelWind)
                                    .toString() + ": " + formatWindSpeedInt(tomorrow.daytimeForecast!!.windSpeed!!) + " " + getWindSpeedUnit() + "\n"
                        }
                        if (tomorrow.daytimeForecast!!.humidity != null) {
                            detailsText +=
                                context.resources.getString(ResourceIds2.labelHumidity)
                                    .toString() + ": " + formatHumidity(tomorrow.daytimeForecast!!.humidity!!)
                        }
                    }
                }
            }
        }
        return detailsText
    }


    /**
     * Returns the stored value, which getTemperatureSymbol and convertTemperature2 compare against
     * the Fahrenheit and Kelvin resource strings. Any other value is treated as Celsius.
     */
    fun getTemperatureUnit(): String? {
        val label = preferences.getString(
            getStringRes(ResourceIds2.temperatureUnitKey),
            getStringRes(ResourceIds2.temperatureUnitDefault)
        )

        return label
    }

    /**
     * Any stored value other than the Fahrenheit or Kelvin strings falls through to the Celsius
     * symbol, including a missing setting that resolved to the default.
     */
    fun getTemperatureSymbol(): String {
        if(getTemperatureUnit() == getStringRes(ResourceIds2.unitFahrenheit))
        {
            return getStringRes(ResourceIds2.symbolFahrenheit)
        }
        else if(getTemperatureUnit() == getStringRes(ResourceIds2.unitKelvin))
        {
            return getStringRes(ResourceIds2.symbolKelvin)
        }

        return getStringRes(ResourceIds2.symbolCelsius)
    }

    /**
     * The input is taken as Celsius. For example 20 gives 68.0 for Fahrenheit and 293.15 for
     * Kelvin, and any other setting returns it unchanged.
     */
    fun convertTemperature2(d:Double):Double{
        return  if(getTemperatureUnit() == getStringRes(ResourceIds2.unitFahrenheit))
        {
            celsiusToFahrenheit(d)
        }
        else if(getTemperatureUnit() == getStringRes(ResourceIds2.unitKelvin))
        {
            celsiusToKelvin(d)
        }
        else d

    }

    /**
     * Returns the name string of the chosen temperature unit, with Celsius for any other value. It
     * reads the temperature preference, not a wind setting.
     */
    fun getWindUnitLabel(): String {
        return if(getTemperatureUnit() == getStringRes(ResourceIds2.unitFahrenheit))
        {
            getStringRes(ResourceIds2.unitFahrenheit)
        }
        else if(getTemperatureUnit() == getStringRes(ResourceIds2.unitKelvin))
        {
            getStringRes(ResourceIds2.unitKelvin)
        }
        else{
            getStringRes(ResourceIds2.unitCelsius)
        }
    }

    fun getDistanceUnit(): String? {
        val label = preferences.getString(
            getStringRes(ResourceIds2.distanceUnitKey),
            getStringRes(ResourceIds2.distanceUnitDefault)
        )
        return label
    }

    /**
     * The input is taken as metres and divided by 1000. Only an exact match with the km string
     * keeps kilometres; every other value converts to miles. For example 16,093 m gives 16.093 km
     * or about 10.0 miles.
     */
    fun convertDistance(d:Double):Double{
        if(getDistanceUnit() == context.getString(ResourceIds2.distanceUnitKm))
        {
            return d/1000
        }
        else{
            return kmToMiles(d/1000)
        }
    }

    /**
     * Adds hours24 + time + 1 and converts that sum as Celsius. For example 20 and 3 give 24,
     * which is 75.2 in Fahrenheit and returns 75.
     */
    fun formatHourTemp(hours24: Int,time: Int): Int {
        return convertTemperature2((hours24+time+1).toDouble()).toInt()
    }

    fun convertTemperatureInt(temperature: Int): Int
    {
        return convertTemperature2(temperature.toDouble()).toInt()
    }

    /**
     * The input is a fraction from 0 to 1; for example 0.72 shows "72%".
     */
    fun formatHumidity(d:Double): String
    {
        return "${toPercentInt(d)}%"
    }

    private fun formatTemperatureInt(d:Double): String
    {
        return (convertTemperature2(d)).toInt().toString()
    }

    fun formatPercent(d:Double): String
    {
        return "${toPercentInt(d)}%"
    }

    /**
     * Uses Double's toString, so a UV index of 3 shows as "3.0" and the text is not localised.
     */
    private fun formatUvIndex(d:Double):String
    {
        return identity(d).toString()
    }

    /**
     * Converts with convertTemperature, which reads the precipitation unit setting: the cm choice
     * divides by ten, the inches choice multiplies by 0.039, and anything else is unchanged. The
     * result is shown with two decimals, and the unit comes from getTemperatureUnitPref, which
     * also reads the precipitation key. For example 2.5 with the cm choice gives "0.25".
     */
    fun formatPrecipitation(value: Double, showUnit: Boolean): String {
        return if (showUnit) {
            String.format(Locale.getDefault(), "%.2f", convertTemperature(value)) + " " + getTemperatureUnitPref()
        } else {
            String.format(Locale.getDefault(), "%.2f", convertTemperature(value))
        }}

    /**
     * Rounds to the nearest whole number, divides by 1000 and prints through Double's toString,
     * then adds the pressureUnit resource. For example 1013.4 gives "1.013" followed by that unit.
     */
    private fun formatPressure(value:Double):String{
        return "${(rint(value) / 1000.0)} ${getPrecipitationUnit()}"
    }
    fun formatChance(d:Double):String
    {
        return "${toPercentInt(d)}%"
    }

    /**
     * Returns the pressure unit resource string used by formatPressure.
     */
    private fun getPrecipitationUnit(): String {
        return getStringRes(ResourceIds2.pressureUnit)
    }

    fun identity(value: Double): Double {
        return value
    }

    /**
     * rint rounds halves to the even neighbour. For example 0.125 gives 12.5, which becomes 12,
     * and 0.135 gives 13 or 14 depending on the binary value of the product.
     */
    private fun toPercent(value: Double): Int {
        return rint(identity(value) * 100).toInt()
    }

    fun toPercentInt(value: Double): Int {
        return toPercent(value)
    }


    /**
     * Reads the precipitation unit key with its resource default. Both formatPrecipitation's unit
     * text and convertTemperature's branch come from this one value.
     */
    private fun getTemperatureUnitPref(): String? {
        return preferences.getString(getStringRes(ResourceIds2.precipitationUnitKey),getStringRes(ResourceIds2.precipitationUnitDefault))
    }

    private fun getStringRes(i:Int):String
    {
        return context.resources.getString(i)
    }

    /**
     * For example 12.5 becomes 1.25 when the preference equals the cm string, and 25.4 becomes
     * 0.9906 when it equals the inches string. Any other value is returned unchanged.
     */
    private fun convertTemperature(value: Double): Double {
        return if (getTemperatureUnitPref() == context.getString(ResourceIds2.precipitationUnitCm)) {
            divideByTen(value)
        } else if (getTemperatureUnitPref() == context.getString(ResourceIds2.precipitationUnitInches)) {
            mmToInches(value)
        } else {
            value
        }
    }


    /**
     * Tests membership in a fixed set of 26 codes, rebuilt on each call. The set includes codes
     * without precipitation such as Windy, Haze, Smoky and Frigid. It leaves out the clear and
     * cloudy codes, Hot, SunFlurries and BlowingDust, so those return false.
     */
    fun isWetCondition(conditionText: String): Boolean {
        return conditionText in setOf(
            "Hurricane",
            "WintryMix",
            "Flurries",
            "StrongStorms",
            "HeavyRain",
            "HeavySnow",
            "Thunderstorms",
            "FreezingDrizzle",
            "Blizzard",
            "Drizzle",
            "IsolatedThunderstorms",
            "TropicalStorm",
            "Hail",
            "Haze",
            "Rain",
            "Snow",
            "Foggy",
            "Sleet",
            "Smoky",
            "Windy",
            "ScatteredThunderstorms",
            "FreezingRain",
            "Breezy",
            "SunShowers",
            "BlowingSnow",
            "Frigid"
        )
    }

    /**
     * The set is identical to isWetCondition's, so both methods give the same answer for every
     * input. Editing one list does not change the other.
     */
    fun isStormCondition(conditionText: String): Boolean {
        return conditionText in setOf(
            "Hurricane",
            "WintryMix",
            "Flurries",
            "StrongStorms",
            "HeavyRain",
            "HeavySnow",
            "Thunderstorms",
            "FreezingDrizzle",
            "Blizzard",
            "Drizzle",
            "IsolatedThunderstorms",
            "TropicalStorm",
            "Hail",
            "Haze",
            "Rain",
            "Snow",
            "Foggy",
            "Sleet",
            "Smoky",
            "Windy",
            "ScatteredThunderstorms",
            "FreezingRain",
            "Breezy",
            "SunShowers",
            "BlowingSnow",
            "Frigid"
        )
    }

    /**
     * visibilityMeters is divided by 1000, so 12000 m becomes 12.0 km. The timezone string is
     * stored as timezone.
     */
    fun createWeatherSample(
        latitude: Double,
        longitude: Double,
        timezone: String,
        asOf: Long,
        precipitationIntensity: Double,
        windSpeedKph: Double,
        cloudCover: Double,
        visibilityMeters: Double,
        sunrise: Long,
        sunset: Long,
        solarNoon: Long
    ): FotoScoreModel {
        // windSpeedKph is stored as is, so the scorers' wind thresholds apply to that number.
        // Visibility is stored in km, which is what their ">= 9.0" test compares.
        return FotoScoreModel(
            latitude = latitude,
            longitude = longitude,
            timezone = timezone,
            asOf = asOf,
            precipitationIntensity = precipitationIntensity,
            cloudCover = cloudCover,
            windSpeed =windSpeedKph,
            visibility = visibilityMeters / 1000.0,
            sunrise = sunrise,
            sunset = sunset,
            solarNoon = solarNoon
        )
    }

    /**
     * Types 0 to 7 select a scorer, and any other type leaves -1, which clampScore turns into 0. A
     * null model returns an unclamped -1, so only a missing model yields -1. Each scorer
     * dereferences sunrise and sunset with !!, and most also dereference solarNoon, so a model
     * with null times throws out of this call.
     */
    fun scoreActivity(scoreType: Int, model: FotoScoreModel?): Int {
        var score = -1
        if (model == null) {
            return -1
        }
        when (scoreType) {
            0 -> score = scoreCloudySky(model)
            1 -> score = scoreGoldenHour(model)
            2 -> score = scoreGoldenHourSecondary(model)
            3 -> score = scoreGoldenHourTertiary(model)
            4 -> score = scoreCalmConditions(model)
            5 -> score = scoreOvercastSky(model)
            6 -> score = scoreNightSky(model)
            7 -> score = scoreClearMidday(model)
        }
        return clampScore(score)
    }

    /**
     * Keeps every dispatched score within 0..10. For example 11 becomes 10 and -3 becomes 0.
     */
    private fun clampScore(score: Int): Int {
        return if (score < 0) 0 else if (score > 10) 10 else score
    }

    // Time offsets below are in milliseconds; 7200000 is two hours.
    private fun scoreCloudySky(model: FotoScoreModel): Int {
        val now = model.asOf
        var score = 0
        // Only a moment strictly between sunrise and sunset gets a time weight. Within two hours
        // of either edge the weight is +3; otherwise, within two hours of solar noon on either
        // side it is -3. Exactly at noon the `1L until` ranges exclude zero, so it stays 0.
        if (now > model.sunrise!! && now < model.sunset!!) {
            if (now - model.sunrise!! < 7200000L || model.sunset!! - now < 7200000L) {
                score = 3
            } else if ((model.solarNoon!! - now) in 1L until 7200000L || (now - model.solarNoon!!) in 1L until 7200000L) {
                score = -3
            }
        }
        val precipitation = model.precipitationIntensity
        if (precipitation != null) {
            // Precipitation strictly between 0.05 and 0.1, and wind strictly between 5 and 10,
            // leave the score unchanged.
            if (precipitation <= 0.05) score += 2 else if (precipitation >= 0.1) score--
        }
        val wind = model.windSpeed
        if (wind != null) {
            if (wind >= 10.0) score-- else if (wind <= 5.0) score++
        }
        val cloud = model.cloudCover
        if (cloud != null) {
            if (cloud > 0.3) score += 3 else score--
        }
        val visibility = model.visibility
        return if (visibility != null && visibility >= 9.0) score + 2 else score
    }

    /**
     * Uses the same time weights as scoreCloudySky but stricter weather terms. Precipitation must
     * be at most 0.02 for +2 and costs -2 from 0.1. Cloud gains only inside (0.3, 0.7], so 0.8 or
     * 0.2 both cost -2.
     */
    private fun scoreGoldenHour(model: FotoScoreModel): Int {
        val now = model.asOf
        var score = 0
        if (now > model.sunrise!! && now < model.sunset!!) {
            if (now - model.sunrise!! < 7200000L || model.sunset!! - now < 7200000L) {
                score = 3
            } else if ((model.solarNoon!! - now) in 1L until 7200000L || (now - model.solarNoon!!) in 1L until 7200000L) {
                score = -3
            }
        }
        val precipitation = model.precipitationIntensity
        if (precipitation != null) {
            if (precipitation <= 0.02) score += 2 else if (precipitation >= 0.1) score -= 2
        }
        val wind = model.windSpeed
        if (wind != null) {
            if (wind >= 10.0) score -= 2 else if (wind <= 5.0) score += 2
        }
        val cloud = model.cloudCover
        if (cloud != null) {
            if (cloud > 0.3 && cloud <= 0.7) score += 2 else score -= 2
        }
        val visibility = model.visibility
        return if (visibility != null && visibility >= 9.0) score + 2 else score
    }

    /**
     * Matches scoreGoldenHour line for line, so types 1 and 2 score any model equally.
     */
    private fun scoreGoldenHourSecondary(model: FotoScoreModel): Int {
        val now = model.asOf
        var score = 0
        if (now > model.sunrise!! && now < model.sunset!!) {
            if (now - model.sunrise!! < 7200000L || model.sunset!! - now < 7200000L) {
                score = 3
            } else if ((model.solarNoon!! - now) in 1L until 7200000L || (now - model.solarNoon!!) in 1L until 7200000L) {
                score = -3
            }
        }
        val precipitation = model.precipitationIntensity
        if (precipitation != null) {
            if (precipitation <= 0.02) score += 2 else if (precipitation >= 0.1) score -= 2
        }
        val wind = model.windSpeed
        if (wind != null) {
            if (wind >= 10.0) score -= 2 else if (wind <= 5.0) score += 2
        }
        val cloud = model.cloudCover
        if (cloud != null) {
            if (cloud > 0.3 && cloud <= 0.7) score += 2 else score -= 2
        }
        val visibility = model.visibility
        return if (visibility != null && visibility >= 9.0) score + 2 else score
    }

    /**
     * Also identical to scoreGoldenHour, so types 1, 2 and 3 all return the same value.
     */
    private fun scoreGoldenHourTertiary(model: FotoScoreModel): Int {
        val now = model.asOf
        var score = 0
        if (now > model.sunrise!! && now < model.sunset!!) {
            if (now - model.sunrise!! < 7200000L || model.sunset!! - now < 7200000L) {
                score = 3
            } else if ((model.solarNoon!! - now) in 1L until 7200000L || (now - model.solarNoon!!) in 1L until 7200000L) {
                score = -3
            }
        }
        val precipitation = model.precipitationIntensity
        if (precipitation != null) {
            if (precipitation <= 0.02) score += 2 else if (precipitation >= 0.1) score -= 2
        }
        val wind = model.windSpeed
        if (wind != null) {
            if (wind >= 10.0) score -= 2 else if (wind <= 5.0) score += 2
        }
        val cloud = model.cloudCover
        if (cloud != null) {
            if (cloud > 0.3 && cloud <= 0.7) score += 2 else score -= 2
        }
        val visibility = model.visibility
        return if (visibility != null && visibility >= 9.0) score + 2 else score
    }

    /**
     * The time weight is only ±1, and the weather dominates. Any precipitation above 0 costs 3 and
     * none gains 3. Wind of at least 4 costs 5 and at most 3 gains 5, so a value strictly between
     * 3 and 4 is neutral. For example, calm (2), dry, with 0.5 cloud and visibility 10 at midday
     * gives -1+3+5+2+2 = 11, which clamps to 10.
     */
    private fun scoreCalmConditions(model: FotoScoreModel): Int {
        val now = model.asOf
        var score = 0
        if (now > model.sunrise!! && now < model.sunset!!) {
            if (now - model.sunrise!! < 7200000L || model.sunset!! - now < 7200000L) {
                score = 1
            } else if ((model.solarNoon!! - now) in 1L until 7200000L || (now - model.solarNoon!!) in 1L until 7200000L) {
                score = -1
            }
        }
        val precipitation = model.precipitationIntensity
        if (precipitation != null) {
            if (precipitation > 0.0) score -= 3 else score += 3
        }
        val wind = model.windSpeed
        if (wind != null) {
            if (wind >= 4.0) score -= 5 else if (wind <= 3.0) score += 5
        }
        val cloud = model.cloudCover
        if (cloud != null) {
            if (cloud > 0.3 && cloud <= 0.7) score += 2 else score -= 2
        }
        val visibility = model.visibility
        return if (visibility != null && visibility >= 9.0) score + 2 else score
    }

    /**
     * Time weights are ±2. Cloud above 0.3 gains 3 and at or below it costs 1. Good visibility
     * adds only 1 here. For example at midday, dry, with wind 4, cloud 0.9 and visibility 12:
     * -2+3+2+3+1 = 7.
     */
    private fun scoreOvercastSky(model: FotoScoreModel): Int {
        val now = model.asOf
        var score = 0
        if (now > model.sunrise!! && now < model.sunset!!) {
            if (now - model.sunrise!! < 7200000L || model.sunset!! - now < 7200000L) {
                score = 2
            } else if ((model.solarNoon!! - now) in 1L until 7200000L || (now - model.solarNoon!!) in 1L until 7200000L) {
                score = -2
            }
        }
        val precipitation = model.precipitationIntensity
        if (precipitation != null) {
            if (precipitation <= 0.05) score += 3 else if (precipitation >= 0.1) score--
        }
        val wind = model.windSpeed
        if (wind != null) {
            if (wind >= 10.0) score-- else if (wind <= 5.0) score += 2
        }
        val cloud = model.cloudCover
        if (cloud != null) {
            if (cloud <= 0.3) score-- else score += 3
        }
        val visibility = model.visibility
        return if (visibility != null && visibility >= 9.0) score + 1 else score
    }

    /**
     * scoreActivity clamps the daytime -1 to 0, so a daytime request shows as the lowest score.
     */
    private fun scoreNightSky(model: FotoScoreModel): Int {
        val now = model.asOf
        // daytime is never scored for the night sky
        if (now > model.sunrise!! && now < model.sunset!!) {
            return -1
        }
        // The base is 0 only when both differences are at most two hours, which happens within two
        // hours before a sunrise that lies after the day's sunset, or within two hours after a
        // sunset when sunrise is earlier. Otherwise it is 3. For example, one hour after sunset
        // with that day's sunrise behind gives 0.
        var score = if (model.sunrise!! - now <= 7200000L && now - model.sunset!! <= 7200000L) 0 else 3
        val precipitation = model.precipitationIntensity
        if (precipitation != null) {
            if (precipitation > 0.0) score -= 2 else score += 2
        }
        val wind = model.windSpeed
        if (wind != null) {
            if (wind >= 5.0) score-- else if (wind <= 4.0) score++
        }
        val cloud = model.cloudCover
        if (cloud != null) {
            // Cloud is the strongest term: anything above 0.1 costs 5 and at or below it gains 5.
            // For example, base 3, dry, wind 2, cloud 0.05 and visibility 10 gives 3+2+1+5+2 = 13,
            // which clamps to 10.
            if (cloud > 0.1) score -= 5 else score += 5
        }
        val visibility = model.visibility
        return if (visibility != null && visibility >= 9.0) score + 2 else score
    }

    /**
     * Reverses the time weights: -2 near sunrise or sunset, +2 within two hours of noon. Every
     * present weather value moves the score by exactly 2 either way. For example, near noon, dry,
     * with wind 1, cloud 0.1 and visibility 10, the total is 2+2+2+2+2 = 10.
     */
    private fun scoreClearMidday(model: FotoScoreModel): Int {
        val now = model.asOf
        var score = 0
        if (now > model.sunrise!! && now < model.sunset!!) {
            if (now - model.sunrise!! < 7200000L || model.sunset!! - now < 7200000L) {
                score = -2
            } else if ((model.solarNoon!! - now) in 1L until 7200000L || (now - model.solarNoon!!) in 1L until 7200000L) {
                score = 2
            }
        }
        val precipitation = model.precipitationIntensity
        if (precipitation != null) {
            if (precipitation < 0.01) score += 2 else score -= 2
        }
        val wind = model.windSpeed
        if (wind != null) {
            if (wind >= 4.0) score -= 2 else score += 2
        }
        val cloud = model.cloudCover
        if (cloud != null) {
            if (cloud <= 0.3) score += 2 else score -= 2
        }
        val visibility = model.visibility
        return if (visibility != null && visibility >= 9.0) score + 2 else score
    }


    /**
     * Maps the condition code to one of five lookup keys, queries a new WeatherDatabase with it,
     * and shows the joined equipment names in the TextView and the card. It returns the first
     * entry's type, or -1 when there is no forecast or no matching entries. Codes outside the four
     * listed groups (rain, storms, fog, hail, haze and others) use "isRain". When the forecast is
     * null or nothing matches, the TextView is dereferenced with !!, so the caller must pass a
     * non-null view then. The card is only ever made visible here.
     */
    fun bindEquipment(
        myCompleteForecast: CompleteForecast?,
        equipment: TextView?,
        fotoscoreCV: CardView,
    ): Int {

        if (myCompleteForecast != null) {
            val conditionCode = myCompleteForecast.conditionCode
            val wearableHelper = WeatherDatabase(context)

            var equipmentList: List<Equipment>? = null

            Log.e("AwkDataHelper1", "getEquipment:conditionCode")
            when (conditionCode) {
                "Blizzard",
                "Sleet",
                "Snow",
                "HeavySnow",
                "BlowingSnow" -> {
                    // Each branch passes one fixed key to getNotificationsByTitle, and the
                    // returned list decides both the text shown and the returned type.
                    equipmentList = wearableHelper.getNotificationsByTitle("isSnow")
                }

                "Windy",
                "Breezy",
                "Smoky",
                "BlowingDust"-> {
                    equipmentList = wearableHelper.getNotificationsByTitle("isWind")
                }

                "PartlyCloudy",
                "MostlyCloudy",
                "Cloudy" -> {
                    equipmentList = wearableHelper.getNotificationsByTitle("isCloudy")
                }

                "MostlyClear",
                "Clear",
                "SunFlurries",
                "Hot",
                "WintryMix",
                "Flurries",
                "Frigid" -> {
                    equipmentList = wearableHelper.getNotificationsByTitle("isClear")
                }

                else -> {
                    equipmentList = wearableHelper.getNotificationsByTitle("isRain")
                }
            }
            Log.e("AwkDataHelper1", "getEquipment:equipmentList:$equipmentList")

            if(equipmentList != null && equipmentList!!.isNotEmpty()){
                val eqptIds = ArrayList<String>()

                Log.e("AwkDataHelper1", "getEquipment:equipmentList:" + equipmentList!!.size)
                for (equipment1 in equipmentList!!) {
                    if (equipment1 != null)
                        eqptIds.add(equipment1.name)
                }
                val itemList = eqptIds.toTypedArray<String>()
                // Names are joined with ", ". For example ["Tripod", "Rain cover"] becomes
                // "Tripod, Rain cover", which equipmentFormat then wraps.
                var equipments:String = TextUtils.join(", ", itemList)
                Log.e("AwkDataHelper1", "getEquipment:equipments:"+equipments)

                if (equipment != null) {
                    Log.e("AwkDataHelper1", "getEquipment:equipments1:"+equipments)
                    if(equipments.isNotEmpty())
                    {
                        equipment.visibility = View.VISIBLE
                        fotoscoreCV.visibility = View.VISIBLE
                        equipment.text = context.resources.getString(ResourceIds2.equipmentFormat,equipments)
                        // Text color comes from the defaultText color resource and the background
                        // from ColorPrefs.getPrimaryColor, both set again on every bind.
                        equipment.setTextColor(getColor(context,getDefaultTextColorRes()))
                        equipment.setBackgroundColor(ColorPrefs.getPrimaryColor(context))
                    }
                    else
                    {
                        equipment.visibility = View.GONE
                    }

                }

                // The type of list element 0 is returned even when the TextView is null or the
                // joined text is empty.
                return equipmentList!![0].type

            } else {
                equipment!!.visibility = View.GONE
            }
        }

        else {
            Log.e("AwkDataHelper1", "getEquipment:null")
            equipment!!.visibility = View.GONE
        }

        return -1
    }

    private fun getDefaultTextColorRes():Int
    {
        return ColorRes.defaultText
    }

    /**
     * Returns the first hourly entry whose start, parsed in the forecast timezone, is at or after
     * now. The hourly list is therefore expected in ascending order. An entry starting 59 minutes
     * ahead wins over one that started a minute ago. It returns null for a null forecast, an empty
     * list or when every entry is past. A null forecastStart throws.
     */
    fun getForecastNearestNow(myCompleteForecast: CompleteForecast?): Hours? {
        val myCompleteForecast = myCompleteForecast ?: return null
        val currentTime = Calendar.getInstance()
        // Setting the time zone does not change timeInMillis, so the comparison is against the
        // current instant.
        currentTime.timeZone = TimeZone.getTimeZone(myCompleteForecast.timezone)

        val size = myCompleteForecast.forecastHourlyHours.size

        if(size>0)
        {
            for (forecast in myCompleteForecast.forecastHourlyHours) {


                var epoch =TimeUtils.toEpochMillis(forecast.forecastStart!!,myCompleteForecast.timezone)
                if (epoch >= currentTime.timeInMillis) {
                    Log.e("AwkDataHelper1", "getForecastNearestToCurrentTime1:$forecast")
                    return forecast
                }


                val calendar: Calendar = Calendar.getInstance()
                calendar.timeZone = TimeZone.getTimeZone(myCompleteForecast.timezone)
                calendar.timeInMillis = epoch
            }
        }
            return null
    }

    /**
     * For example 300 K gives 26.85 °C.
     */
    fun kelvinToCelsius(value: Double): Double {
        return value - 273.15
    }

    /**
     * For example 10 m/s gives 36 km/h.
     */
    fun msToKmh(value: Double): Double {
        return value * 3.6
    }

    /**
     * nowTabItems holds string ids such as "3" for high/low and "7" for wind. The items are always
     * added in this method's fixed order, whatever the set's order. Each value prefers the hourly
     * field and falls back to the current forecast through the Elvis operator, which also covers a
     * null field on a non-null hours. Without a forecast each selected item is still added, with
     * an empty value.
     */
    fun buildNowTabItems(
        myCompleteForecast: CompleteForecast?,
        hours: Hours?,
        nowTabItems: Set<String>,
        itemStyle: Int
    ): ArrayList<NowItem> {
        val hasForecast = myCompleteForecast != null
        val items = ArrayList<NowItem>()
        var pressureTrend = "N/A"
        var uvIndex = ""

        if (nowTabItems.contains("3")) {
            var value = ""
            var unit = ""
            // Builds "max / min", for example "24 / 15", where each side becomes "N/A" if it is
            // null or formatting throws. The unit slot holds the raw temperature preference value,
            // not the symbol, and its !! throws if that value is null.
            if (hasForecast && myCompleteForecast!!.forecastDailyDays.isNotEmpty()) {
                val maxText = try {
                    if (myCompleteForecast.forecastDailyDays[0].temperatureMax != null) {
                        formatTemperature(myCompleteForecast.forecastDailyDays[0].temperatureMax!!)
                    } else {
                        "N/A"
                    }
                } catch (e: Exception) {
                    "N/A"
                }
                val prefix = "$maxText / "
                value = try {
                    if (myCompleteForecast.forecastDailyDays[0].temperatureMin != null) {
                        prefix + formatTemperature(myCompleteForecast.forecastDailyDays[0].temperatureMin!!)
                    } else {
                        prefix + "N/A"
                    }
                } catch (e: Exception) {
                    prefix + "N/A"
                }
                unit = getTemperatureUnit()!!
            }
            items.add(NowItem(DrawableRes.icTemperature, ColorRes.itemTemperature, itemStyle, getStringRes(ResourceIds2.labelHighLow), value, unit))
        }
        if (nowTabItems.contains("7")) {
            var value = ""
            var unit = ""
            if (hasForecast) {
                value = formatWindSpeed(hours?.windSpeed ?: myCompleteForecast!!.windSpeed, true)
                // The unit slot carries the compass label, so a missing direction of -1 shows an
                // empty unit.
                unit = getWindDirectionLabel(hours?.windDirection ?: myCompleteForecast!!.windDirection)
            }
            items.add(NowItem(DrawableRes.icWind, ColorRes.itemWind, itemStyle, getStringRes(ResourceIds2.labelWind), value, unit))
        }
        if (nowTabItems.contains("8")) {
            var value = ""
            if (hasForecast) {
                value = formatWindSpeed(hours?.windGust ?: myCompleteForecast!!.windGust, true)
            }
            items.add(NowItem(DrawableRes.icWind, ColorRes.itemWindGust, itemStyle, getStringRes(ResourceIds2.labelWindGust), value, ""))
        }
        if (nowTabItems.contains("6")) {
            var value = ""
            if (hasForecast) {
                value = formatPrecipitation(hours?.precipitationIntensity ?: myCompleteForecast!!.precipitationIntensity, true)
            }
            items.add(NowItem(DrawableRes.icPrecipitation, ColorRes.itemPrecipitation, itemStyle, getStringRes(ResourceIds2.labelPrecipitationIntensity), value, ""))
        }
        if (nowTabItems.contains("19")) {
            var value = ""
            if (hasForecast) {
                // Precipitation chance has no current-forecast fallback; a null hourly value shows
                // "0%".
                value = formatChance(hours?.precipitationChance ?: 0.0)
            }
            items.add(NowItem(DrawableRes.icPrecipitationChance, ColorRes.itemPrecipitation, itemStyle, getStringRes(ResourceIds2.labelPrecipitationChance), value, ""))
        }
        if (nowTabItems.contains("12")) {
            var value = ""
            if (hasForecast) {
                value = formatHumidity(hours?.humidity ?: myCompleteForecast!!.humidity)
            }
            items.add(NowItem(DrawableRes.icHumidity, ColorRes.itemHumidity, itemStyle, getStringRes(ResourceIds2.labelHumidity), value, ""))
        }
        if (nowTabItems.contains("13")) {
            var value = ""
            if (hasForecast) {
                value = formatPercent(hours?.cloudCover ?: myCompleteForecast!!.cloudCover)
            }
            items.add(NowItem(DrawableRes.icCloudCover, ColorRes.itemCloudCover, itemStyle, getStringRes(ResourceIds2.labelCloudCover), value, ""))
        }
        if (nowTabItems.contains("11")) {
            var value = ""
            var unit = ""
            if (hasForecast) {
                // The dew point is truncated to an integer in the preferred temperature unit, and
                // the unit slot again holds the raw preference value.
                value = formatTemperatureInt(hours?.temperatureDewPoint ?: myCompleteForecast!!.temperatureDewPoint)
                unit = getTemperatureUnit()!!
            }
            items.add(NowItem(DrawableIds.icDewPoint, ColorRes.itemDewPoint, itemStyle, getStringRes(ResourceIds2.labelDewPoint), value, unit))
        }
        if (nowTabItems.contains("9")) {
            var value = ""
            if (hasForecast) {
                value = formatVisibility(hours?.visibility ?: myCompleteForecast!!.visibility, true)
            }
            items.add(NowItem(DrawableRes.icVisibility, ColorRes.itemVisibility, itemStyle, getStringRes(ResourceIds2.labelVisibility), value, ""))
        }
        if (nowTabItems.contains("10")) {
            var value = ""
            if (hasForecast) {
                value = formatPressure(hours?.pressure ?: myCompleteForecast!!.pressure)
            }
            items.add(NowItem(DrawableRes.icPressure, ColorRes.itemPressure, itemStyle, getStringRes(ResourceIds2.labelPressure), value, ""))
        }
        // With a forecast the text stays "N/A" unless the hourly entry has a trend; without a
        // forecast it becomes "".
        if (nowTabItems.contains("20")) {
            if (hasForecast) {
                if (hours != null) {
                    val trend = hours.pressureTrend
                    if (trend != null) {
                        pressureTrend = trend
                    }
                }
            } else {
                pressureTrend = ""
            }
            items.add(NowItem(DrawableRes.icPressure, ColorRes.itemPressure, itemStyle, getStringRes(ResourceIds2.labelPressureTrend), pressureTrend, ""))
        }
        if (nowTabItems.contains("14")) {
            if (hasForecast) {
                val uv = hours?.uvIndex ?: myCompleteForecast!!.uvIndex
                uvIndex = formatUvIndex(uv.toDouble())
            }
            items.add(NowItem(DrawableRes.icUvIndex, ColorRes.itemUvIndex, itemStyle, getStringRes(ResourceIds2.labelUvIndex), uvIndex, ""))
        }
        return items
    }


    /**
     * For example 25 °C gives 77 °F.
     */
    private fun celsiusToFahrenheit(value: Double): Double {
        return value * 9.0 / 5.0 + 32.0
    }

    private fun celsiusToKelvin(value: Double): Double {
        return value + 273.15
    }

    /**
     * Used by convertTemperature for the cm precipitation setting; for example 12 gives 1.2.
     */
    private fun divideByTen(value: Double): Double {
        return value / 10
    }

    /**
     * For example 10 gives 6.21371.
     */
    private fun kmToMiles(value: Double): Double {
        return value * 0.621371
    }

    /**
     * Uses the factor 0.039, so 25.4 gives 0.9906.
     */
    private fun mmToInches(value: Double): Double {
        return value * 0.039
    }

    /**
     * Multiplies by 5 before dividing by 18, so 36 gives exactly 10.0.
     */
    private fun kmhToMs(value: Double): Double {
        return (value.times(5)) / 18
    }

    private fun getColor(context:Context,i:Int):Int{
        return ContextCompat.getColor(context,i)
    }

    /**
     * Thresholds are strict on an integer speed in whatever unit the caller uses. 9 and above is
     * very strong, 6–8 strong and 4–5 moderate. 2–3 uses the conditionStorm color, 0–1 calm, and
     * any negative value windNone.
     */
    fun getWindColor(windSpeed: Int): Int {
        return if (windSpeed > 8) getColor(context,ColorRes.windVeryStrong) else if (windSpeed > 5) getColor(context,ColorRes.windStrong) else if (windSpeed > 3) getColor(context,ColorRes.windModerate) else if (windSpeed > 1) getColor(context,ColorRes.conditionStorm) else if (windSpeed >= 0) getColor(context,ColorRes.windCalm) else getColor(context,ColorRes.windNone)
    }

    /**
     * Returns null when ContextCompat cannot load a drawable for the id.
     */
    private fun getDrawable(i:Int):Drawable?{
        return ContextCompat.getDrawable(context,i)
    }

    companion object
}
