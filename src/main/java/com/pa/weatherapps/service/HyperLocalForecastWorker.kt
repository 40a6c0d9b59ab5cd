/*
 * Runs as a WorkManager job that reads one alert subscription from its input data, shows a nearby
 * rain or storm notification from a stored forecast, refreshes home-screen widgets and sets the
 * next alarm. doWork decides whether any work is needed, copies the subscription fields, then
 * starts a plain thread that loads the forecast from Room and passes it to onForecastLoaded. That
 * thread ends its run through scheduleNextRun, or by clearing the shared running flag directly.
 * Meanwhile doWork polls the flag every half second and returns only once it is cleared, so every
 * path on the thread must clear it.
 */
package com.pa.weatherapps.service

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data.CompleteForecast
import app.database.WeatherDatabase
import res.StringIds
import app.weather.AlertSubscription
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.pa.appleweatherkit.model.Hours
import com.pa.appleweatherkit.model.Minutes
import com.pa.weatherapps.helpers.NotificationHelper
import com.pa.weatherapps.helpers.TimeUtils
import com.pa.weatherapps.helpers.WeatherTextHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import com.pa.weatherapps.roomdb.MyRoomDb
import com.pa.weatherapps.widget.WidgetCurrentWeather
import com.pa.weatherapps.widget.WidgetMinutelyForecast
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import widget.PremiumWidgetHelper
import widget.SunQualityWidget
import widget.WidgetUpdater

class HyperLocalForecastWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    /**
     * Set to true only in doWork once the job has something to do; it decides whether
     * scheduleNextRun sets the next alarm or cancels it.
     */
    private var useAlarmTimer = false
    /**
     * Delay in milliseconds before the next alarm; it is set just before each scheduleNextRun
     * call, either to 30 minutes or to the hours limit.
     */
    private var retryDelayMillis =0L
    /**
     * Room key of the forecast to load, copied from the subscription's locationId.
     */
    private var forecastId = 0
    private var latLng: LatLng? = null
    private var showAlerts = false
    private var hasWidgets: Boolean = false
    private var country = ""
    private var timezone = ""
    private var locationName: String = ""
    private val prefs: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Stays -1 until doWork copies the subscription's alertType; only the value 10 enables the
     * show-alerts preference and forces a run.
     */
    private var alertCode = -1

    private val notifier = NotificationHelper(context)

    /**
     * Premium status is read once when the worker is built; later changes apply from the next run.
     */
    private var widgetsEnabled = WeatherUtilities.isPremium(context)

    // Widgets
    private val appWidgetManager = AppWidgetManager.getInstance(context)
    /**
     * Each ID array holds the widgets of one provider that are placed when the worker is
     * constructed; an empty array means none of that type are placed.
     */
    private val sunQualityWidgetIds: IntArray =
        appWidgetManager.getAppWidgetIds(
            ComponentName(context, SunQualityWidget::class.java)
        )

    private val minutelyWidgetIds: IntArray =
        appWidgetManager.getAppWidgetIds(
            ComponentName(context, WidgetMinutelyForecast::class.java)
        )

    private val currentWidgetIds: IntArray =
        appWidgetManager.getAppWidgetIds(
            ComponentName(context, WidgetCurrentWeather::class.java)
        )

    /**
     * The plain updater refreshes widgets for non-premium users, and the premium helper draws them
     * from forecast data.
     */
    private val widgetUpdates = WidgetUpdater(context)
    private val widgetUpdater = PremiumWidgetHelper(context)

    companion object {
        // Shared across every worker instance in the process; doWork spins while it is true, and
        // scheduleNextRun or onForecastLoaded clears it to release that loop.
        private val running = AtomicBoolean(false)
        private fun loadForecastAndShow(worker: HyperLocalForecastWorker
        ) {

            // Only the first matching row is used; an empty result schedules a retry after 30
            // minutes (1,800,000 ms) instead of failing the job.
            val forecasts =
                MyRoomDb.getDatabase(worker.context.applicationContext).getPhotoDao()
                    .getForecastsById(worker.forecastId)

            if (forecasts.isNotEmpty()) {
                Log.e("HyperLocalFW1", "getForecastId:Forecasts: ${forecasts.size}")
                worker.onForecastLoaded(forecasts[0])
            } else {
                worker.retryDelayMillis = 1000L * 60 * 30
                worker.scheduleNextRun()
            }
        }
    }

    private fun scheduleNextRun(
    ) {
        // Cleared first so the waiting doWork loop can finish whether an alarm is set or
        // cancelled.
        running.set(false)
        if (useAlarmTimer) {
            ServicesAlarmBroadcastReceiverT.setHyperAlertAlarm(
                applicationContext, retryDelayMillis,
                false
            )
        } else {
            ServicesAlarmBroadcastReceiverT.cancelWarningMonitorHyperAlertAlarm(applicationContext)
        }
    }

    private fun runInBackground() {
        // The forecast is loaded on its own thread while doWork blocks and polls the running flag
        // until this thread finishes.
        Thread { loadForecastAndShow(this) }.start()
    }

    private fun getHoursLimit(): Int {
        // The preference is stored as a string, so "6" becomes 6; a missing key falls back to the
        // string default, and any parse failure falls back to 3 hours.
        return try {
            prefs.getString(
                getStringRes(StringIds.hoursLimitKey),
                getStringRes(StringIds.hoursLimitDefault)
            )!!.toInt()
        } catch (e: Exception) {
            Log.e("HyperLocalFW1", "getHyperLocalAlertsWarningTime:hoursLimit:$e")
            3
        }
    }


    private fun getStringRes(stringId: Int): String {
        return context.resources.getString(stringId)
    }


    private fun loadShowAlertsPref() {
        // Only subscriptions of type 10 read the preference, and it stays false unless the user is
        // also premium.
        if (alertCode == 10) {
            showAlerts = prefs.getBoolean(getStringRes(StringIds.showAlertsKey), false)
            showAlerts = showAlerts && widgetsEnabled
        }
    }

    private fun onForecastLoaded(myCompleteForecast: CompleteForecast?) {
        Log.e("HyperLocalFW1", "setCurrentWeatherData:myCompleteForecast:$myCompleteForecast")
        // A null forecast is treated the same as a missing row and is retried after 30 minutes.
        if (myCompleteForecast == null) {
            retryDelayMillis = 1000L * 60 * 30
            scheduleNextRun()
        } else {
            Log.e("HyperLocalFW1", "setCurrentWeatherData:showAlerts:$showAlerts")

            // Alert checks run before any widget update; they are not gated by showAlerts.
            showHyperLocalAlerts(locationName, myCompleteForecast)

            if (widgetsEnabled) {
                //Sunquality Widget
                if (sunQualityWidgetIds.isNotEmpty()) {
                    widgetUpdater.updateSunQualityWidgets(myCompleteForecast, locationName)
                }
            }

            if (widgetsEnabled) {
                //current weather widget
                if (currentWidgetIds.isNotEmpty()) {
                    widgetUpdater.updateCurrentWeatherWidgets(myCompleteForecast, locationName)
                }
            }

            if (widgetsEnabled) {
                //minutely
                if (minutelyWidgetIds.isNotEmpty()) {
                    widgetUpdater.updateMinutelyForecastWidgets(myCompleteForecast, locationName)
                }
            }


            // The next run comes after hoursLimit hours, for example 3 × 3,600,000 = 10,800,000
            // ms; otherwise only the flag is cleared, and no alarm is set or cancelled.
            if (showAlerts || hasWidgets) {
                retryDelayMillis = 1000L * 60 * 60 * getHoursLimit()
                scheduleNextRun()
            } else {
                running.set(false)
            }

        }
    }


    private fun updateWidgetFlags() {
        //check if has forecast widgets
        if (widgetsEnabled) {
            // Premium users count as having widgets when any of the three widget types is placed.
            hasWidgets = if (sunQualityWidgetIds.isNotEmpty()) {
                true
            } else {
                if (minutelyWidgetIds.isNotEmpty()) {
                    true
                } else {
                    currentWidgetIds.isNotEmpty()
                }
            }
        } else {
            // Without premium, placed widgets get the plain refresh and hasWidgets stays false, so
            // widgets alone never keep the alarm running.
            if (sunQualityWidgetIds.isNotEmpty()) {
                widgetUpdates.updateSunQualityWidgets()
            }
            if (minutelyWidgetIds.isNotEmpty()) {
                widgetUpdates.updateMinutelyForecastWidgets()
            }
            if (currentWidgetIds.isNotEmpty()) {
                widgetUpdates.updateCurrentWeatherWidgets()
            }
        }
    }

    private fun showHyperLocalAlerts(
        location: String,
        myCompleteForecast: CompleteForecast
    ) {
        // The gaps below are computed from epoch milliseconds, so the calendar's time zone does
        // not change them.
        val currentCal = Calendar.getInstance()
        val tz: TimeZone = TimeZone.getTimeZone(myCompleteForecast.timezone)
        currentCal.timeZone = tz

        val weatherText = WeatherTextHelper(context)

        try {
            val forecastMinutes: List<Minutes>? = myCompleteForecast.forecastNextHourMinutes
            if (!forecastMinutes.isNullOrEmpty()) {

                Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:forecastNextHourMinutes:${forecastMinutes.size}")
                // Scans minutes in list order and alerts on the first future minute whose
                // intensity is above 0.030; on an alert it returns, so hourly storms are not
                // checked in that run.
                for(minutes in forecastMinutes){
                    val alertTime = TimeUtils.toEpochMillis(minutes.startTime!!, myCompleteForecast.timezone)
                    if (alertTime >= currentCal.timeInMillis){
                        if (minutes.precipitationIntensity != null && minutes.precipitationIntensity!! > 0.030) {
                            // Integer division truncates, so a minute starting 90 seconds away
                            // gives 1 and one starting 59 seconds away gives 0.
                            val minsDif = ((alertTime - currentCal.timeInMillis) / (1000 * 60)).toInt()
                            Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:minsDif:$minsDif")
                            if (minsDif < 1) {
                                //if less than 1 min, skip to next minute
                                continue
                            }
                            val alertTypeString = getStringRes(StringIds.rainTitleRes)
                            val minsToHappen = "$minsDif ${getStringRes(StringIds.minutesUnitRes)}"
                            val title = "$location - $alertTypeString - ${weatherText.formatPrecipitation(minutes.precipitationIntensity!!, true)}"
                            val text = String.format(
                                Locale.getDefault(), getStringRes(StringIds.messageFormatRes),
                                alertTypeString, minsToHappen
                            )

                            //save notification
                            val myDb = WeatherDatabase(context)
                            // Only minute-level rain alerts are saved to the notification history;
                            // hourly storm alerts are shown but not saved.
                            myDb.saveNotification(title, text)

                            notifier.showHyperLocalAlertNotification(title, text)
                            myDb.close()
                            return
                        }else{
                            Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:rain:low:")
                        }
                    }
                }
            } else {
                Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:no:minutes")
            }

            // Reached when no minute qualified or no minute data exists, and then looks for the
            // first storm hour within the limit.
            val forecastHours: List<Hours>? = myCompleteForecast.forecastHourlyHours
            if (!forecastHours.isNullOrEmpty()) {
                var hourDif = 0
                var counter = 0

                Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:forecastHourlyHours:${forecastHours.size}")
                // The same preference limits both the search window and the reschedule delay in
                // onForecastLoaded.
                val hoursLimit: Int = getHoursLimit()
                Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:currentCal:${currentCal.timeInMillis}")
                Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:hoursLimit:$hoursLimit")
                for (hours in forecastHours) {
                    counter +=1
                    val alertTime = TimeUtils.toEpochMillis(hours.forecastStart!!, myCompleteForecast.timezone)
                    Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:time:$alertTime")
                    //alert only time is latter then current time
                    if (alertTime >= currentCal.timeInMillis) {
                        // Truncated to whole hours, so an hour starting 2.5 hours away gives 2 and
                        // is checked when the limit is 3.
                        hourDif = ((alertTime - currentCal.timeInMillis) / (1000 * 60 * 60)).toInt()
                        Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:hourDif:$hourDif")
                        if (hourDif >= 1) {//if less than 1 hours, skip to next hour
                            // The first future hour past the limit ends the scan, because the loop
                            // treats later entries as further away.
                            if (hourDif <= hoursLimit) {
                                Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:cc:${hours.conditionCode}")
                                if(weatherText.isStormCondition(hours.conditionCode!!)){
                                    val hoursToHappen = "$hourDif ${getStringRes(StringIds.hoursUnitRes)}"
                                    val title = "$location -  ${hours.conditionCode}"
                                    val text = String.format(
                                        Locale.getDefault(), getStringRes(StringIds.messageFormatRes),
                                        weatherText.describeCondition(hours.conditionCode!!), hoursToHappen
                                    )

                                    Log.e("HyperLocalFW1", "showHyperLocalAlertsNotificationTitle:$title")
                                    Log.e("HyperLocalFW1", "showHyperLocalAlertsNotificationText:$text")

                                    notifier.showHyperLocalAlertNotification(
                                        title,
                                        text
                                    )
                                    // At most one storm notification is shown per run.
                                    break
                                }else{
                                    Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:no:rain:")
                                }

                            } else {
                                //not within warning time limit
                                break
                            }
                        }
                    }
                }
                Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:count:$counter")
            }

        } catch (e: Exception) {
            Log.e("HyperLocalFW1", "showHyperLocalAlertsNotification:Exception:${e.message}")
        }
    }


    override fun doWork(): Result {
        // Set before parsing so the background thread and the wait loop below share the same flag.
        running.set(true)

        val myAlertString = inputData.getString("MY_ALERT_DATA")
        Log.e("HyperLocalFW1", "myAlertString:$myAlertString")

        // No subscription data means nothing to do, and the job reports success without setting or
        // cancelling an alarm.
        if (myAlertString == null) return Result.success()

        val myAlert: AlertSubscription? =
            Gson().fromJson(myAlertString, AlertSubscription::class.java)
        Log.e("HyperLocalFW1", "myAlert:$myAlert")

        if (myAlert == null) return Result.success()
        alertCode = myAlert.alertType
        // Must run after alertCode is set, because it checks for the value 10.
        loadShowAlertsPref()

        updateWidgetFlags()
        Log.e("HyperLocalFW1", "forecastWidget:$hasWidgets")

        // Type 10 subscriptions always load the forecast, even when alerts are off and no widgets
        // are placed.
        if (showAlerts || hasWidgets || alertCode == 10) {
            useAlarmTimer = true
            forecastId = myAlert.locationId
            locationName = myAlert.locationName
            country = myAlert.country
            timezone = myAlert.timezone
            latLng = LatLng(myAlert.latitude, myAlert.longitude)
            runInBackground()
        } else {
            Log.e("HyperLocalFW1", "doWork:1")
            // useAlarmTimer is still false here, so this cancels the alarm for runs with nothing
            // to do.
            scheduleNextRun()
            return Result.success()
        }

        // Blocks the worker thread until the background load clears the flag, so WorkManager sees
        // the job as running until then.
        while (running.get()) {
            Thread.sleep(500)
        }

        return Result.success()
    }

}
