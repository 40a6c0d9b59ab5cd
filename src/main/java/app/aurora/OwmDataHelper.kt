/*
 * Builds one display row per forecast day that falls after the last day of an existing daily
 * forecast, and hands the rows to a ResultCallback. loadForecast resolves a location and time
 * zone, then takes the forecast either from the API or from parsed cached JSON. Both routes end in
 * notifyResult, which runs buildForecastList. Each row holds formatted temperatures, sun times,
 * wind, clouds and rain, plus an activity score computed by WeatherTextHelper. A companion-level
 * loading flag, shared by all instances, is set when a load starts and cleared on every result or
 * error.
 */
package app.aurora

import android.content.Context
import android.util.Log
import app.api.OwmForecastClient
import app.astro.TimeZoneLookup
import app.data.CompleteForecast
import app.database.WeatherDatabase
import app.log.AppPrefs
import app.log.OfflineCache
import app.weather.CachedForecast
import app.weather.WeatherDetail
import app.weather.WeatherForecast
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.pa.weatherapps.helpers.DateFormats
import com.pa.weatherapps.helpers.TimeUtils
import com.pa.weatherapps.helpers.WeatherTextHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.main.MainActivity
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

class OwmDataHelper(
    private val context: Context,
    private val forecastData: CompleteForecast?,
    private val locationName: String,
    private val owmDataHelperCallback: ResultCallback
) {

    /**
     * The needUpgrade flag passed to both methods is true exactly when getForecastStartMillis
     * returns 0, meaning there are no daily forecast days to extend.
     */
    interface ResultCallback {
        fun onResult(result: ArrayList<WeatherDetail>, needUpgrade: Boolean)
        fun onError(code: Int, message: String, needUpgrade: Boolean)
    }

    /**
     * This stays empty until loadLocation sets it, and loadForecast treats an empty value as a
     * failed lookup.
     */
    private var timeZoneId: String = ""
    private var location: LatLng? = null

    companion object {
        private var loading = AtomicBoolean(false)
    }

    /**
     * Converts epoch seconds to milliseconds; for example, 1700000000 becomes 1700000000000.
     */
    private fun toMillis(seconds: Long): Long {
        return Date(seconds * 1000).time
    }

    /**
     * Returns the start of the last entry in forecastDailyDays as epoch millis, interpreted in the
     * forecast's own timezone. A missing forecast, an empty or null day list, or a null
     * forecastStart all give 0. Callers use that 0 as the "no daily forecast" signal.
     */
    private fun getForecastStartMillis(): Long {
        val data = forecastData ?: return 0
        val days = data.forecastDailyDays
        if (days == null || days.isEmpty()) {
            return 0
        }
        val lastDay = days[days.size - 1]
        val dateStr = lastDay.forecastStart ?: return 0
        return TimeUtils.toEpochMillis(dateStr, data.timezone)
    }

    /**
     * Renders the time in 12-hour format in the location's zone. A null calendar yields an empty
     * string.
     */
    private fun formatTime(calendar: Calendar?): String? {
        if (calendar == null) return ""
        val format = DateFormats.time12hFormat()
        format.timeZone = TimeZone.getTimeZone(timeZoneId)
        return format.format(calendar.time)
    }

    /**
     * Each item's timestamp is given the current hour and minute in the location's zone and then
     * compared against the start of the day after the last daily-forecast day. Example: the daily
     * forecast ends on day D and it is now 14:30. An item on D becomes D 14:30, which is before
     * D+1 00:00, so it is skipped. An item on D+1 becomes D+1 14:30 and is kept.
     */
    private fun buildForecastList(forecast: WeatherForecast, startMillis: Long): ArrayList<WeatherDetail> {
        val list = ArrayList<WeatherDetail>()
        val tempCal = Calendar.getInstance()
        tempCal.timeZone = TimeZone.getTimeZone(timeZoneId)
        val currentHour = tempCal.get(Calendar.HOUR_OF_DAY)
        val currentMinute = tempCal.get(Calendar.MINUTE)

        val startCal = Calendar.getInstance()
        startCal.timeZone = TimeZone.getTimeZone(timeZoneId)
        startCal.timeInMillis = startMillis
        // The cutoff is advanced only for a real start time. With 0 it stays at the epoch, so
        // every item passes the filter.
        if (startMillis != 0L) {
            startCal.add(Calendar.DATE, 1)
        }

        val items = forecast.list ?: return list
        val textHelper = WeatherTextHelper(context)

        for (dayItem in items) {
            tempCal.timeInMillis = toMillis(dayItem.timestamp!!)
            tempCal.set(Calendar.HOUR_OF_DAY, currentHour)
            tempCal.set(Calendar.MINUTE, currentMinute)
            Log.e("OwmDataHelper1", "openList.dt:" + dayItem.timestamp)

            // Only days after those already covered by the daily forecast are added
            if (tempCal.timeInMillis <= startCal.timeInMillis) {
                continue
            }

            // The date label is formatted in UTC, while tempCal and the sun times use the
            // location's zone.
            val formattedDate = WeatherUtilities.formatWeeklyDate(dayItem.timestamp!!, TimeZone.getTimeZone("UTC"))
            tempCal.timeZone = TimeZone.getTimeZone(timeZoneId)

            val sunset = dayItem.sunset
            val sunsetMillis: Long
            val sunsetStr: String
            // A sunset of 0 is shown as "N/A" and contributes 0 millis to the solar noon
            // calculation. Sunrise below is handled the same way.
            if (sunset == 0L) {
                sunsetStr = "N/A"
                sunsetMillis = 0
            } else {
                val cal = Calendar.getInstance()
                cal.timeZone = TimeZone.getTimeZone(timeZoneId)
                sunsetMillis = sunset!! * 1000
                cal.timeInMillis = sunsetMillis
                sunsetStr = formatTime(cal)!!
            }

            val sunrise = dayItem.sunrise
            val sunriseMillis: Long
            val sunriseStr: String
            if (sunrise == 0L) {
                sunriseStr = "N/A"
                sunriseMillis = 0
            } else {
                val cal = Calendar.getInstance()
                cal.timeZone = TimeZone.getTimeZone(timeZoneId)
                sunriseMillis = sunrise!! * 1000
                cal.timeInMillis = sunriseMillis
                sunriseStr = formatTime(cal)!!
            }

            val weatherList = dayItem.weather
            // Only the first weather entry supplies the icon and description. A null or empty list
            // leaves both as empty strings.
            val weatherEntry = if (weatherList != null && weatherList.isNotEmpty()) {
                weatherList[0]
            } else {
                null
            }
            val iconCode: String
            val description: String
            if (weatherEntry != null) {
                iconCode = weatherEntry.icon!!
                description = weatherEntry.description!!
            } else {
                iconCode = ""
                description = ""
            }

            val tempObj = dayItem.temp
            // Each bound goes through kelvinToCelsius and then formatTemperature. A missing temp
            // object or bound shows "N/A".
            val minTemp = tempObj?.min?.let { textHelper.kelvinToCelsius(it) }
                ?.let { textHelper.formatTemperature(it) } ?: "N/A"
            val maxTemp = tempObj?.max?.let { textHelper.kelvinToCelsius(it) }
                ?.let { textHelper.formatTemperature(it) } ?: "N/A"

            // The probability is scaled and truncated to a whole percent; for example, 0.456
            // becomes "45%".
            val rainPercent = dayItem.precipitationProbability?.let { "${(it * 100).toInt()}%" } ?: "N/A"

            val rainDouble = dayItem.rainVolume ?: 0.0

            // The speed goes through msToKmh. That value then feeds both convertWindSpeed, for the
            // score sample, and formatWindSpeed, for display. A missing speed gives 0.0 and "N/A".
            val windSpeedMsec = dayItem.windSpeed
            val windKmh = windSpeedMsec?.let { textHelper.msToKmh(it) }
            val windSpeedRaw = windKmh?.let { textHelper.convertWindSpeed(it) } ?: 0.0
            val windSpeedDisplay = windKmh?.let { textHelper.formatWindSpeed(it, true) } ?: "N/A"

            // Clouds are used as a percentage and divided by 100 for the sample, so 75 becomes
            // 0.75. A missing value scores as 0 and displays as "N/A".
            val cloudVal = dayItem.clouds ?: 0
            val cloudStr = dayItem.clouds?.let { "$it%" } ?: "N/A"

            val windDir = dayItem.windDegrees?.let {
                WeatherUtilities.getWindDirection(context, it.toInt())
            } ?: "N/A"

            Log.e("OwmDataHelper1", "getFotoScoreModel2")
            Log.e("OwmDataHelper1", "sunriseTimeInLong:$sunriseStr")
            Log.e("OwmDataHelper1", "sunsetTimeInLong:$sunsetStr")
            // This is the midpoint between sunrise and sunset; for example, sunrise 1000 and
            // sunset 5000 give 3000.
            val solarNoonMillis = sunriseMillis + (sunsetMillis - sunriseMillis) / 2
            Log.e("OwmDataHelper1", "solarNoonInLong:$solarNoonMillis")

            // location is non-null here because loadForecast returns early without one. The sample
            // uses tempCal's adjusted time for this day.
            val sample = textHelper.createWeatherSample(
                location!!.latitude,
                location!!.longitude,
                timeZoneId,
                tempCal.timeInMillis,
                rainDouble,
                windSpeedRaw,
                cloudVal / 100.0,
                0.0,
                sunriseMillis,
                sunsetMillis,
                solarNoonMillis
            )
            // The same score that is stored in the row also decides the wind colour value.
            val computedScore = textHelper.scoreActivity(MainActivity.photographerTypeId, sample)
            val windColorVal = textHelper.getWindColor(computedScore)
            val windLabel = textHelper.getWindUnitLabel()

            list.add(
                WeatherDetail(
                    "WIP",
                    description,
                    minTemp,
                    maxTemp,
                    sunriseStr,
                    sunsetStr,
                    cloudStr,
                    formattedDate!!,
                    windSpeedDisplay,
                    windDir,
                    rainPercent,
                    iconCode,
                    computedScore,
                    windColorVal,
                    windLabel
                )
            )
        }
        return list
    }

    private fun fetchFromApi(latLng: LatLng, locName: String, language: String) {
        val callback = ForecastCallback(locName, this)
        OwmForecastClient().fetchForecast(latLng, language, callback)
    }

    /**
     * On success, the response is serialized with Gson and saved as a CachedForecast stamped with
     * the current time and city. Only then are rows built through the owning helper. Errors are
     * forwarded with a prefixed message.
     */
    private class ForecastCallback(
        private val city: String,
        private val owner: OwmDataHelper
    ) : OwmForecastClient.ForecastCallback {

        override fun onSuccess(response: WeatherForecast) {
            Log.d("OwmDataHelper1", "getWeatherDataFromApi:onOwm16DayForecast:$response")
            val gson = Gson()
            val json = gson.toJson(response)
            val cachedForecast = CachedForecast(json, Calendar.getInstance().timeInMillis, city, 0)
            // The database is opened for this single save and closed before the result is
            // delivered.
            val db = WeatherDatabase(owner.context)
            db.saveOfflineData(cachedForecast)
            db.close()
            owner.notifyResult(response)
        }

        override fun onError(code: Int, message: String?) {
            owner.notifyError(code, "onOwm16DayForecastError:Error: $message")
        }
    }

    /**
     * Without forecastData, the location comes from MainActivity.currentLatLng and the zone is
     * looked up from its coordinates. If currentLatLng is null, both fields stay unset and
     * loadForecast reports error 1338.
     */
    private fun loadLocation() {
        if (forecastData == null) {
            location = MainActivity.currentLatLng
            location?.let {
                timeZoneId = TimeZoneLookup.timeZoneIdAt(it.latitude, it.longitude)
            }
        } else {
            timeZoneId = forecastData.timezone
            location = LatLng(forecastData.latitude, forecastData.longitude)
        }
    }

    /**
     * The loading flag is cleared before the callback runs, so the callback observes it as false.
     */
    private fun notifyError(code: Int, message: String) {
        loading.set(false)
        owmDataHelperCallback.onError(code, message, getForecastStartMillis() == 0L)
    }

    private fun notifyResult(forecast: WeatherForecast) {
        loading.set(false)
        val startMillis = getForecastStartMillis()
        val result = buildForecastList(forecast, startMillis)
        owmDataHelperCallback.onResult(result, startMillis == 0L)
    }

    /**
     * loadLocation must run before the check below. When cache.needsRefresh() is true the forecast
     * is fetched in the language from AppPrefs. Otherwise the cached response is parsed and
     * delivered synchronously on the calling thread.
     */
    fun loadForecast() {
        loadLocation()
        if (location == null || timeZoneId.length == 0) {
            notifyError(1338, "Couldn't find the location, try again")
            return
        }
        loading.set(true)
        val cache = OfflineCache(context, 0, locationName)
        val prefs = AppPrefs(context)
        val language = prefs.getOwmLanguage()
        if (cache.needsRefresh()) {
            Log.d("OwmDataHelper1", "getNextWeekForecast:Online")
            fetchFromApi(location!!, locationName, language!!)
        } else {
            Log.d("OwmDataHelper1", "getNextWeekForecast:Cache")
            val gson = Gson()
            val cachedForecast = gson.fromJson(cache.getResponse(), WeatherForecast::class.java)
            notifyResult(cachedForecast)
        }
    }
}
