/*
 * Runs as a WorkManager worker that decides, from preferences and installed widgets, whether any
 * alert or widget needs fresh weather, and hands that weather to the matching alert worker. When
 * online, it takes a location in one of two ways: it delegates to a live-location fetcher, or it
 * reads the last saved location from the database. It then gets a forecast, either the one cached
 * in the companion object (if under 10 minutes old) or a new download, and enqueues the worker for
 * the alert type. Failures end in scheduleAlarm, which sets a retry alarm when callInternet is
 * true and cancels the alarm otherwise. The shared flag workRunning is set at the start and
 * cleared by whichever branch finishes. doWork polls it every 500 ms, so a path that leaves it set
 * keeps the worker from returning.
 */
package com.pa.weatherapps.service

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import app.data.CompleteForecast
import app.database.WeatherDatabase
import app.location.PermissionHelper
import app.res.DrawableRes
import app.res.IconResources
import res.Strings
import app.weather.AlertSubscription

import com.google.android.gms.maps.model.LatLng
import com.pa.weatherapps.activity.NotificationsActivity
import com.pa.weatherapps.core.utils.GlobalValues
import com.pa.weatherapps.helpers.CompleteForecastHelper
import com.pa.weatherapps.helpers.LiveLocationFetcher
import com.pa.weatherapps.helpers.NotificationHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import com.pa.weatherapps.widget.WidgetCurrentWeather
import com.pa.weatherapps.widget.WidgetMinutelyForecast

import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

import widget.FreeWidgetUpdater
import widget.SunQualityWidget
import widget.WidgetUpdater

/**
 * Resolves the location and forecast needed by the enabled alerts and widgets,
 * then hands them to the matching alert worker or reschedules the alarm.
 */
class AppAlertsWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    /**
     * Default shared preferences; every feature switch read in loadUserAlertSettings and the
     * device-location choice in processLocation come from here.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Comes from the ALERT_TYPE input key; the default -1 makes doWork return at once without any
     * location or forecast work.
     */
    private var selectedAlertType: Int = -1
    /**
     * Comes from the USER_ACTION input key, default 1. processLocation reads the database instead
     * of asking for live location only when this is 0 or when the device-location preference is
     * off.
     */
    private var userLocationChoice: Int = 1            // 0 = started from the foreground, use the saved location
    /**
     * The 200.0 default is outside the valid latitude and longitude ranges. It is replaced by
     * input data, or by database values in loadFromDatabase.
     */
    private var savedLatitude = 200.0
    private var savedLongitude = 200.0
    private var savedLocationName = ""
    /**
     * Stays 0 unless loadFromDatabase finds coordinates, so the value -1 from an empty cursor
     * never reaches this field.
     */
    private var savedLocationId: Int = 0
    private var savedCountryCode = ""
    private var savedTimezone = ""

    /**
     * Read only by scheduleAlarm: true sets a retry alarm, false cancels it. It is set by the
     * offline check, the location and permission failures, and forecast errors.
     */
    private var callInternet = false
    /**
     * Delay given to the retry alarm. It starts at the 5-minute offline value and only the
     * forecast-error path raises it to 30 minutes.
     */
    private var intervalMs: Long = 0L
    /**
     * True when any of the five alert switches is on; together with widgetActive it decides
     * whether doWork does anything at all.
     */
    private var hasAlerts = false
    private var weatherWarning = false
    private var weatherMonitor = false
    private var nextDaySummary = false
    private var fotoScore = false
    private var hyperLocal = false
    /**
     * Can only become true for premium users with at least one instance of the three widget kinds;
     * free users get their widgets refreshed directly instead.
     */
    private var widgetActive = false
    private var sunQualityWidgetActive = false
    private var minutelyForecastWidgetActive = false
    private var modernWidgetActive = false
    private val notificationHelper = NotificationHelper(context)
    /**
     * Computed once per worker instance; it gates hyperLocal, fotoScore and widgetActive.
     */
    private val isPremium: Boolean = WeatherUtilities.isPremium(context)

    override fun doWork(): Result {
        // Set before any branch can clear it, so the polling loop at the end waits for the
        // asynchronous location and forecast steps.
        workRunning.set(true)
        userLocationChoice = inputData.getInt("USER_ACTION", 1)
        selectedAlertType = inputData.getInt("ALERT_TYPE", -1)
        savedLatitude = inputData.getDouble("LIVE_LOCATION_LATITUDE", 200.0)
        savedLongitude = inputData.getDouble("LIVE_LOCATION_LONGITUDE", 200.0)
        // Clears this alert type's internet-retry flag before connectivity is checked again for
        // this run.
        notificationHelper.removeInternetRetryFlag(selectedAlertType)
        // Each run starts with the offline interval; only a forecast error switches it to the
        // 30-minute value.
        intervalMs = INTERVAL_OFFLINE_RETRY_MS

        Log.i(TAG, "doWork:isUserAction:$userLocationChoice")
        Log.i(TAG, "doWork:alertType:$selectedAlertType")

        // Settings must be loaded and widgets checked first, because the early exit below reads
        // hasAlerts and widgetActive. Example: a free user with no alerts gets widgets refreshed
        // and a success result with no network work.
        loadUserAlertSettings()
        updateWidgetState()
        if (!hasAlerts && !widgetActive) {
            Log.i(TAG, "NoFeaturesEnabled")
            workRunning.set(false)
            return Result.success()
        }
        // Each branch goes to processLocation when online, or to scheduleAlarm with the offline
        // retry when not. If the feature for the type is off, the branch only clears the flag.
        when (selectedAlertType) {
            GlobalValues.ALERT_HYPER_LOCAL -> {
                Log.i(TAG, "doWork:ALERT_NEXT_DAY_SUMMARY:")
                Log.i(TAG, "doWork:isUserAction:$userLocationChoice")
                if (this.hyperLocal) {
                    if (hasInternet()) processLocation() else scheduleAlarm()
                } else {
                    workRunning.set(false)
                }
            }
            GlobalValues.ALERT_NEXT_DAY_SUMMARY -> {
                Log.i(TAG, "doWork:ALERT_NEXT_DAY_SUMMARY:")
                Log.i(TAG, "doWork:isUserAction:$userLocationChoice")
                if (this.nextDaySummary) {
                    if (hasInternet()) processLocation() else scheduleAlarm()
                } else {
                    workRunning.set(false)
                }
            }
            -1 -> {
                workRunning.set(false)
                return Result.success()
            }
            else -> {
                // Any other alert type runs when a warning, monitor, widget or score feature is
                // on; hyperLocal or nextDaySummary alone does not start it here.
                if (weatherWarning || weatherMonitor || widgetActive || fotoScore) {
                    if (hasInternet()) processLocation() else scheduleAlarm()
                } else {
                    workRunning.set(false)
                }
                Log.i(TAG, "doWork:alertType:else:WIP")
            }
        }

        // Location and forecast are resolved asynchronously; wait until they finish.
        while (workRunning.get()) {
            // Blocks only the worker's background thread. The result is always success, because
            // retries come from the app alarm and not from WorkManager.
            Thread.sleep(500)
        }
        return Result.success()
    }

    /**
     * When offline, this sets callInternet and the 5-minute interval and shows a no-internet alert
     * in place of the weather monitor notification. The caller then reaches scheduleAlarm, which
     * sets an alarm 300000 ms ahead.
     */
    private fun hasInternet(): Boolean {
        if (!WeatherUtilities.isNetworkAvailable(context)) {
            callInternet = true
            Log.e(TAG, "doWork:online")
            notificationHelper.cancelWeatherMonitorNotification()
            notificationHelper.showNoInternetAlert(selectedAlertType)
            intervalMs = INTERVAL_OFFLINE_RETRY_MS
            return false
        }
        return true
    }

    /**
     * Live location is used only when the preference allows device location (default true) and the
     * run was not started from the foreground. Both other cases read the saved location from the
     * database.
     */
    private fun processLocation() {
        if (preferences.getBoolean(getStringRes(Strings.pref_use_device_location), true)) {
            if (userLocationChoice != 0) {
                when {
                    isLiveLocationEnabled() -> getMyLocation()
                    else -> {
                        // Set so that the scheduleAlarm call inside showNotification sets a retry
                        // alarm instead of cancelling it.
                        callInternet = true
                        val msg = context.resources.getString(Strings.location_disabled_error)
                        showNotification(msg, 1)
                    }
                }
            } else {
                Log.e(TAG, "getMyLocation:ALERT_VIA_FOREGROUND")
                loadFromDatabase()
            }
        } else {
            Log.e(TAG, "getLocation:user:selected:location")
            loadFromDatabase()
        }
    }

    /**
     * A result of 0 from the permission helper counts as missing permission and leads to a
     * notification with the settings action (type 2). Otherwise live location is requested, after
     * the extra background check on newer systems.
     */
    private fun getMyLocation() {
        val locationPermission = PermissionHelper().checkPermissionFromContext(context)
        Log.e(TAG, "getMyLocation$locationPermission")
        when {
            locationPermission == 0 -> {
                callInternet = true
                showNotification(getStringRes(Strings.enable_app_permissions), 2)
            }
            // From Android 10, background location is a separate permission, and this worker runs
            // in the background, so it needs that permission too.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    Log.e(TAG, "getLocation:bg_permission not ok")
                    callInternet = true
                    showNotification(getStringRes(Strings.bg_location_permission_alerts_widgets), 2)
                    // Also puts the permission notice into the widgets for this alert type.
                    showPermissionNotice()
                } else {
                    Log.e(TAG, "I can get location Q")
                    requestLocation()
                }
            }
            else -> {
                Log.e(TAG, "I can get location")
                requestLocation()
            }
        }
    }

    /**
     * Only schedules location work, posted to the main thread, and then clears workRunning at
     * once. This run therefore ends without a forecast, and the location and forecast work
     * continue in LiveLocationFetcher.
     */
    private fun requestLocation() {
        Log.e(TAG, "getMyLocation:from:service")
        val appContext: AppAlertsWorker = this
        Handler(Looper.getMainLooper()).post {
            LiveLocationFetcher(appContext.context.applicationContext, appContext.selectedAlertType).scheduleLocationWork()
        }
        workRunning.set(false)
    }

    private fun isLiveLocationEnabled(): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val enabled: Boolean = LocationManagerCompat.isLocationEnabled(lm)
        Log.e(TAG, "isLocationEnabled:$enabled")
        return enabled
    }

    /**
     * Reads the newest user row, then that user's location row, into locals. It closes both
     * cursors and the database before the saved fields are updated.
     */
    private fun loadFromDatabase() {
        Log.e(TAG, "processLocation:")

        var latitude = ""
        var longitude = ""
        var locationId = -1
        var locationName = ""
        var countryCode = ""
        var timezone = ""

        val db = WeatherDatabase(context)
        val userCursor = db.userDataCursor
        // moveToLast picks the most recently stored user row; an empty table leaves every local at
        // its empty default.
        if (userCursor.moveToLast()) {
            locationId = userCursor.getInt(userCursor.getColumnIndex("location_id"))
            val locationCursor = db.getLocationCursor(locationId)
            if (locationCursor.moveToFirst()) {
                Log.e(TAG, "doWork:locationCursor")
                latitude = locationCursor.getString(locationCursor.getColumnIndex("latitude"))
                longitude = locationCursor.getString(locationCursor.getColumnIndex("longitude"))
                countryCode = locationCursor.getString(locationCursor.getColumnIndex("country_code"))
                timezone = locationCursor.getString(locationCursor.getColumnIndex("timezone"))
                locationName = locationCursor.getString(locationCursor.getColumnIndex("location_name"))
            }
            locationCursor.close()
        }
        userCursor.close()
        db.close()

        // Saved fields are overwritten only when both coordinates were found. Otherwise they keep
        // their defaults (empty name, id 0), and the check below ends the run.
        if (latitude.isNotEmpty() && longitude.isNotEmpty()) {
            savedLatitude = latitude.toDouble()
            savedLongitude = longitude.toDouble()
            savedLocationName = locationName
            savedLocationId = locationId
            savedCountryCode = countryCode
            savedTimezone = timezone
        }

        // When location details are missing, the alarm is set or cancelled and the run ends
        // without requesting a forecast.
        if (savedLocationName.isEmpty() || savedLocationId == -1 || savedCountryCode.isEmpty() || savedTimezone.isEmpty()) {
            Log.e(TAG, "doWork:no:location")
            // This path is reached only after hasInternet returned true, so callInternet is still
            // false and the alarm is cancelled, not retried.
            scheduleAlarm()
            return
        }
        getForecastCache()
    }

    /**
     * Clears workRunning first so doWork's loop can return. Example: offline gives callInternet
     * true and intervalMs 300000, so the alarm fires in 5 minutes.
     */
    private fun scheduleAlarm() {
        workRunning.set(false)
        if (callInternet) {
            ServicesAlarmBroadcastReceiverT.setAppAlertsAlarm(context, intervalMs, false, selectedAlertType)
        } else {
            ServicesAlarmBroadcastReceiverT.cancelAppAlertsAlarm(applicationContext, selectedAlertType)
        }
    }

    private fun loadUserAlertSettings() {
        weatherWarning = preferences.getBoolean(getStringRes(Strings.pref_enable_weather_warnings), false)
        weatherMonitor = preferences.getBoolean(getStringRes(Strings.pref_enable_weather_alerts), false)
        // The hyperlocal alert counts only for premium users, even when the preference is on.
        hyperLocal = preferences.getBoolean(getStringRes(Strings.pref_owm_user_hyperlocal), false) && isPremium
        val fotoScoreLevel = preferences.getString(getStringRes(Strings.pref_live_fotoscore_notification_criteria), getStringRes(Strings.pref_live_fotoscore_notification_criteria_default))
        // Photo-score alerts are on only for premium users whose chosen level differs from the
        // default string; a stored default level turns them off.
        fotoScore = isPremium && fotoScoreLevel != getStringRes(Strings.pref_live_fotoscore_notification_criteria_default)
        nextDaySummary = preferences.getBoolean(getStringRes(Strings.pref_enable_display_weather_next_day_notification), false)

        Log.e(TAG, "setAlertsEnabled:weatherWarningAlert:$weatherWarning")
        Log.e(TAG, "setAlertsEnabled:weatherMonitorAlert:$weatherMonitor")
        Log.e(TAG, "setAlertsEnabled:hyperLocalAlerts:$hyperLocal")
        Log.e(TAG, "setAlertsEnabled:fotoScoreAlert:$fotoScore")
        Log.e(TAG, "setAlertsEnabled:nextDayAlert:$nextDaySummary")
        // Widgets are not part of hasAlerts; doWork checks widgetActive separately.
        hasAlerts = weatherWarning || weatherMonitor || hyperLocal || fotoScore || nextDaySummary
    }

    private fun getStringRes(resourceId: Int): String = context.resources.getString(resourceId)

    /**
     * The cache lives in the companion object and is shared by every worker run in the process;
     * null means no forecast has been kept yet.
     */
    private fun getForecastCache() {
        Log.e(TAG, "getForecastCache:mMyCompleteForecast:$liveLocForecastHelper")
        // Copied into a local val because Kotlin cannot smart-cast the mutable companion var after
        // the null check.
        val cached = liveLocForecastHelper
        if (cached == null) {
            startForecastRetrieval()
        } else {
            Log.e(TAG, "getForecastCache:mMyCompleteForecast:time1:" + cached.time)
            Log.e(TAG, "getForecastCache:mMyCompleteForecast:time2:" + (Calendar.getInstance().timeInMillis + 600000L))
            // The cached forecast is reused only while its timestamp is later than now minus
            // 600000 ms (10 minutes). An older forecast triggers a fresh download.
            if (cached.time > Calendar.getInstance().timeInMillis - 600000L) {
                Log.e(TAG, "getForecastCache:mMyCompleteForecast:cache$liveLocForecastHelper")
                // Example: a forecast stamped 4 minutes ago is passed on directly; one stamped 11
                // minutes ago is downloaded again.
                appAlertsServiceV2(cached)
            } else {
                Log.e(TAG, "getForecastCache:mMyCompleteForecast:getForecast")
                startForecastRetrieval()
            }
        }
    }

    /**
     * Builds the request from the saved location fields. A success goes to the forecast overload
     * of appAlertsServiceV2, including a null forecast. An error goes to the String overload,
     * where the text is only logged.
     */
    private fun startForecastRetrieval() {
        Log.e(TAG, "getForecast")
        val location = savedLocationId
        val latLng = LatLng(savedLatitude, savedLongitude)
        val countryCode = savedCountryCode
        val timezone = savedTimezone
        Log.e(TAG, "getForecast:timezone:$timezone")
        val appContext = this
        val helper = CompleteForecastHelper(
            context,
            location,
            latLng,
            countryCode,
            timezone,
            object : CompleteForecastHelper.ForecastHelperCallback {
                override fun onSuccess(myCompleteForecast: CompleteForecast?) {
                    Log.e(TAG, "onForecastHelperSuccess:myCompleteForecast:$myCompleteForecast")
                    appContext.appAlertsServiceV2(myCompleteForecast)
                }

                override fun onError(errorcode: Int, errorMessage: String) {
                    // Both branches reach the same retry path; only the logged message differs,
                    // with the helper's own code and text used when offline.
                    if (WeatherUtilities.isNetworkAvailable(appContext.context)) {
                        appContext.appAlertsServiceV2(appContext.getStringRes(Strings.error_retrieving_forecast))
                    } else {
                        appContext.appAlertsServiceV2("$errorMessage:$errorcode")
                    }
                }
            }
        )
        helper.startLoading()
    }

    /**
     * Stores the result in the shared cache before the null check, so a null forecast clears the
     * cache and the next run downloads again. On null, callInternet is still false here, so the
     * alarm is cancelled.
     */
    private fun appAlertsServiceV2(forecast: CompleteForecast?) {
        Log.e(TAG, "setCurrentWeatherData:myCompleteForecast:$forecast")
        liveLocForecastHelper = forecast
        forecast ?: run {
            scheduleAlarm()
            return
        }
        // Packs the resolved location and alert type for the downstream worker.
        val subscription = AlertSubscription(selectedAlertType, savedLocationId, savedLocationName, savedCountryCode, savedTimezone, savedLatitude, savedLongitude)
        // Repeats doWork's dispatch: each branch enqueues its worker only if its feature is still
        // on, and each branch clears workRunning.
        when (selectedAlertType) {
            GlobalValues.ALERT_HYPER_LOCAL -> {
                if (this.hyperLocal) {
                    ServicesAlarmBroadcastReceiverT.enqueueHyperLocalForecastWorker(context.applicationContext, subscription)
                }
                workRunning.set(false)
            }
            GlobalValues.ALERT_NEXT_DAY_SUMMARY -> {
                if (this.nextDaySummary) {
                    ServicesAlarmBroadcastReceiverT.enqueueNextDayForecastWorker(context.applicationContext, subscription)
                }
                workRunning.set(false)
            }
            else -> {
                if (weatherWarning || weatherMonitor || widgetActive || fotoScore) {
                    ServicesAlarmBroadcastReceiverT.enqueueWeatherWarningWorker(context.applicationContext, subscription)
                }
                workRunning.set(false)
            }
        }
    }

    /**
     * Chosen over the forecast overload by argument type. While any alert or widget is active, it
     * sets a retry alarm 1800000 ms ahead; otherwise it only ends the wait.
     */
    private fun appAlertsServiceV2(errorMessage: String) {
        Log.e(TAG, "forecastError:error:$errorMessage")
        if (weatherWarning || weatherMonitor || hyperLocal || fotoScore || nextDaySummary || widgetActive) {
            // callInternet is set here, so scheduleAlarm sets a retry alarm with the 30-minute
            // interval.
            callInternet = true
            intervalMs = INTERVAL_ERROR_RETRY_MS
            scheduleAlarm()
        } else {
            workRunning.set(false)
        }
    }

    /**
     * value picks the action label: 2 for settings, 1 for enabling location, and any other value
     * an empty label. It is also sent as the type extra.
     */
    private fun showNotification(message: String, value: Int) {
        Log.e(TAG, "showNotification1:")
        val notificationManager = context.applicationContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels are required from Android O. Creating one with an existing id
        // again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("app_alerts", "App alerts Worker", NotificationManager.IMPORTANCE_HIGH).also {
                it.description = "Helper to process location and Weather for alerts and widgets"
                it.enableLights(true)
                it.lightColor = Color.RED
            }
            notificationManager.createNotificationChannel(channel)
        }

        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val bitmap = BitmapFactory.decodeResource(context.resources, DrawableRes.ic_app_alert)
        val builder = NotificationCompat.Builder(context, "app_alerts")
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setOngoing(false)
            .setContentTitle("Helper Alerts and Widgets")
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)
            .setSmallIcon(IconResources.ic_notification)
            .setLargeIcon(bitmap)
            .setSound(alarmSound)
            .setWhen(System.currentTimeMillis())

        val actionText = when (value) {
            2 -> getStringRes(Strings.action_settings)
            1 -> getStringRes(Strings.enable_local_location)
            else -> ""
        }
        val intent = Intent(context, NotificationsActivity::class.java)
        intent.putExtra("ALERT_TYPE", selectedAlertType)
        intent.putExtra("type", value)
        // A fixed request code with FLAG_UPDATE_CURRENT makes repeated notices reuse one
        // PendingIntent, whose extras are replaced each time.
        val pendingIntent = PendingIntent.getActivity(
            context, 33, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        builder.addAction(IconResources.ic_settings, actionText, pendingIntent)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(""))
        builder.setContentIntent(pendingIntent)

        // Every caller has set callInternet, so this sets a retry alarm with the current interval
        // and lets doWork's loop end.
        scheduleAlarm()
        // The fixed id 1 makes each new notice replace the previous one.
        notificationManager.notify(1, builder.build())
    }

    private fun showPermissionNotice() {
        val message = context.resources.getString(Strings.bg_location_permission_widget_notice)
        FreeWidgetUpdater(context, message).updateWidgetsForCode(selectedAlertType)
    }

    /**
     * Counts installed widget instances for each of the three providers. Premium users get
     * widgetActive from those counts. Free users keep widgetActive false and have each kind with
     * instances refreshed through WidgetUpdater. Example: a free user with two minutely widgets
     * gets updateMinutelyForecastWidgets only.
     */
    private fun updateWidgetState() {
        val appManager = AppWidgetManager.getInstance(context)

        val sunQualityIds: IntArray = appManager.getAppWidgetIds(ComponentName(context, SunQualityWidget::class.java))
        Log.e(TAG, "sunQualityWidgetIds:" + sunQualityIds.size)
        sunQualityWidgetActive = sunQualityIds.isNotEmpty()

        val minutelyIds = appManager.getAppWidgetIds(ComponentName(context, WidgetMinutelyForecast::class.java))
        Log.e(TAG, "minutelyWidgetIds:" + minutelyIds.size)
        minutelyForecastWidgetActive = minutelyIds.isNotEmpty()

        val currentIds = appManager.getAppWidgetIds(ComponentName(context, WidgetCurrentWeather::class.java))
        Log.e(TAG, "currentWidgetIds:" + currentIds.size)
        modernWidgetActive = currentIds.isNotEmpty()

        if (isPremium) {
            widgetActive = sunQualityWidgetActive || minutelyForecastWidgetActive || modernWidgetActive
        } else {
            val updater = WidgetUpdater(context)
            if (sunQualityIds.isNotEmpty()) updater.updateSunQualityWidgets()
            if (minutelyIds.isNotEmpty()) updater.updateMinutelyForecastWidgets()
            if (currentIds.isNotEmpty()) updater.updateCurrentWeatherWidgets()
        }
    }

    companion object {
        private const val TAG = "AppAlertW1"

        /** Retry delay while the device is offline (5 min). */
        private const val INTERVAL_OFFLINE_RETRY_MS = (5 * 60 * 1000).toLong()

        /** Retry delay after a forecast error (30 min). */
        private const val INTERVAL_ERROR_RETRY_MS = (30 * 60 * 1000).toLong()

        @JvmField
        var workRunning = AtomicBoolean(false)
        /**
         * A process-wide forecast cache that outlives single runs; getForecastCache reads it and
         * the forecast overload of appAlertsServiceV2 replaces it.
         */
        private var liveLocForecastHelper: CompleteForecast? = null
    }
}
