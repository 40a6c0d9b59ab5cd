/*
 * Turns an hourly weather forecast into per-day lists of drone-flight rows, colour-coded against
 * the user's slider thresholds and switches, and hands them to a callback. convertForecast keeps
 * only future in-window hours, builds each row through buildDroneData and applyColorCodes, and
 * groups consecutive rows into days. It reports the groups once, then loadKpData gets the 27-day
 * Kp forecast from the offline cache or through fetchKpData. processKpResponse fills summaryItems
 * to match dailyGroups, and notifyCallback applies Kp colours and day status to the same group
 * objects before reporting them a second time. Both lists are shared fields and are cleared at the
 * start of each convertForecast call.
 */
package app.aurora

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat
import app.api.Aurora27DayApi
import app.database.WeatherDatabase
import app.log.AppPrefs
import app.log.OfflineCache
import app.res.ColorRes
import app.res.DrawableRes
import app.res.ResourceIds
import app.weather.CachedForecast
import app.weather.DailyDroneData
import app.weather.DroneData
import app.weather.KpData
import app.weather.Kp27Data
import com.google.gson.Gson
import com.pa.appleweatherkit.model.Hours
import com.pa.weatherapps.helpers.DateFormats
import com.pa.weatherapps.helpers.TimeUtils
import com.pa.weatherapps.helpers.WeatherTextHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Each instance holds mutable grouping state, so one converter should handle one forecast at a
 * time; the callback can receive the same dailyGroups list twice per conversion.
 */
