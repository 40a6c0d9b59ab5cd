/*
 * Runs a background pass that turns the user's selected custom weather alerts into notifications,
 * then re-arms or cancels the alarm that starts the next pass. doWork joins each selected alert
 * row with its location row to build a list of CustomAlert objects. It then starts one forecast
 * load per alert, waiting before each start until CompleteForecastHelper.forecastRunning is false.
 * Each forecast callback sets retryDelay, and the callback for the last index calls scheduleNext,
 * which clears the shared running flag. doWork waits on that flag, so its final wait ends only
 * once scheduleNext has run.
 */
package com.pa.weatherapps.service

import android.app.AlarmManager
import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data.CompleteForecast
import app.database.WeatherDatabase
import app.res.ResourceIds2
import app.weather.AlertData
import app.weather.CustomAlert
import com.google.android.gms.maps.model.LatLng
import com.pa.weatherapps.core.utils.GlobalValues
import com.pa.weatherapps.helpers.CompleteForecastHelper
import com.pa.weatherapps.helpers.NotificationHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import java.util.concurrent.atomic.AtomicBoolean

class CustomAlertWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private const val TAG = "CustomAlWo1"

        /**
         * Shared by every worker instance and exposed as a static field. doWork sets it true at
         * the start and only scheduleNext sets it false, which is what lets doWork wait for its
         * forecast callbacks.
         */
        @JvmField
        val running = AtomicBoolean(false)
    }

    /**
     * Decides in scheduleNext whether the alarm is re-armed or cancelled. It becomes true only
     * after at least one alert was loaded, so the non-premium and empty-list exits both cancel the
     * alarm.
     */
    private var hasAlerts = false
    /**
     * Delay in milliseconds handed to the alarm. Each forecast callback overwrites it, so the
     * value written last before scheduleNext runs is the one used. For example, 21900000 after a
     * success is 6 h 5 min, and 300000 with no network is 5 min.
     */
    private var retryDelay = 0L
    /**
     * Filled by doWork in cursor order; each callback compares its index i with the last position
     * of this list to decide whether to reschedule.
     */
    val alerts = ArrayList<CustomAlert>()

    val helper = NotificationHelper(context)

    /**
     * Clears running first, which releases the wait loop at the end of doWork. It then re-arms the
     * alarm with retryDelay if alerts were found, or cancels it otherwise.
     */
    private fun scheduleNext() {
        running.set(false)
        if (hasAlerts) {
            ServicesAlarmBroadcastReceiverT.setCustomAlertsServiceAlarm(
                applicationContext,
                retryDelay,
                false
            )
        } else {
            ServicesAlarmBroadcastReceiverT.cancelCustomAlertsServiceAlarm(applicationContext)
        }
    }

    /**
     * Chooses the retry from the error text: a host-resolution failure goes to the connectivity
     * check, and any other error waits half an hour.
     */
    private fun handleForecastError(error: String) {
        Log.e(TAG, "forecastError:error:" + error)
        if (error.contains("Unable to resolve host")) {
            handleNoInternet()
        } else {
            retryDelay = AlarmManager.INTERVAL_HALF_HOUR
        }
    }

    /**
     * Starts a forecast load for one alert; i is the alert's position in alerts. The callbacks run
     * when the load finishes, not during this call.
     */
    private fun getForecast(alert: CustomAlert, i: Int) {
        Log.e(TAG, "getForecast:i:" + i)
        Log.e(TAG, "getForecast:size:" + alerts.size)
        val completeForecastHelper = CompleteForecastHelper(
            context,
            alert.locationId,
            alert.latLng,
            alert.country,
            alert.timezoneId,
            object : CompleteForecastHelper.ForecastHelperCallback {
                override fun onSuccess(completeForecast: CompleteForecast?) {
                    Log.e(TAG, "getForecast:onForecastHelperSuccess:" + completeForecast)
                    val forecastHourlyHours = completeForecast?.forecastHourlyHours
                    if (forecastHourlyHours != null && forecastHourlyHours.isNotEmpty()) {
                        helper.showCustomAlertNotification(alert, forecastHourlyHours)
                    }
                    retryDelay = 21900000L
                    // Only the callback for the last index reschedules. With 3 alerts that is i ==
                    // 2; with a single alert, size - 1 is 0, so i == 0 reschedules.
                    if (i >= alerts.size - 1) {
                        scheduleNext()
                    }
                }

                override fun onError(errorCode: Int, str: String) {
                    Log.e(TAG, "getForecast:onForecastHelperError" + str)
                    if (WeatherUtilities.isNetworkAvailable(context)) {
                        handleForecastError(getStringById(ResourceIds2.noInternetMessage))
                    } else {
                        handleForecastError(str + ":" + errorCode)
                    }
                    // handleNoInternet may already have called scheduleNext; this call re-arms the
                    // alarm again with the same retryDelay.
                    if (i >= alerts.size - 1) {
                        scheduleNext()
                    }
                }
            })
        completeForecastHelper.startLoading()
    }

    private fun getStringById(i: Int): String {
        return context.resources.getString(i)
    }

    /**
     * Acts only when the network is really down. It sets a 5-minute retry, shows the no-internet
     * notification and reschedules at once, even when this is not the last alert's callback.
     */
    private fun handleNoInternet() {
        if (!WeatherUtilities.isNetworkAvailable(context)) {
            Log.e(TAG, "doWork:noInternet")
            retryDelay = 300000L
            helper.showNoInternetAlert(GlobalValues.ALERT_CUSTOM_NOTIFICATION)
            scheduleNext()
        }
    }

    /**
     * Returns success on every path and never asks WorkManager to retry; scheduleNext sets up the
     * next run.
     */
    override fun doWork(): ListenableWorker.Result {
        Log.e(TAG, "doWork")
        running.set(true)
        helper.removeInternetRetryFlag(GlobalValues.ALERT_CUSTOM_NOTIFICATION)
        // Non-premium users get no alerts. hasAlerts is still false here, so scheduleNext cancels
        // the alarm.
        if (!WeatherUtilities.isPremium(context)) {
            scheduleNext()
            return ListenableWorker.Result.success()
        }
        val weatherDatabase = WeatherDatabase(context)
        val customAlertsCursor = weatherDatabase.customAlertsCursor
        while (customAlertsCursor.moveToNext()) {
            // Only rows with selected == 1 become alerts.
            if (customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("selected")) == 1) {
                Log.e(TAG, "customAlertAwks:customAlerts")
                val locationId =
                    customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("location_id"))
                val locationCursor = weatherDatabase.getLocationCursor(locationId)
                // An alert whose location row is missing is skipped, but its location cursor is
                // still closed below.
                if (locationCursor.moveToFirst()) {
                    val latitude = locationCursor.getString(locationCursor.getColumnIndex("latitude"))
                    val longitude = locationCursor.getString(locationCursor.getColumnIndex("longitude"))
                    // Coordinates are stored as text and parsed here; a non-numeric value throws
                    // NumberFormatException out of doWork.
                    val latLng = LatLng(latitude.toDouble(), longitude.toDouble())
                    val locationName = locationCursor.getString(locationCursor.getColumnIndex("location_name"))
                    val timezone = locationCursor.getString(locationCursor.getColumnIndex("timezone"))
                    val countryCode = locationCursor.getString(locationCursor.getColumnIndex("country_code"))
                    val precipChance =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("precip_chance"))
                    val precipChanceMode =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("precip_chance_mode"))
                    val precipChanceRange =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("precip_chance_range"))
                    val precipIntensity =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("precip_intensity"))
                    val precipIntensityMode =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("precip_intensity_mode"))
                    val precipIntensityRange =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("precip_intensity_range"))
                    val temperature =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("temperature"))
                    val temperatureMode =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("temperature_mode"))
                    val temperatureRange =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("temperature_range"))
                    val windSpeed =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("wind_speed"))
                    val windSpeedMode =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("wind_speed_mode"))
                    val windSpeedRange =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("wind_speed_range"))
                    val cloudCoverage =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("cloud_coverage"))
                    val cloudCoverMode =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("cloud_coverage_mode"))
                    val cloudCoverRange =
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("cloud_coverage_range"))
                    val alertData = AlertData(
                        precipChance, precipChanceMode, precipChanceRange,
                        precipIntensity, precipIntensityMode, precipIntensityRange,
                        temperature, temperatureMode, temperatureRange,
                        windSpeed, windSpeedMode, windSpeedRange,
                        cloudCoverage, cloudCoverMode, cloudCoverRange,
                        customAlertsCursor.getInt(customAlertsCursor.getColumnIndex("fog"))
                    )
                    Log.e(TAG, "customAlertAwks:countryCode:" + countryCode)
                    // Alerts for locations without a country code are dropped, because CustomAlert
                    // carries the code into the forecast load.
                    if (countryCode != null && countryCode.isNotEmpty()) {
                        this.alerts.add(
                            CustomAlert(
                                locationId,
                                locationName,
                                latLng,
                                countryCode,
                                timezone,
                                alertData
                            )
                        )
                    }
                }
                locationCursor.close()
            }
        }
        customAlertsCursor.close()
        weatherDatabase.close()
        // With no usable alerts, hasAlerts stays false and the alarm is cancelled.
        if (this.alerts.size == 0) {
            Log.e(TAG, "customAlertAwks:No:" + this.alerts.size)
            scheduleNext()
            return ListenableWorker.Result.success()
        }
        Log.e(TAG, "customAlertAwks:Size:" + this.alerts.size)
        hasAlerts = true
        val size = this.alerts.size
        // Starts the loads one after another, polling every 500 ms until no load holds
        // CompleteForecastHelper.forecastRunning. The callbacks may arrive after the loop has
        // moved on to later alerts.
        for (index in 0 until size) {
            Log.e(TAG, "customAlertAwk:forecastrunning:" + CompleteForecastHelper.forecastRunning.get())
            // Wait until no other forecast load is in progress
            while (CompleteForecastHelper.forecastRunning.get()) {
                Log.e(TAG, "doWork:customAlertAwk:" + CompleteForecastHelper.forecastRunning.get())
                try {
                    Thread.sleep(500)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Log.e(TAG, "customAlertAwk:forecastrunning:" + CompleteForecastHelper.forecastRunning.get())
            getForecast(this.alerts[index], index)
        }
        // Keep the worker alive until the last forecast callback has rescheduled
        while (running.get()) {
            Thread.sleep(500)
        }
        return ListenableWorker.Result.success()
    }
}
