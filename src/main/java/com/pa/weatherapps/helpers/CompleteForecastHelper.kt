/*
 * Loads a full weather forecast for one location and hands it to a ForecastHelperCallback, using a
 * recent stored forecast near the location before making a network request. startLoading starts a
 * thread that waits on the process-wide forecastRunning flag and then calls requestForecast.
 * requestForecast searches Room for a forecast from the last two hours close to latLng. On a miss
 * it gets a token through TokenHelper, fetches from WeatherKitApiCall, maps the response with
 * buildCompleteForecast, stores it and delivers it. Each result or error path here ends in
 * deliverForecast or reportError, which clear forecastRunning before invoking the callback so the
 * next waiting helper can proceed.
 */
package com.pa.weatherapps.helpers

import android.content.Context
import android.util.Log
import app.data.CompleteForecast
import com.google.android.gms.maps.model.LatLng
import com.pa.appleweatherkit.model.Alerts
import com.pa.appleweatherkit.model.AwkForecast
import com.pa.appleweatherkit.model.CurrentWeather
import com.pa.appleweatherkit.model.ForecastDaily
import com.pa.appleweatherkit.model.ForecastHourly
import com.pa.appleweatherkit.model.ForecastNextHour
import com.pa.appleweatherkit.model.Minutes
import com.pa.appleweatherkit.model.Summary
import com.pa.appleweatherkit.model.WeatherAlerts
import com.pa.appleweatherkit.network.WeatherKitApiCall
import com.pa.appleweatherkit.utility.TokenHelper
import com.pa.weatherapps.roomdb.MyRoomDb
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One instance serves one request. forecastId, latLng and timezoneId go into the stored
 * CompleteForecast, and latLng, country and timezoneId are passed to the WeatherKit request.
 */
