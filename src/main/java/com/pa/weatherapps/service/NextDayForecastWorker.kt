/*
 * A synchronous WorkManager worker that posts a next-day forecast notification for one subscribed
 * location and then re-arms or cancels its own alarm. doWork parses an AlertSubscription from JSON
 * input data. If the next-day preference is on and notifications are allowed, it copies the
 * subscription into instance fields and starts a thread that loads stored forecasts from Room and
 * posts the notification. doWork then polls the shared isRunning flag until that thread clears it
 * in scheduleNextAlarm. The delay chosen on each path (5 minutes offline, 30 minutes without a
 * forecast, 0 after a normal run) and the repeating flag decide which alarm call is made.
 */
package com.pa.weatherapps.service

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data.CompleteForecast
import app.weather.AlertSubscription
import app.res.ResourceIds2
import app.database.WeatherDatabase
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.pa.weatherapps.core.utils.GlobalValues
import com.pa.weatherapps.helpers.NotificationHelper
import com.pa.weatherapps.helpers.WeatherTextHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import com.pa.weatherapps.roomdb.MyRoomDb
import java.util.concurrent.atomic.AtomicBoolean

class NextDayForecastWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    private val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
    private val notificationHelper = NotificationHelper(context)

    /**
     * When false, scheduleNextAlarm cancels the alarm instead of setting it; it becomes true only
     * once the preference check passes.
     */
    private var repeating: Boolean = false
    /**
     * Zero selects the regular alarm call; a non-zero value is passed as the retry delay, for
     * example 1000 * 60 * 30 = 1,800,000 ms.
     */
    private var nextDelayMillis: Long = 0

    private var alertId = 0
    private var alertTitle = ""
    private var subtitle = ""
    private var forecastLabel = ""
    private var alertLocation: LatLng? = null

    companion object {
        /**
         * Held in the companion, so it is shared by every instance. It is set on entry and cleared
         * only in scheduleNextAlarm.
         */
        @JvmField
        val isRunning = AtomicBoolean(false)
    }

    override fun doWork(): Result {
        isRunning.set(true)
        notificationHelper.removeInternetRetryFlag(GlobalValues.ALERT_NEXT_DAY_SUMMARY)

        val myAlertString = inputData.getString("MY_ALERT_DATA")
        Log.e("NxtDFWorker1", "myAlertString:$myAlertString")
        // Missing input or an unparsable null subscription ends the work as a success without
        // touching the alarm.
        myAlertString ?: return Result.success()
        val myAlert: AlertSubscription? =
            Gson().fromJson(myAlertString, AlertSubscription::class.java)
        Log.e("NxtDFWorker1", "myAlert:$myAlert")
        myAlert ?: return Result.success()

        if (preferences.getBoolean(
                context.getString3(ResourceIds2.next_day_notification_pref_key), false
            ) && WeatherUtilities.areNotificationsAllowed(context)
        ) {
            Log.e("NxtDFWorker1", "doWork:notification:yes")
            if (!WeatherUtilities.isInternetAvailable(context)) {
                // Data connection is not available
                nextDelayMillis = 1000L * 60 * 5

                notificationHelper.showNoInternetAlert(GlobalValues.ALERT_NEXT_DAY_SUMMARY)

                // repeating must be set before scheduling, otherwise the alarm would be cancelled
                // instead of re-armed after 300,000 ms.
                repeating = true
                scheduleNextAlarm()
                return Result.failure()
            }

            repeating = true
            // These fields are written here and read later by the forecast thread and by
            // showForecastNotification.
            alertId = myAlert.locationId
            alertTitle = myAlert.locationName
            subtitle = myAlert.country
            forecastLabel = myAlert.timezone
            alertLocation = LatLng(myAlert.latitude, myAlert.longitude)
            this.startForecastThread()

            // Wait until the forecast thread has scheduled the next alarm
            while (isRunning.get()) {
                // Sleeps in 500 ms steps, so doWork returns only after the forecast thread has
                // reached scheduleNextAlarm and the next alarm has been set.
                Thread.sleep(500)
            }
        } else {
            Log.e("NxtDFWorker1", "doWork:notification:no")
            // With repeating still false, this call cancels the alarm.
            this.scheduleNextAlarm()
        }
        return Result.success()
    }

    private fun Context.getString3(myId: Int): String {
        return this.resources.getString(myId)
    }

    private fun startForecastThread() {
        Thread {
            val myCompleteForecasts =
                MyRoomDb.getDatabase(context.applicationContext).getPhotoDao().getForecastsById(alertId)
            if (myCompleteForecasts.isNotEmpty()) {
                Log.e("NxtDFWorker1", "getForecastId:Forecasts: ${myCompleteForecasts.size}")

                showForecastNotification(myCompleteForecasts[0])
            } else {
                nextDelayMillis = 1000L * 60 * 30

                this.scheduleNextAlarm()
            }
        }.start()
    }

    /**
     * A null forecast is treated like an empty list: the worker retries in 30 minutes.
     */
    private fun showForecastNotification(myCompleteForecast: CompleteForecast?) {
        Log.e("NxtDFWorker1", "setCurrentWeatherData:myCompleteForecast:$forecastLabel")
        if (myCompleteForecast == null) {
            nextDelayMillis = 1000L * 60 * 30

            this.scheduleNextAlarm()
            return
        }

        val title = "$alertTitle - ${context.getString3(ResourceIds2.next_day_forecast_title)}"
        val details = WeatherTextHelper(context).buildDayDetails(myCompleteForecast)
        // Empty details post nothing and store nothing, but the delay is still reset to 0, so the
        // regular alarm is set.
        if (details.isNotEmpty()) {
            NotificationHelper(context).showNextDaySummaryNotification(title, details)

            // Store in database
            val dbHelper = WeatherDatabase(context)
            // Each notification shown is also saved with the same title and details; the helper is
            // closed right after.
            dbHelper.saveNotification(title, details)
            dbHelper.close()
        }

        nextDelayMillis = 0

        this.scheduleNextAlarm()
    }

    private fun scheduleNextAlarm() {
        // Clearing the flag first is what releases the polling loop in doWork.
        isRunning.set(false)
        if (repeating) {
            if (nextDelayMillis == 0L) {
                // The regular path passes 0 with false; the retry path passes the delay with true.
                ServicesAlarmBroadcastReceiverT.setNextDayForecastAlarm(
                    applicationContext, 0, false
                )
            } else {
                ServicesAlarmBroadcastReceiverT.setNextDayForecastAlarm(
                    applicationContext, nextDelayMillis, true
                )
            }
        } else {
            ServicesAlarmBroadcastReceiverT.cancelNextDayForecastAlarm(applicationContext)
        }
    }
}