class DroneForecastConverter(
    private val context: Context,
    private val locationName: String,
    private val timeZone: TimeZone,
    private val callback: DataCallback
) {
    /**
     * Filled by convertForecast and mutated later by notifyCallback, which sets each group's
     * status and each row's Kp fields in place.
     */
    private val dailyGroups = ArrayList<DailyDroneData>()
    private val converter = WeatherTextHelper(context)
    private val hourFormat = DateFormats.time12hCompactFormat()
    private val timestampFormat = DateFormats.time12hFormat()
    private val dayLabelFormat = DateFormats.weekdayMonthDayFormat()
    private val appPrefs = AppPrefs(context)
    /**
     * Read once at construction. Indices 0 and 1 are the minimum and maximum temperature, 2
     * visibility, 3 wind speed, 4 gust, 5 precipitation percentage and 6 the Kp limit.
     */
    private val intThresholds = appPrefs.droneSliderValues
    /**
     * Switch order matches the checks in applyColorCodes and applyKpColor: 0 temperature, 1
     * visibility, 2 wind speed, 3 gust, 4 precipitation, 5 Kp. A metric whose switch is off keeps
     * its neutral colour and adds no summary text.
     */
    private val enabledFlags = appPrefs.droneSwitches
    /**
     * notifyCallback reads this list by position, so entry i applies to dailyGroups[i].
     */
    private val summaryItems = ArrayList<KpData>()

    /**
     * Entry point. Rows reach the callback here without Kp data, and again after loadKpData once
     * Kp values are available.
     */
    fun convertForecast(forecastHourlyHours: List<Hours>) {
        // An empty list returns before anything is cleared, so the previous groups stay and no
        // callback fires.
        if (forecastHourlyHours.isEmpty()) return

        // The formatters are shared fields, so the zone is set on each call before any row or
        // label is formatted.
        timestampFormat.timeZone = timeZone
        hourFormat.timeZone = timeZone
        dayLabelFormat.timeZone = timeZone
        dailyGroups.clear()
        summaryItems.clear()

        try {
            val currentDayItems = ArrayList<DroneData>()
            // Non-premium users see at most FORECAST_HOURS entries. For example, 240 hours are cut
            // to the first 120, while premium users keep all 240.
            val maxHours = if (WeatherUtilities.isPremium(context)) {
                forecastHourlyHours.size
            } else {
                FORECAST_HOURS
            }

            // A day's group is closed when an hour outside the window arrives or the list ends. In-window
            // hours collect until that point, and each closed group holds a copy, so clearing the
            // buffer does not empty it.
            forecastHourlyHours.take(maxHours).forEachIndexed { index, item ->
                if (isInForecastWindow(item)) {
                    // buildDroneData returns null only for a null hour; rows come back already
                    // coloured by applyColorCodes.
                    buildDroneData(item)?.let { currentDayItems.add(it) }
                } else {
                    Log.e("DroneHelper1", "convertForecastToDroneData:validItem:false")
                    // Out-of-window hours that arrive before any in-window hour, such as past
                    // hours at the start of the list, close nothing because the buffer is still
                    // empty.
                    if (currentDayItems.size > 0) {
                        val completeDay = ArrayList<DroneData>()
                        currentDayItems.forEach { completeDay.add(it) }
                        val dayLabel = if (completeDay.isNotEmpty()) {
                            // The group's date, relative to today in the location's zone, decides
                            // whether it is labelled Today or Tomorrow.
                            formatDayLabel(completeDay[0], daysFromToday(completeDay[0].date))
                        } else {
                            ""
                        }
                        dailyGroups.add(DailyDroneData(false, dayLabel, completeDay))
                        currentDayItems.clear()
                    }
                }
            }
            // Closes the final day when the list ends inside the flying window, using the same
            // labelling as the in-loop close.
            if (currentDayItems.size > 0) {
                val lastDay = ArrayList<DroneData>(currentDayItems)
                dailyGroups.add(DailyDroneData(false, formatDayLabel(lastDay[0], daysFromToday(lastDay[0].date)), lastDay))
                currentDayItems.clear()
            }
            // The first delivery has metric colours and summaries but no Kp values yet.
            callback.onDataReady(dailyGroups)
            // The Kp step runs only after the first delivery, and it ends in a second onDataReady
            // through notifyCallback when the data can be obtained.
            loadKpData()
        } catch (_: NullPointerException) {
            // On a null dereference, whatever groups were closed so far are still delivered.
            callback.onDataReady(dailyGroups)
        }
    }

    // Only future hours between 06:00 and 22:00 count as flying hours
    private fun isInForecastWindow(hours: Hours): Boolean {
        // The clock string is parsed as an integer and compared with DAY_START_HOUR and
        // NIGHT_END_HOUR, so its format must stay a plain digit string.
        val calendar24 = DateFormats.time24hCompactFormat()
        val rightNow = Calendar.getInstance()

        // An hour without a start time is never in the window.
        if (hours.forecastStart != null) {
            val cals = Calendar.getInstance()
            cals.timeInMillis = TimeUtils.toEpochMillis(hours.forecastStart!!, timeZone.id)
            cals.timeZone = timeZone
            calendar24.timeZone = timeZone
            val timeString = calendar24.format(Date(cals.timeInMillis))
            rightNow.timeZone = timeZone

            // Hours that started before the current instant are dropped, even if they fall inside
            // the daytime range.
            if (cals.timeInMillis < rightNow.timeInMillis) {
                return false
            }

            val timeValue = Integer.parseInt(timeString)
            if (DAY_START_HOUR <= timeValue && timeValue < NIGHT_END_HOUR) {
                return true
            }
        }
        return false
    }

    /**
     * Values missing from the hour become 0 instead of being skipped, so a missing wind speed is
     * coloured as calm. Labels combine the resource text with the user's current unit from
     * WeatherTextHelper.
     */
    private fun buildDroneData(hours: Hours?): DroneData? {
        val temperatureLabel = getStringResource(ResourceIds.droneTemperatureLabel) + "  ( " + converter.getTemperatureSymbol() + " )"
        val visibilityLabel = getStringResource(ResourceIds.droneVisibilityLabel) + " ( " + converter.getDistanceUnit() + " )"
        val windSpeedLabel = getStringResource(ResourceIds.droneWindSpeedLabel) + " ( " + converter.getWindSpeedUnit() + " )"
        val windGustLabel = getStringResource(ResourceIds.droneWindGustLabel) + " ( " + converter.getWindSpeedUnit() + " )"
        val precipitationLabel = getStringResource(ResourceIds.dronePrecipitationLabel)
        val kpLabel = getStringResource(ResourceIds.droneKpLabel)

        if (hours == null) {
            return null
        }

        val temperatureValue = if (hours.temperature != null) {
            converter.convertTemperature2(hours.temperature!!).toInt()
        } else {
            0
        }
        val visibilityValue = if (hours.visibility != null) {
            converter.convertDistance(hours.visibility!!).toInt()
        } else {
            0
        }
        val windSpeedValue = if (hours.windSpeed != null) {
            converter.convertWindSpeed(hours.windSpeed!!).toInt()
        } else {
            0
        }
        val windGustValue = if (hours.windGust != null) {
            converter.convertWindSpeed(hours.windGust!!).toInt()
        } else {
            0
        }
        val precipitationValue = if (hours.precipitationChance != null) {
            converter.toPercentInt(hours.precipitationChance!!)
        } else {
            0
        }

        // dateMillis stays 0 when forecastStart is null. This cannot happen for rows from
        // convertForecast, because isInForecastWindow rejects such hours.
        var dateMillis = 0L
        try {
            if (hours.forecastStart != null) {
                dateMillis = TimeUtils.toEpochMillis(hours.forecastStart!!, timeZone.id)
            }
        } catch (e: NullPointerException) {
            Log.e("DroneHelper1", "convertDataObjectToDroneDataNumberFormatException:" + e.message)
        }

        var formattedDate = ""
        try {
            formattedDate = timestampFormat.format(dateMillis)
        } catch (_: Exception) {
        }

        // Metric colours start neutral, the Kp slot starts at -1, and the summary starts empty.
        // applyColorCodes fills the summary only when a check fails or is borderline, and
        // applyKpColor later turns an empty summary into the good-to-fly state.
        val droneData = DroneData(
            dateMillis,
            formattedDate,
            "",
            resolveColor(ColorRes.unsafe),
            resolveDrawable(DrawableRes.droneItemBackground),
            resolveDrawable(DrawableRes.droneFlyIcon),
            temperatureLabel,
            temperatureValue,
            resolveColor(ColorRes.neutral),
            visibilityLabel,
            visibilityValue,
            resolveColor(ColorRes.neutral),
            windSpeedLabel,
            windSpeedValue,
            resolveColor(ColorRes.neutral),
            windGustLabel,
            windGustValue,
            resolveColor(ColorRes.neutral),
            precipitationLabel,
            precipitationValue,
            resolveColor(ColorRes.neutral),
            kpLabel,
            -1,
            resolveColor(ColorRes.neutral)
        )

        // Colouring happens per row at build time, using the thresholds read when the converter
        // was created.
        return applyColorCodes(droneData)
    }

    /**
     * When the cache is still fresh but its stored JSON does not parse to an object, the code
     * falls back to the network fetch.
     */
    private fun loadKpData() {
        val cache = OfflineCache(context, 9, locationName)
        if (cache.needsRefresh()) {
            fetchKpData()
        } else {
            val kp27DayObj = Gson().fromJson(cache.response, Kp27Data::class.java)
            Log.e("DroneHelper1", "getKpData:$kp27DayObj")
            if (kp27DayObj == null) {
                fetchKpData()
            } else {
                processKpResponse(kp27DayObj)
            }
        }
    }

    /**
     * Builds one KpData per forecast entry, padded to at least the number of day groups, then
     * calls notifyCallback. Only the kpValue of each item affects the rows, because applyKpColor
     * recomputes colour and text from the value alone.
     */
    private fun processKpResponse(response: Kp27Data) {
        Log.e("DroneHelper1", "convertKpResponse:" + response)
        val appPrefs = AppPrefs(context)
        val intThresholds = appPrefs.droneSliderValues
        val enabledFlags = appPrefs.droneSwitches
        // Preferences are read again here, so the Kp limit and switch reflect their values at the
        // time the Kp data arrives.
        val kpThreshold = intThresholds[6]
        val kpLabel = context.resources.getString(ResourceIds.droneKpLabel)
        var kpValue = -1
        var kpColor = resolveColor(ColorRes.neutral)
        var kpSummary = ""

        // A null entry value repeats the previous value. For example, values [3, null, 5] give
        // items 3, 3, 5.
        val forecastEntries = response.list
        if (forecastEntries != null && forecastEntries.isNotEmpty()) {
            for (i in forecastEntries.indices) {
                try {
                    val entryValue = forecastEntries[i].value
                    if (entryValue != null) {
                        kpValue = entryValue
                    }
                } catch (e: NumberFormatException) {
                    Log.e("DroneHelper1", "setDroneColorCodesAndSummary:kp:NumberFormatException:" + e.message)
                }
                val item = KpData(kpLabel, kpValue, "", kpColor)
                summaryItems.add(item);
            }
        }

        // Padding repeats the last value. With items [3, 3, 5] and 4 day groups, the list becomes
        // [3, 3, 5, 5].
        if (summaryItems.size < dailyGroups.size) {
            for (i in summaryItems.size..<dailyGroups.size) {
                val item = KpData(kpLabel, kpValue, "", kpColor)
                summaryItems.add(item);
            }
        }

        // kpSummary and kpColor carry over between iterations, so an item with value -1 takes the
        // text and colour of the item before it.
        if (enabledFlags[5]) {
            if (summaryItems.isEmpty()) {
                summaryItems.clear()
                for (i in dailyGroups.indices) {
                    val item = KpData(
                        kpLabel,
                        kpValue,
                        context.resources.getString(ResourceIds.droneHighKp),
                        resolveColor(ColorRes.unsafe)
                    )
                    summaryItems.add(item)
                }
            } else {
                // The index range is fixed when the loop starts, so the coloured items are
                // appended after the originals. notifyCallback reads only the first
                // dailyGroups.size entries.
                for (i in summaryItems.indices) {
                    try {
                        kpValue = summaryItems[i].kpValue

                        if (kpValue != -1) {
                            if (kpValue < kpThreshold) {
                                kpColor = resolveColor(ColorRes.safe)
                            } else if (kpValue == kpThreshold) {
                                kpSummary = context.resources.getString(ResourceIds.droneHighKp)
                                kpColor = resolveColor(ColorRes.caution)
                            } else {
                                kpSummary = context.resources.getString(ResourceIds.droneHighKp)
                                kpColor = resolveColor(ColorRes.unsafe)
                            }
                        }

                    } catch (e: NumberFormatException) {
                        kpSummary = context.resources.getString(ResourceIds.droneHighKp)
                        kpColor = resolveColor(ColorRes.unsafe)
                        Log.e("DroneHelper1", "setDroneColorCodesAndSummary:kp:NumberFormatException:" + e.message)
                    }
                    val item = KpData(kpLabel, kpValue, kpSummary, kpColor)
                    summaryItems.add(item);
                }
            }
        }

        // This runs whether the data came from the cache or from a fresh fetch.
        notifyCallback();
    }

    /**
     * Kp values are matched to days by position, not by date. The first Kp entry applies to every
     * hour of the first day group, the second to the second group, and so on.
     */
    private fun notifyCallback() {
        // The padding in processKpResponse normally makes summaryItems at least as long as
        // dailyGroups. If it is shorter, Kp colouring is skipped but the groups are still
        // delivered.
        if (dailyGroups.size <= summaryItems.size) {
            for (i in dailyGroups.indices) {
                val group = dailyGroups[i]
                for (droneData in group.dronedata) {
                    val summaryItem = summaryItems[i]
                    applyKpColor(droneData, summaryItem)
                }
                // Status is computed after applyKpColor, because a row that was empty before may
                // now hold the good-to-fly text or a Kp warning.
                group.status = isDailySummaryOk(group.dronedata)
            }
        }
        // Delivers the same list object as the first callback, now changed in place.
        callback.onDataReady(dailyGroups)
    }

    /**
     * On success the response is both cached and processed. On error the failure is only logged,
     * so the callback never receives a second, Kp-coloured delivery.
     */
    private fun fetchKpData() {
        Log.e("DroneHelper1", "getKpDataFromApi")
        val auroraApi = Aurora27DayApi()
        auroraApi.getKpAurora27Day(object : Aurora27DayApi.Aurora27DayListener {
            override fun onSuccess(response: Kp27Data) {
                Log.e("DroneHelper1", "getKpDataFromApi:onAuroraKp27DayResponse:" + response)
                val gson = Gson()
                val jsonResponse = gson.toJson(response)
                // Stored with the same locationName and the same 9 that loadKpData passes to
                // OfflineCache, stamped with the current time.
                val kpCacheEntry = CachedForecast(jsonResponse, Calendar.getInstance().timeInMillis, locationName, 9)
                val database = WeatherDatabase(context)
                database.saveOfflineData(kpCacheEntry)
                database.close()
                processKpResponse(response)
            }

            override fun onError(message: String) {
                Log.e("DroneHelper1", "getKpDataFromApi:onAuroraKp27DayError:" + message)
            }
        })
    }

    /**
     * Returns 0 when millis falls on today's calendar date in the location's zone, 1 for tomorrow,
     * and 2 for any other date, including past dates. For example, at 23:00 Tuesday, an hour at
     * 07:00 Wednesday gives 1.
     */
    private fun daysFromToday(millis: Long): Int {
        val day = Calendar.getInstance(timeZone)
        day.timeInMillis = millis
        val other = Calendar.getInstance(timeZone)
        // other starts at now and moves forward one day per pass, so only today and tomorrow are
        // tested.
        for (offset in 0..1) {
            if (day.get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
                day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)) return offset
            other.add(Calendar.DAY_OF_YEAR, 1)
        }
        return 2
    }

    private fun getStringResource(i: Int): String {
        val text = context.resources.getString(i)
        return text
    }

    private fun resolveColor(i: Int): Int {
        return ContextCompat.getColor(context, i)
    }

    private fun resolveDrawable(i: Int): Drawable? {
        return ContextCompat.getDrawable(context, i)
    }

    /**
     * Checks each enabled metric against its threshold, sets its colour, and joins one reason per
     * failing or borderline metric into the row summary. Thresholds go through the same converter
     * calls as the row values, so the comparisons use matching units.
     */
    private fun applyColorCodes(droneData: DroneData): DroneData {
        val summaryText = StringBuilder()
        val temperatureThreshold = converter.convertTemperatureInt(intThresholds[0])
        val maxTemperatureThreshold = converter.formatHourTemp(intThresholds[1], 15)
        // The visibility slider value is multiplied by 1000 before convertDistance, the same call
        // buildDroneData applies to the raw visibility.
        val visibilityThreshold = converter.convertDistance(intThresholds[2] * 1000.toDouble()).toInt()
        val windSpeedThreshold = converter.convertWindSpeed(intThresholds[3].toDouble()).toInt()
        val windGustThreshold = converter.convertWindSpeed(intThresholds[4].toDouble()).toInt()
        // Precipitation is not converted, because both sides are percentage integers.
        val precipitationThreshold = intThresholds[5]

        if (enabledFlags[0]) {
            val temperatureValue: Int

            try {
                temperatureValue = droneData.temperatureValue

                // Temperature has a band. With a minimum of 5 and a maximum of 30, 6 to 29 is
                // safe, 5 and 30 are caution, 4 is too low and 31 is too high, and both extremes
                // are unsafe.
                if (temperatureThreshold + 1 <= temperatureValue && temperatureValue < maxTemperatureThreshold) {
                    droneData.temperatureColor = resolveColor(ColorRes.safe)
                } else if (temperatureValue == temperatureThreshold) {
                    summaryText.append(context.resources.getString(ResourceIds.droneTemperatureBorderline))
                        .append(SUMMARY_SEPARATOR)
                    droneData.temperatureColor = resolveColor(ColorRes.caution)
                } else if (temperatureValue == maxTemperatureThreshold) {
                    summaryText.append(context.resources.getString(ResourceIds.droneTemperatureBorderline))
                        .append(SUMMARY_SEPARATOR)
                    droneData.temperatureColor = resolveColor(ColorRes.caution)
                } else {
                    if (temperatureValue < temperatureThreshold) {
                        summaryText.append(context.resources.getString(ResourceIds.droneTemperatureTooLow))
                            .append(SUMMARY_SEPARATOR)
                    } else if (temperatureValue > maxTemperatureThreshold) {
                        summaryText.append(context.resources.getString(ResourceIds.droneTemperatureTooHigh))
                            .append(SUMMARY_SEPARATOR)
                    }
                    droneData.temperatureColor = resolveColor(ColorRes.unsafe)
                }
            } catch (e: NumberFormatException) {
                summaryText.append(context.resources.getString(ResourceIds.droneTemperatureInvalid))
                    .append(SUMMARY_SEPARATOR)
                droneData.temperatureColor = resolveColor(ColorRes.unsafe)
                Log.e("DroneHelper1", "setDroneColorCodesAndSummary:Temp:NumberFormatException:" + e.message)
            }
        }

        if (enabledFlags[1]) {
            val visibilityValue: Int

            try {
                visibilityValue = droneData.visibilityValue

                // Higher visibility is better. With a threshold of 10, 11 is safe, 10 is caution
                // and 9 is unsafe.
                if (visibilityValue > visibilityThreshold) {
                    droneData.visibilityColor = resolveColor(ColorRes.safe)
                } else if (visibilityValue == visibilityThreshold) {
                    summaryText.append(context.resources.getString(ResourceIds.droneLowVisibility))
                        .append(SUMMARY_SEPARATOR)
                    droneData.visibilityColor = resolveColor(ColorRes.caution)
                } else {
                    summaryText.append(context.resources.getString(ResourceIds.droneLowVisibility))
                        .append(SUMMARY_SEPARATOR)
                    droneData.visibilityColor = resolveColor(ColorRes.unsafe)
                }
            } catch (e: NumberFormatException) {
                summaryText.append(context.resources.getString(ResourceIds.droneLowVisibility))
                    .append(SUMMARY_SEPARATOR)
                droneData.visibilityColor = resolveColor(ColorRes.unsafe)
                Log.e("DroneHelper1", "setDroneColorCodesAndSummary:visibility:NumberFormatException:" + e.message)
            }
        }

        if (enabledFlags[2]) {
            val windSpeedValue: Int

            try {
                windSpeedValue = droneData.windSpeedValue

                // Lower is better for wind speed. With a threshold of 20, 19 is safe, 20 is
                // caution and 25 is unsafe; gusts follow the same rule.
                if (windSpeedValue < windSpeedThreshold) {
                    droneData.windSpeedColor = resolveColor(ColorRes.safe)
                } else if (windSpeedValue == windSpeedThreshold) {
                    summaryText.append(context.resources.getString(ResourceIds.droneHighWindSpeed))
                        .append(SUMMARY_SEPARATOR)
                    droneData.windSpeedColor = resolveColor(ColorRes.caution)
                } else {
                    summaryText.append(context.resources.getString(ResourceIds.droneHighWindSpeed))
                        .append(SUMMARY_SEPARATOR)
                    droneData.windSpeedColor = resolveColor(ColorRes.unsafe)
                }
            } catch (e: NumberFormatException) {
                summaryText.append(context.resources.getString(ResourceIds.droneHighWindSpeed))
                    .append(SUMMARY_SEPARATOR)
                droneData.windSpeedColor = resolveColor(ColorRes.unsafe)
                Log.e("DroneHelper1", "setDroneColorCodesAndSummary:windspeed:NumberFormatException:" + e.message)
            }
        }

        if (enabledFlags[3]) {
            val windGustValue: Int

            try {
                windGustValue = droneData.windGustValue

                if (windGustValue < windGustThreshold) {
                    droneData.windGustColor = resolveColor(ColorRes.safe)
                } else if (windGustValue == windGustThreshold) {
                    summaryText.append(context.resources.getString(ResourceIds.droneHighWindGust))
                        .append(SUMMARY_SEPARATOR)
                    droneData.windGustColor = resolveColor(ColorRes.caution)
                } else {
                    summaryText.append(context.resources.getString(ResourceIds.droneHighWindGust))
                        .append(SUMMARY_SEPARATOR)
                    droneData.windGustColor = resolveColor(ColorRes.unsafe)
                }
            } catch (e: NumberFormatException) {
                summaryText.append(context.resources.getString(ResourceIds.droneHighWindGust))
                    .append(SUMMARY_SEPARATOR)
                droneData.windGustColor = resolveColor(ColorRes.unsafe)
                Log.e("DroneHelper1", "setDroneColorCodesAndSummary:windgust:NumberFormatException:" + e.message)
            }
        }

        if (enabledFlags[4]) {
            val precipitationValue: Int = droneData.precipitationValue

            try {
                // A value of 0 is always safe, even with a threshold of 0. With a threshold of 40,
                // 39 is safe, 40 is caution and 55 is unsafe.
                if (precipitationValue >= precipitationThreshold && precipitationValue != 0) {
                    if (precipitationValue == precipitationThreshold) {
                        summaryText.append(context.resources.getString(ResourceIds.dronePrecipitationRisk))
                            .append(SUMMARY_SEPARATOR)
                        droneData.precipitationColor = resolveColor(ColorRes.caution)
                    } else {
                        summaryText.append(context.resources.getString(ResourceIds.dronePrecipitationRisk))
                            .append(SUMMARY_SEPARATOR)
                        droneData.precipitationColor = resolveColor(ColorRes.unsafe)
                    }
                } else {
                    droneData.precipitationColor = resolveColor(ColorRes.safe)
                }
            } catch (e: NumberFormatException) {
                summaryText.append(context.resources.getString(ResourceIds.dronePrecipitationRisk))
                    .append(SUMMARY_SEPARATOR)
                droneData.precipitationColor = resolveColor(ColorRes.unsafe)
                Log.e("DroneHelper1", "setDroneColorCodesAndSummary:precipitation:NumberFormatException:" + e.message)
            }
        }

        Log.e("DroneHelper1", "setDroneColorCodesAndSummary:summary:" + summaryText)

        // Each reason ends with SUMMARY_SEPARATOR. The trim removes the trailing space, and the
        // substring drops the comma left behind, so "A, B, " becomes "A, B".
        var summaryString = summaryText.toString()
        summaryString = summaryString.trim { it <= ' ' }
        Log.e("DroneHelper1", "setDroneColorCodesAndSummary:summaryString:" + summaryString)

        if (summaryString.isNotEmpty()) {
            // If every check passes, the summary stays empty, which applyKpColor reads as no
            // metric warnings.
            summaryString = summaryString.substring(0, summaryString.length - 1)

            droneData.summary = summaryString
        }

        return droneData;
    }

    /**
     * Adds the Kp result to a row and decides the final summary. Only the row with no warning at
     * all gets the good-to-fly text, background, icon and safe summary colour.
     */
    private fun applyKpColor(droneData: DroneData, kpData: KpData) {
        var summary: String = droneData.summary
        Log.e("DroneHelper1", "setDroneColorCodesAndSummary1:" + droneData)
        val kpThreshold = intThresholds[6]
        var kpSummary: String
        // The value is copied even when the Kp switch is off; only the colour and text depend on
        // the switch.
        droneData.kpValue = kpData.kpValue

        if (enabledFlags[5]) {
            val kpValue = droneData.kpValue

            try {
                // A value of -1, meaning no Kp data, is treated as unsafe. With a limit of 5, a Kp
                // of 4 is safe, 5 is caution and 7 is unsafe.
                if (kpValue == -1) {
                    kpSummary = context.resources.getString(ResourceIds.droneHighKp)
                    droneData.kpColor = resolveColor(ColorRes.unsafe)
                } else if (kpValue < kpThreshold) {
                    kpSummary = ""
                    droneData.kpColor = resolveColor(ColorRes.safe)
                } else if (kpValue == kpThreshold) {
                    kpSummary = context.resources.getString(ResourceIds.droneHighKp)
                    droneData.kpColor = resolveColor(ColorRes.caution)
                } else {
                    kpSummary = context.resources.getString(ResourceIds.droneHighKp)
                    droneData.kpColor = resolveColor(ColorRes.unsafe)
                }

            } catch (e: NumberFormatException) {
                kpSummary = context.resources.getString(ResourceIds.droneHighKp)
                droneData.kpColor = resolveColor(ColorRes.unsafe)
                Log.e("DroneHelper1", "setDroneColorCodesAndSummary:kp:NumberFormatException:" + e.message)
            }
        } else {
            kpSummary = ""
        }

        Log.e("DroneHelper1", "setDroneColorCodesAndSummary1:$summary")
        Log.e("DroneHelper1", "setDroneColorCodesAndSummary1:$kpSummary")

        // There are four outcomes. No metric text and no Kp text gives good to fly. Kp text alone
        // becomes the summary. Metric text alone stays as it is. Both are joined with
        // SUMMARY_SEPARATOR.
        if (summary.isEmpty()) {
            if (kpSummary.isEmpty()) {
                droneData.summary = context.resources.getString(ResourceIds.droneGoodToFly)
                droneData.drawableBg = resolveDrawable(DrawableRes.droneItemBackgroundSafe)
                droneData.drawableFly = resolveDrawable(DrawableRes.droneFlyIconSafe)
                droneData.summaryColor = resolveColor(ColorRes.safe)
            } else {
                droneData.summary = kpSummary
            }
        } else {
            if (kpSummary.isNotEmpty()) {
                summary = summary + SUMMARY_SEPARATOR + kpSummary
                droneData.summary = summary
            }
        }
    }

    /**
     * Today and tomorrow get the full weekday with a suffix. Every other day, including past dates
     * where daysFromToday returns 2, uses dayLabelFormat.
     */
    private fun formatDayLabel(droneData: DroneData?, dayIndex: Int): String {
        val fullDayFormat = DateFormats.fullWeekdayFormat()
        if (droneData == null) return ""

        val date = Date(droneData.date)
        val formattedDate: String = when (dayIndex) {
            0 -> {
                fullDayFormat.format(date) + " (Today)"
            }
            1 -> {
                fullDayFormat.format(date) + " (Tomorrow)"
            }
            else -> dayLabelFormat.format(date)
        }
        return formattedDate
    }

    /**
     * Counts the hours whose summary is the good-to-fly text or empty, and compares their integer
     * percentage with 65. The list is never empty here, because groups are only created with at
     * least one row.
     */
    private fun isDailySummaryOk(list: ArrayList<DroneData>): Boolean {
        var alertCount = 0

        for (i in list.indices) {
            val summary = list[i].summary
            Log.e("DroneHelper1", "getDailyDroneSummaryStatus:$i:getSummary():$summary")
            if (summary == context.resources.getString(ResourceIds.droneGoodToFly) || summary.isEmpty()) {
                Log.e("DroneHelper1", "getDailyDroneSummaryStatus:$alertCount")
                alertCount++
            }
        }
        // Integer division happens before the float conversion. For example, 2 of 3 hours gives 66
        // and passes, while 13 of 20 gives exactly 65 and fails.
        val percentage = (alertCount * 100 / list.size).toFloat()
        Log.e("DroneHelper1", "getDailyDroneSummaryStatus:count:$alertCount")
        Log.e("DroneHelper1", "getDailyDroneSummaryStatus:size:" + list.size)
        Log.e("DroneHelper1", "getDailyDroneSummaryStatus:%%:$percentage")

        return percentage > 65f
    }

    /**
     * Can be called up to twice per convertForecast: once without Kp data, and once from
     * notifyCallback after the Kp data is applied.
     */
    interface DataCallback {
        fun onDataReady(data: ArrayList<DailyDroneData>)
    }

    companion object {
        /**
         * Hour cap for non-premium users, applied with take() in convertForecast.
         */
        private const val FORECAST_HOURS = 120
        /**
         * Bounds compared with the integer parsed from the 24-hour clock string in
         * isInForecastWindow. The start is inclusive and the end exclusive.
         */
        private const val DAY_START_HOUR = 600
        private const val NIGHT_END_HOUR = 2201
        /**
         * The trimming in applyColorCodes relies on this being a single character followed by
         * whitespace; a different separator needs that code changed too.
         */
        private const val SUMMARY_SEPARATOR = ", "
    }
}