class CompleteForecastHelper(
    private val context: Context,
    private val forecastId: Int,
    private val latLng: LatLng,
    private val country: String,
    private val timezoneId: String,
    private val forecastHelperCallback: ForecastHelperCallback
) {
    /**
     * Used by ForecastResponseCallback to save fresh forecasts, while findCachedForecast obtains
     * its DAO through its own getDatabase call.
     */
    val roomDb = MyRoomDb.getDatabase(context.applicationContext)

    fun startLoading() {
        // Returns at once, because waiting for the flag and the Room and network work must stay
        // off the caller's thread. Results arrive only through forecastHelperCallback, possibly on
        // a background thread.
        Thread { awaitAndRequest(proxy = this) }.start()
    }

    /**
     * Returns null when currentWeather, forecastDaily or forecastHourly is missing. A null daily
     * or hourly days list or metadata field makes a !! throw, and the catch at the end logs it and
     * leaves the result null. The next-hour and alert sections never cause a null result; they
     * only fall back to empty defaults.
     */
    private fun buildCompleteForecast(forecastResponse: AwkForecast): CompleteForecast? {
        var forecastNextHour_forecastStart = ""
        var forecastNextHour_forecastEnd = ""
        var forecastNextHour_summary: List<Summary> = emptyList()
        var forecastNextHour_minutes: List<Minutes> = emptyList()
        var forecastNextHour_metadata_attributionURL = ""
        var forecastNextHour_metadata_units = ""
        // Stays "N" when the response has no next-hour block, and becomes "Y" once its fields are
        // copied, so readers can tell an empty next-hour forecast from an absent one.
        var forecastNextHour_access = "N"

        val awkForecastSummary: ForecastNextHour? = forecastResponse.forecastNextHour
        try {
            awkForecastSummary?.let {
                forecastNextHour_forecastStart = it.forecastStart ?: ""
                forecastNextHour_forecastEnd = it.forecastEnd ?: ""
                forecastNextHour_summary = it.summary ?: emptyList()
                forecastNextHour_minutes = it.minutes ?: emptyList()
                forecastNextHour_metadata_attributionURL = it.metadata?.attributionURL ?: ""
                forecastNextHour_metadata_units = it.metadata?.units ?: ""
                forecastNextHour_access = "Y"
            }
        } catch (ex: Exception) {
            Log.e("CompleteFHKt1", "Exception1:" + ex.message)
        }

        // Ends up as the last constructor argument: 1 when there are no alerts (a null block or an
        // empty alerts list), 0 when at least one alert is present.
        var weatherAlert_reportAccess = true
        var weatherAlert_name: String = ""
        var weatherAlert_metadata_attributionURL = ""
        var weatherAlert_metadata_expireTime = ""
        var weatherAlert_detailsUrl = ""
        var weatherAlert_tokenUrl = ""
        var weatherAlert_alerts: List<Alerts> = emptyList()
        try {
            val awkWeatherAlert: WeatherAlerts? = forecastResponse.weatherAlerts
            if (awkWeatherAlert != null && awkWeatherAlert.alerts?.isNotEmpty() == true) {
                weatherAlert_reportAccess = false
                weatherAlert_name = awkWeatherAlert.name ?: ""
                weatherAlert_metadata_attributionURL = awkWeatherAlert.metadata?.attributionURL ?: ""
                weatherAlert_metadata_expireTime = awkWeatherAlert.metadata?.expireTime ?: ""
                // Both URLs are stored as empty strings whether or not alerts exist.
                weatherAlert_detailsUrl = ""
                weatherAlert_tokenUrl = ""
                weatherAlert_alerts = awkWeatherAlert.alerts ?: emptyList()
            }
        } catch (ex: Exception) {
            Log.e("CompleteFHKt1", "Exception2:" + ex.message)
        }

        var myCompleteForecast: CompleteForecast? = null
        try {
            val currentWeather: CurrentWeather? = forecastResponse.currentWeather
            currentWeather?.let {
                val currentWeather_asOf: String = it.asOf ?: ""
                // Missing numeric readings become -99.99 (uvIndex and windDirection become
                // 100000), because CompleteForecast takes non-null primitives. Code reading these
                // fields has to treat those values as absent rather than as measurements.
                val currentWeather_cloudCover: Double = it.cloudCover ?: -99.99
                val currentWeather_cloudCoverLowAltPct: Double = it.cloudCoverLowAltPct ?: -99.99
                val currentWeather_cloudCoverMidAltPct: Double = it.cloudCoverMidAltPct ?: -99.99
                val currentWeather_cloudCoverHighAltPct: Double = it.cloudCoverHighAltPct ?: -99.99
                val currentWeather_conditionCode: String = it.conditionCode ?: ""
                val currentWeather_daylight: Boolean = it.daylight ?: false
                val currentWeather_humidity: Double = it.humidity ?: -99.99
                val currentWeather_precipitationIntensity: Double = it.precipitationIntensity ?: -99.99
                val currentWeather_pressure: Double = it.pressure ?: -99.99
                val currentWeather_pressureTrend: String = it.pressureTrend ?: ""
                val currentWeather_temperature: Double = it.temperature ?: -99.99
                val currentWeather_temperatureApparent: Double = it.temperatureApparent ?: -99.99
                val currentWeather_temperatureDewPoint: Double = it.temperatureDewPoint ?: -99.99
                val currentWeather_uv_index: Long = it.uvIndex ?: 100000L
                val currentWeather_visibility: Double = it.visibility ?: -99.99
                val currentWeather_windDirection: Int = it.windDirection ?: 100000
                val currentWeather_windGust: Double = it.windGust ?: -99.99
                val currentWeather_windSpeed: Double = it.windSpeed ?: -99.99
                val currentWeather_metadata_attributionURL = it.metadata?.attributionURL ?: ""
                val currentWeather_metadata_units = it.metadata?.units ?: ""

                val forecastDaily: ForecastDaily? = forecastResponse.forecastDaily
                val forecastHourly: ForecastHourly? = forecastResponse.forecastHourly
                // Both forecast blocks are required. If either is null, the current-weather values
                // above are discarded and the method returns null.
                if (forecastDaily != null && forecastHourly != null) {
                    myCompleteForecast = CompleteForecast(
                        forecastId,
                        latLng.latitude,
                        latLng.longitude,
                        timezoneId,
                        currentWeather_asOf,
                        currentWeather_cloudCover,
                        currentWeather_cloudCoverLowAltPct,
                        currentWeather_cloudCoverMidAltPct,
                        currentWeather_cloudCoverHighAltPct,
                        currentWeather_conditionCode,
                        currentWeather_daylight,
                        currentWeather_humidity,
                        currentWeather_precipitationIntensity,
                        currentWeather_pressure,
                        currentWeather_pressureTrend,
                        currentWeather_temperature,
                        currentWeather_temperatureApparent,
                        currentWeather_temperatureDewPoint,
                        currentWeather_uv_index,
                        currentWeather_visibility,
                        currentWeather_windDirection,
                        currentWeather_windGust,
                        currentWeather_windSpeed,
                        currentWeather_metadata_attributionURL,
                        currentWeather_metadata_units,
                        forecastDaily.days!!,
                        forecastDaily.metadata!!.attributionURL!!,
                        forecastDaily.metadata!!.units!!,
                        forecastHourly.hours!!,
                        forecastHourly.metadata!!.attributionURL!!,
                        forecastHourly.metadata!!.units!!,
                        forecastNextHour_forecastStart,
                        forecastNextHour_forecastEnd,
                        forecastNextHour_summary,
                        forecastNextHour_minutes,
                        forecastNextHour_metadata_attributionURL,
                        forecastNextHour_metadata_units,
                        forecastNextHour_access,
                        weatherAlert_name,
                        weatherAlert_metadata_attributionURL,
                        weatherAlert_metadata_expireTime,
                        weatherAlert_detailsUrl,
                        weatherAlert_tokenUrl,
                        weatherAlert_alerts,
                        if (weatherAlert_reportAccess) 1 else 0
                    )
                }
            }
        } catch (ex: Exception) {
            Log.e("CompleteFHKt1", "Exception3:" + ex.message)
        }
        return myCompleteForecast
    }

    private fun requestForecast() {
        Log.e("CompleteFHKt1", "getCompleteForecast:latLng: $latLng")
        // On the usual path through awaitAndRequest the flag is already true here. Setting it
        // again keeps it raised until deliverForecast or reportError clears it.
        forecastRunning.set(true)
        val currentTime = Calendar.getInstance().timeInMillis
        // 3600 * 1000 * 2 = 7,200,000 ms, which fits in Int. For example, a current time of
        // 10,000,000 ms gives a limit of 2,800,000, so only forecasts stored after that moment are
        // candidates.
        val timeLimit = currentTime - (3600 * 1000 * 2) // 2 hours
        Log.e("CompleteFHKt1", "getCompleteForecast:timeLimit: $timeLimit")
        // A second thread runs the Room query, since Room queries on the main thread fail. The
        // cache hit then calls onSuccess from this thread.
        Thread {
            val myCompleteForecast = findCachedForecast(timeLimit)
            if (myCompleteForecast == null) {
                try {
                    val tokenHelper = TokenHelper(context, TokenRequestCallback(proxy = this))
                    tokenHelper.checkToken()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Clears forecastRunning and reports -1336 so a failure building the token
                    // request does not leave later helpers waiting.
                    reportError(-1336, "Catch:Error: " + ex.message)
                }
            } else {
                Log.e("CompleteFHKt1", "getCompleteForecast:cache: ")
                deliverForecast(myCompleteForecast)
            }
        }.start()
    }

    /**
     * Picks the closest of the forecasts returned by listSince(timeLimit) that lies within 5000 of
     * latLng, as measured by WeatherUtilities.distanceBetween, or returns null. It must run off
     * the main thread because it queries Room directly.
     */
    private fun findCachedForecast(timeLimit: Long): CompleteForecast? {
        val completeForecastDao = MyRoomDb.getDatabase(context.applicationContext).getPhotoDao()
        val oldTime = Calendar.getInstance()
        oldTime.timeZone = TimeZone.getTimeZone(timezoneId)
        oldTime.timeInMillis = timeLimit
        val validForecastList: List<CompleteForecast> = completeForecastDao.listSince(timeLimit)
        Log.d("CompleteFHKt1", "getValidForecasts:size:" + validForecastList.size)
        val selectedList: MutableList<CompleteForecast> = mutableListOf()

        if (validForecastList.isNotEmpty()) {
            for (forecast: CompleteForecast in validForecastList) {
                // Every caller in this class passes a limit earlier than now (now minus two hours,
                // or 0L), so every listed forecast is kept. The 24-hour filter only applies to a
                // limit in the future.
                if (timeLimit > Calendar.getInstance().timeInMillis) {
                    if (forecast.time >= (Calendar.getInstance().timeInMillis - (24 * 3600 * 1000))) {
                        //1Day
                        selectedList.add(forecast)
                    }
                } else {
                    selectedList.add(forecast)
                }
            }
        }

        if (selectedList.isNotEmpty()){
            // Starts far above the 5000 cut-off, so the first candidate under 5000 is always
            // accepted. For distances 4000, 7000 and 2500 in list order, 4000 is taken, 7000 is
            // skipped and 2500 replaces it. Among equal distances the earlier forecast is kept,
            // because the comparison is strict.
            var thresholdDistance = 1000000.0
            var selectedCompleteForecast: CompleteForecast? = null
            var storedCompleteForecast: CompleteForecast
            var storedLatLng: LatLng
            var distanceBetweenTwoLatLng: Double
            // Pick the nearest stored forecast within the distance limit; an exact match wins at once.
            for(storedComEle: CompleteForecast in selectedList){
                storedCompleteForecast = storedComEle
                storedLatLng = LatLng(storedCompleteForecast.latitude, storedCompleteForecast.longitude)
                distanceBetweenTwoLatLng = WeatherUtilities.distanceBetween(latLng, storedLatLng)
                Log.d("CompleteFHKt1", "ThresholdDistance:" + thresholdDistance)
                Log.d("CompleteFHKt1", "DistanceLatlng:" + distanceBetweenTwoLatLng)
                if (distanceBetweenTwoLatLng == 0.0) {
                    return storedCompleteForecast
                } else if (distanceBetweenTwoLatLng < 5000.0) {
                    if (distanceBetweenTwoLatLng < thresholdDistance) {
                        thresholdDistance = WeatherUtilities.distanceBetween(latLng, storedLatLng)
                        selectedCompleteForecast = storedCompleteForecast
                    }
                }
            }
            return selectedCompleteForecast
        }

        return null
    }

    /**
     * The flag is cleared before the callback runs, so a callback that starts a new helper is not
     * blocked by this one.
     */
    private fun deliverForecast(myCompleteForecast: CompleteForecast) {
        forecastRunning.set(false)
        forecastHelperCallback.onSuccess(myCompleteForecast)
    }

    private fun reportError(code: Int, message: String) {
        forecastRunning.set(false)
        forecastHelperCallback.onError(code, message)
    }

    /**
     * Maps a missing forecast to error -1334, so both the fresh result and the cache fallback end
     * in exactly one callback.
     */
    private fun deliverOrFail(result: CompleteForecast?) {
        if (result == null) {
            reportError(-1334, "DailyForecast::Error: Forecast is Null")
        } else {
            deliverForecast(result)
        }
    }

    /**
     * A nested, not inner, class, so it carries the helper explicitly as proxy. It can still reach
     * the helper's private members because it is declared inside it.
     */
    class TokenRequestCallback(private val proxy: CompleteForecastHelper) : TokenHelper.TokenCallback {
            override fun onToken(token: String) {
                val awkApi = WeatherKitApiCall(token)
                Log.e("CompleteFHKt1", "getCompleteForecast:foundToken")
                awkApi.getForecast(
                    proxy.latLng.latitude,
                    proxy.latLng.longitude,
                    proxy.country,
                    proxy.timezoneId,
                    ForecastResponseCallback(proxy)
                )
            }

            override fun onTokenError(errorCode: Int, error: String) {
                Log.d("CompleteFHKt1", "onTokenError:$error")
                // The token error code is passed through unchanged, and the flag is cleared
                // through reportError.
                proxy.reportError(errorCode, "DailyForecastToken:Error: $error")
            }

            /**
             * Turns the WeatherKit result into a delivered forecast. When the response is null or
             * cannot be mapped, it falls back to any stored forecast near the location rather than
             * failing outright.
             */
            class ForecastResponseCallback(private val proxy: CompleteForecastHelper) : WeatherKitApiCall.AwkForecastCallback {
                override fun onAwkForecast(awkForecast: AwkForecast?) {
                    if (awkForecast != null) {
                        val completeForecastDao = proxy.roomDb.getPhotoDao()
                        val myCompleteForecast = proxy.buildCompleteForecast(
                            forecastResponse = awkForecast
                        )
                        if (myCompleteForecast != null) {
                            Log.e("CompleteFHKt1", "onAwkForecast:online:myCompleteForecast:notnull")
                            // Saving and delivering run in order on the Room executor, so the
                            // forecast is stored before onSuccess is called and a following
                            // helper's cache lookup can find it.
                            MyRoomDb.executor.execute {
                                completeForecastDao.register(myCompleteForecast)
                                proxy.deliverOrFail(myCompleteForecast)
                            }
                        } else {
                            Log.e("CompleteFHKt1", "onAwkForecast:online:myCompleteForecast:conversion:null")
                            proxy.deliverOrFail(
                                proxy.findCachedForecast(0L)
                            )
                        }
                    } else {
                        Log.e("CompleteFHKt1", "onAwkForecast:online:myCompleteForecast:null")
                        proxy.deliverOrFail(
                            proxy.findCachedForecast(0L)
                        )
                    }
                }

                override fun onAwkForecastError(errorCode: Int, error: String) {
                    Log.d("CompleteFHKt1", "onAwkForecastError::$error")
                    proxy.reportError(errorCode, "onAwkForecastError:Error: $error")
                }

            }
        }

    companion object {
        @JvmField
        var forecastRunning = AtomicBoolean(false)

        /**
         * Lets only one helper at a time proceed to requestForecast. The first compareAndSet
         * claims the flag at once when it is free. Otherwise the loop polls every 500 ms until a
         * finishing helper clears it, and the waiting thread then claims it atomically.
         */
        private fun awaitAndRequest(proxy: CompleteForecastHelper) {
            // Wait until the forecastRunning flag is cleared before requesting a new forecast.
            if (!forecastRunning.compareAndSet(false, true)) {
                while (!forecastRunning.compareAndSet(false, true)) {
                    try {
                        Log.e("CompleteFHKt1", "getForecast:isForecastRunning:")
                        Thread.sleep(500)
                    } catch (ex: Exception) {
                        Log.e("CompleteFHKt1", "getForecast:isForecastRunning+Exception:$ex")
                        // An interrupted or failed sleep is reported to this helper's callback as
                        // -1337, and the loop keeps waiting.
                        proxy.reportError(-1337, "onAwkForecastError:Error: $ex")
                    }
                }
            }
            proxy.requestForecast()
        }
    }

    interface ForecastHelperCallback {
        /**
         * The parameter is nullable, but this class only ever passes a non-null forecast here.
         */
        fun onSuccess(myCompleteForecast: CompleteForecast?)
        /**
         * Codes from this class are -1334 (no forecast), -1336 (token request threw) and -1337
         * (waiting failed). Other codes come unchanged from TokenHelper or WeatherKitApiCall.
         */
        fun onError(errorCode: Int, error: String)
    }
}
