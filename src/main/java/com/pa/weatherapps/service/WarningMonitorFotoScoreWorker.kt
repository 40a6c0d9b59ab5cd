/*
 * Runs one alert subscription, passed as JSON in the input data. It refreshes home-screen widgets
 * and sends FotoScore, weather-monitor and warning notifications according to preferences. doWork
 * decodes the subscription, loads settings and widget state, and copies the location id and name
 * into fields. It then starts a thread that reads stored forecasts for that id from Room, while
 * doWork polls the shared running flag every 500 ms. The thread's processCurrentWeather sends
 * notifications and refreshes widgets, then calls scheduleNextCheck or clears running directly,
 * which lets doWork return. fromAlertData and retryDelayMillis decide whether scheduleNextCheck
 * re-arms or cancels the alarm.
 */
package com.pa.weatherapps.service

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data.CompleteForecast
import app.database.WeatherDatabase
import app.log.NumericStrings
import app.weather.AlertSubscription
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.pa.weatherapps.R
import com.pa.weatherapps.helpers.NotificationHelper
import com.pa.weatherapps.helpers.TimeUtils
import com.pa.weatherapps.helpers.WeatherTextHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import com.pa.weatherapps.roomdb.MyRoomDb
import com.pa.weatherapps.widget.WidgetCurrentWeather
import com.pa.weatherapps.widget.WidgetMinutelyForecast
import widget.PremiumWidgetHelper
import widget.SunQualityWidget
import widget.WidgetUpdater
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Worker that monitors current weather, weather alerts, and FotoScore.
 * Updates widgets and sends weather monitor, warning, or FotoScore notifications
 * depending on user settings and the FotoScore threshold.
 */
public class WarningMonitorFotoScoreWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Set from the subscription's alert type. The value 99 suppresses every notification in
     * processCurrentWeather but still lets widgets refresh.
     */
    private var alertMode = -1
    private val notifier = NotificationHelper(context)

    /**
     * Either "NO" or an integer score that the FotoScore must reach, compared in
     * showFotoscoreAlert.
     */
    private var fotoScoreThreshold = ""
    private var fotoScoreAlert = false
    private var anyNotification = false
    private var showWarnings = false
    private var showWeatherMonitor = false
    private var forecastWidget = false
    /**
     * Premium status is read once at construction. It gates the FotoScore alert and decides which
     * widget-refresh path is used.
     */
    private var hasWidgets = WeatherUtilities.isPremium(context)

    private val widgetManager = AppWidgetManager.getInstance(context)
    /**
     * Widget ids are captured at construction. An empty array means no instance of that widget is
     * placed.
     */
    private val sunQualityWidgetIds =
        widgetManager.getAppWidgetIds(
            ComponentName(context, SunQualityWidget::class.java)
        )
    private val minutelyWidgetIds =
        widgetManager.getAppWidgetIds(
            ComponentName(context, WidgetMinutelyForecast::class.java)
        )
    private val currentWidgetIds =
        widgetManager.getAppWidgetIds(
            ComponentName(context, WidgetCurrentWeather::class.java)
        )

    /**
     * Used for refreshes without forecast data when not premium. widgetRefresher pushes the loaded
     * forecast into premium widgets.
     */
    private val widgetUpdater = WidgetUpdater(context)
    private val widgetRefresher = PremiumWidgetHelper(context)

    /**
     * Becomes true only after a subscription is decoded and something is enabled. Only then does
     * scheduleNextCheck re-arm the alarm instead of cancelling it.
     */
    private var fromAlertData = false
    /**
     * 30 minutes when no forecast is available, 4 hours after a successful pass.
     */
    private var retryDelayMillis = 0L
    /**
     * Location id read by getForecastId on the worker thread.
     */
    private var forecastId = 0
    private var locationName = ""
    private var alertSource = ""
    private var alertTitle = ""
    private var location: LatLng? = null

    /**
     * Clears the running flag and schedules the next run, or cancels the alarm.
     */
    private fun scheduleNextCheck() {
        // Clearing the shared flag first releases doWork's polling loop, whichever branch follows.
        running.set(false)
        if (fromAlertData) {
            ServicesAlarmBroadcastReceiverT.setWarningMonitorAlertAlarm(
                applicationContext,
                retryDelayMillis,
                false
            )
        } else {
            ServicesAlarmBroadcastReceiverT
                .cancelWarningMonitorHyperAlertAlarm(applicationContext)
        }
    }

    /**
     * Loads the stored forecast on a background thread.
     */
    private fun startWorkerThread() {
        // The load runs on its own thread. doWork waits on the running flag rather than joining
        // this thread.
        object : Thread() {
            override fun run() {
                getForecastId(this@WarningMonitorFotoScoreWorker)
            }
        }.start()
    }

    /**
     * Returns a string resource by its resource ID.
     */
    private fun getStringRes(stringId: Int): String {
        return context.resources.getString(stringId)
    }

    /**
     * Loads notification and threshold preferences.
     */
    private fun loadPreferences() {
        showWarnings =
            preferences.getBoolean(
                getStringRes(R.string.pref_key_show_warnings),
                false
            )

        showWeatherMonitor =
            preferences.getBoolean(
                getStringRes(R.string.pref_key_weather_monitor),
                false
            )

        // The default argument is a non-null resource string, which the non-null assertion relies
        // on.
        fotoScoreThreshold =
            preferences.getString(
                getStringRes(R.string.pref_key_fotoscore_alert),
                getStringRes(R.string.fotoscore_alert_default)
            )!!

        // FotoScore alerts count as enabled only for premium users whose chosen threshold differs
        // from the default entry.
        fotoScoreAlert =
            hasWidgets &&
            fotoScoreThreshold != getStringRes(R.string.fotoscore_alert_default)

        // Leaves out forecastWidget, so for alert type 99 it tells whether only widgets are in
        // play.
        anyNotification =
            showWarnings ||
            showWeatherMonitor ||
            fotoScoreAlert
    }

    /**
     * Sends the enabled notifications, refreshes widgets and schedules the next run.
     */
    private fun processCurrentWeather(myCompleteForecast: CompleteForecast?) {
        Log.e(
            "WarMonHyLoAW1",
            "setCurrentWeatherData:myCompleteForecast:$myCompleteForecast"
        )

        if (myCompleteForecast == null) {
            // 30 * 60 * 1000 = 1800000 ms before retrying when no forecast was passed in.
            retryDelayMillis = 30 * 60 * 1000L
            scheduleNextCheck()
            return
        }

        Log.e(
            "WarMonHyLoAW1",
            "setCurrentWeatherData:showWarnings:$showWarnings"
        )

        Log.e(
            "WarMonHyLoAW1",
            "setCurrentWeatherData:showWeatherMonitor:$showWeatherMonitor"
        )

        Log.e(
            "WarMonHyLoAW1",
            "setCurrentWeatherData:fotoScoreAlert:$fotoScoreAlert"
        )

        // Alert type 99 skips every notification below, while the widget refreshes after this
        // block still run.
        if (alertMode != 99) {
            if (fotoScoreAlert) {
                showFotoscoreAlert(myCompleteForecast)
            }

            if (showWeatherMonitor) {
                showWeatherMonitorNotification(
                    locationName,
                    myCompleteForecast
                )
            }

            if (showWarnings) {
                showWarningNotifications(
                    locationName,
                    myCompleteForecast
                )
            }
        }

        // Each premium widget type is refreshed only when at least one instance is placed.
        if (hasWidgets && sunQualityWidgetIds.isNotEmpty()) {
            widgetRefresher.updateSunQualityWidgets(
                myCompleteForecast,
                locationName
            )
        }

        if (hasWidgets && currentWidgetIds.isNotEmpty()) {
            widgetRefresher.updateCurrentWeatherWidgets(
                myCompleteForecast,
                locationName
            )
        }

        if (hasWidgets && minutelyWidgetIds.isNotEmpty()) {
            widgetRefresher.updateMinutelyForecastWidgets(
                myCompleteForecast,
                locationName
            )
        }

        if (
            showWarnings ||
            showWeatherMonitor ||
            forecastWidget ||
            fotoScoreAlert
        ) {
            // 4 * 60 * 60 * 1000 = 14400000 ms until the next regular check.
            retryDelayMillis = 4 * 60 * 60 * 1000L

            // For type 99 with a notification enabled, only the running flag is cleared, and the
            // alarm is neither set nor cancelled. In every other case the next check is scheduled.
            if (alertMode == 99) {
                if (!anyNotification) {
                    scheduleNextCheck()
                } else {
                    running.set(false)
                }
            } else {
                scheduleNextCheck()
            }
        }
    }

    /**
     * Records whether any forecast widget is placed, or updates the placed widgets
     * through the widget updater when [hasWidgets] is off.
     */
    private fun updateWidgetVisibility() {
        // The premium path only records whether any widget is placed. The non-premium path
        // refreshes placed widgets directly and leaves forecastWidget false.
        if (hasWidgets) {
            forecastWidget =
                sunQualityWidgetIds.isNotEmpty() ||
                minutelyWidgetIds.isNotEmpty() ||
                currentWidgetIds.isNotEmpty()
        } else {
            if (sunQualityWidgetIds.isNotEmpty()) {
                widgetUpdater.updateSunQualityWidgets()
            }

            if (minutelyWidgetIds.isNotEmpty()) {
                widgetUpdater.updateMinutelyForecastWidgets()
            }

            if (currentWidgetIds.isNotEmpty()) {
                widgetUpdater.updateCurrentWeatherWidgets()
            }
        }
    }

    /**
     * Sends a FotoScore notification if the current score meets the selected threshold.
     */
    private fun showFotoscoreAlert(myCompleteForecast: CompleteForecast) {
        Log.e("WarMonHyLoAW1", "showFotoscoreAlert:$myCompleteForecast")

        val database = WeatherDatabase(context)
        val userCursor = database.userDataCursor

        var photographerType = ""

        // Takes photographer_types from the last user-data row. No rows leaves the empty string.
        if (userCursor.moveToLast()) {
            photographerType = userCursor.getString(
                userCursor.getColumnIndex(
                    "photographer_types"
                )
            )
        }

        userCursor.close()
        database.close()

        // Empty or non-integer values fall back to type "0" before the toInt conversion below.
        if (
            photographerType.isEmpty() ||
            !NumericStrings.isInteger(photographerType)
        ) {
            photographerType = "0"
        }

        // Sun times stay 0 when the daily list is empty or a field is null.
        var sunrise = 0L
        var sunset = 0L
        var solarNoon = 0L

        // Only the first daily entry supplies sunrise, sunset and solar noon.
        if (myCompleteForecast.forecastDailyDays.isNotEmpty()) {
            val dayForecast =
                myCompleteForecast.forecastDailyDays[0]

            if (dayForecast.sunrise != null) {
                sunrise =
                    TimeUtils.toEpochMillis(
                        dayForecast.sunrise!!,
                        myCompleteForecast.timezone
                    )
            }

            if (dayForecast.sunset != null) {
                sunset =
                    TimeUtils.toEpochMillis(
                        dayForecast.sunset!!,
                        myCompleteForecast.timezone
                    )
            }

            if (dayForecast.solarNoon != null) {
                solarNoon =
                    TimeUtils.toEpochMillis(
                        dayForecast.solarNoon!!,
                        myCompleteForecast.timezone
                    )
            }
        }

        val weatherTextHelper = WeatherTextHelper(context)

        // The score sample uses current conditions at the forecast's asOf time, converted to epoch
        // millis in the forecast's timezone.
        val fotoScoreModel =
            weatherTextHelper.createWeatherSample(
                myCompleteForecast.latitude,
                myCompleteForecast.longitude,
                myCompleteForecast.timezone,
                TimeUtils.toEpochMillis(
                    myCompleteForecast.asOf,
                    myCompleteForecast.timezone
                ),
                myCompleteForecast.precipitationIntensity,
                myCompleteForecast.windSpeed,
                myCompleteForecast.cloudCover,
                myCompleteForecast.visibility,
                sunrise,
                sunset,
                solarNoon
            )

        val fotoScore =
            weatherTextHelper.scoreActivity(
                photographerType.toInt(),
                fotoScoreModel
            )

        // "NO" disables the alert. Otherwise a score at or above the threshold notifies: with
        // threshold "70", a score of 65 logs and returns, and a score of 70 notifies.
        if (
            fotoScoreThreshold == "NO" ||
            fotoScore < fotoScoreThreshold.toInt()
        ) {
            Log.e(
                "WarMonHyLoAW1",
                "showFotoscoreAlert:fotoscore:no:alert:" +
                        "$fotoScore < $fotoScoreThreshold"
            )
        } else {
            val notificationHelper =
                NotificationHelper(context)

            notificationHelper.showFotoscoreNotification(
                fotoScore,
                locationName
            )
        }
    }

    /**
     * Builds and shows the weather monitor notification.
     */
    private fun showWeatherMonitorNotification(
        location: String,
        myCompleteForecast: CompleteForecast
    ) {
        val weatherTextHelper =
            WeatherTextHelper(context)

        // The title combines the location and the forecast, and the body is built from forecast
        // details only.
        val title =
            weatherTextHelper.buildTitle(
                location,
                myCompleteForecast
            )

        val text =
            weatherTextHelper.buildDetailsText(
                myCompleteForecast
            )

        Log.e(
            "WarMonHyLoAW1",
            "showWeatherMonitorNotification:text:$text"
        )

        notifier.showWeatherMonitorNotification(
            title,
            text
        )
    }

    /**
     * Saves and shows a notification for each forecast alert.
     */
    private fun showWarningNotifications(
        location: String?,
        myCompleteForecast: CompleteForecast
    ) {
        // Any nonzero weatherAlertsNo returns here, so only a zero count reaches the checks below.
        if (myCompleteForecast.weatherAlertsNo != 0) {
            Log.e(
                "WarMonHyLoAW1",
                "showWeatherWarningNotification:no:alerts"
            )

            return
        }

        // An empty alert list produces one "No Alerts" notification, which is not saved to the
        // database.
        if (myCompleteForecast.weatherAlerts.isEmpty()) {
            notifier.showWeatherWarningNotification(
                location ?: "",
                "No Alerts",
                null
            )

            return
        }

        val alerts =
            myCompleteForecast.weatherAlerts

        val weatherDb =
            WeatherDatabase(context)

        Log.e(
            "WarMonHyLoAW1",
            "alertssize:" + alerts.size
        )

        for (alert in alerts) {
            Log.e(
                "WarMonHyLoAW1",
                "alertsalert:$alerts"
            )

            Log.e(
                "WarMonHyLoAW1",
                "alert: phenomenon:" + alert.phenomenon
            )

            // Null alert fields become empty strings, so the title and text never contain the word
            // null.
            val phenomenon =
                if (alert.phenomenon != null) {
                    alert.phenomenon
                } else {
                    ""
                }

            val severity =
                if (alert.severity != null) {
                    alert.severity
                } else {
                    ""
                }

            val detailsUrl =
                if (alert.detailsUrl != null) {
                    alert.detailsUrl
                } else {
                    ""
                }

            val description =
                if (alert.description != null) {
                    alert.description
                } else {
                    ""
                }

            val title =
                "$location  - $phenomenon"

            var text =
                "$description\n" +
                "Severity - $severity"

            Log.e(
                "WarMonHyLoAW1",
                "alert: text:$text"
            )

            // A details link is attached only for a non-empty URL and opens it with ACTION_VIEW.
            // The immutability flag is required by newer Android versions.
            val pendingIntent: PendingIntent? =
                if (
                    detailsUrl != null &&
                    detailsUrl.isNotEmpty()
                ) {
                    text += "\nClick here to see details about the warning "

                    val intent =
                        Intent(Intent.ACTION_VIEW)

                    intent.data =
                        Uri.parse(detailsUrl)

                    PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE or
                                PendingIntent.FLAG_UPDATE_CURRENT
                    )
                } else {
                    null
                }

            // Each alert is stored before it is shown. The database is opened once for the loop
            // and closed afterwards.
            weatherDb.saveNotification(
                title,
                text
            )

            notifier.showWeatherWarningNotification(
                title,
                text,
                pendingIntent
            )
        }

        weatherDb.close()
    }

    override fun doWork(): Result {
        // Set before any other step. scheduleNextCheck, or processCurrentWeather for alert type
        // 99, clears it again.
        running.set(true)

        // The subscription JSON arrives under the "MY_ALERT_DATA" input key.
        val alertData =
            inputData.getString("MY_ALERT_DATA")

        Log.e(
            "WarMonHyLoAW1",
            "myAlertString:$alertData"
        )

        if (alertData == null) {
            return Result.success()
        }

        val myAlert =
            Gson().fromJson(
                alertData,
                AlertSubscription::class.java
            )

        Log.e(
            "WarMonHyLoAW1",
            "myAlert:$myAlert"
        )

        if (myAlert == null) {
            return Result.success()
        }

        alertMode = myAlert.getAlertType()

        // Both calls set the flags that the check below reads, so they must run before it.
        loadPreferences()
        updateWidgetVisibility()

        Log.e(
            "WarMonHyLoAW1",
            "forecastWidget:$forecastWidget"
        )

        // With nothing enabled, fromAlertData is still false, so scheduleNextCheck cancels the
        // alarm and clears running.
        if (
            !showWarnings &&
            !showWeatherMonitor &&
            !forecastWidget &&
            !fotoScoreAlert
        ) {
            Log.e(
                "WarMonHyLoAW1",
                "doWork:1"
            )

            scheduleNextCheck()

            return Result.success()
        }

        // From here on, every scheduleNextCheck call re-arms the alarm with retryDelayMillis.
        fromAlertData = true

        forecastId =
            myAlert.getLocationId()

        locationName =
            myAlert.getLocationName()

        alertSource =
            myAlert.getCountry()

        alertTitle =
            myAlert.getTimezone()

        location =
            LatLng(
                myAlert.getLatitude(),
                myAlert.getLongitude()
            )

        startWorkerThread()

        // Blocks the worker until the background load clears the shared flag.
        while (running.get()) {
            Thread.sleep(500)
        }

        return Result.success()
    }

    companion object {
        /**
         * Runs on the background thread and loads the stored forecasts for the worker's
         * forecastId. No rows schedules a 30-minute retry. Otherwise only the first forecast is
         * processed.
         */
        private fun getForecastId(
            worker: WarningMonitorFotoScoreWorker
        ) {
            val database =
                MyRoomDb.getDatabase(
                    worker.context.applicationContext
                )

            val photoDao =
                database.getPhotoDao()

            val forecastList =
                photoDao.getForecastsById(
                    worker.forecastId
                )

            if (forecastList.isEmpty()) {
                worker.retryDelayMillis =
                    30 * 60 * 1000L

                worker.scheduleNextCheck()

                return
            }

            Log.e(
                "WarMonHyLoAW1",
                "getForecastId:Forecasts: " +
                        forecastList.size
            )

            worker.processCurrentWeather(
                forecastList[0]
            )
        }

        /**
         * Exposed as a static field that every instance of this worker shares, so a run clearing
         * it also releases any other worker waiting on it.
         */
        @JvmField
        val running =
            AtomicBoolean(false)
    }
}
