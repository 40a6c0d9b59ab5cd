/*
 * Checks the hourly forecast around each upcoming saved session and posts a notification when a
 * wet condition is expected within a few hours of the session. doWork reads the session-alerts
 * preference, premium status and network state. It then walks the Room session records and starts
 * a CompleteForecastHelper load for each metadata entry, waiting while the shared forecastRunning
 * flag is set. Each successful callback hands the forecast to processForecast, which notifies for
 * at most one wet hour. doWork sets hasSessions and alarmDelayMillis before scheduleAlarm reads
 * them to decide between rescheduling the next run and cancelling it.
 */
package com.pa.weatherapps.service

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data.CompleteForecast
import app.database.WeatherDatabase
import app.weather.Session
import com.google.android.gms.maps.model.LatLng
import com.pa.weatherapps.R
import com.pa.weatherapps.core.utils.GlobalValues
import com.pa.weatherapps.helpers.CompleteForecastHelper
import com.pa.weatherapps.helpers.NotificationHelper
import com.pa.weatherapps.helpers.TimeUtils
import com.pa.weatherapps.helpers.WeatherTextHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import com.pa.weatherapps.roomdb.MyRoomDb
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Session forecast worker. Checks the hourly forecast around each upcoming saved session
 * and sends a notification when a matching weather condition is expected near the session time.
 */
public class SessionForecastWorker(private val context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {
    /**
     * Used only for isWetCondition, which decides whether an hourly condition code triggers an
     * alert.
     */
    private val weatherHelper = WeatherTextHelper(context)
    private val notifier = NotificationHelper(context)
    /**
     * Stays false unless doWork gets past the preference check, so scheduleAlarm cancels the alarm
     * by default.
     */
    private var hasSessions = false
    /**
     * Delay before the next run: doWork sets 43200000 ms (12 h) normally, or 300000 ms (5 min)
     * when there is no network.
     */
    private var alarmDelayMillis = 0L

    /**
     * Schedules the next run, or cancels the alarm when sessions are not monitored.
     */
    private fun scheduleAlarm() {
        Log.e("SessionFWorker1","Sessions:"+hasSessions)
        if (hasSessions) {
            // Re-arms the monitor after alarmDelayMillis.
            ServicesAlarmBroadcastReceiverT.setSessionsMonitorServiceAlarm(
                applicationContext,
                alarmDelayMillis,
                false
            )
        } else {
            ServicesAlarmBroadcastReceiverT.cancelSessionsMonitorServiceAlarm(applicationContext)
        }
    }

    /**
     * Returns a string resource by its resource ID.
     */
    private fun getStringRes(stringId: Int): String {
        return context.resources.getString(stringId)
    }

    companion object

    /**
     * Finds the first wet hour in the window around the session and notifies once for it; a null
     * or empty hourly list ends the call with nothing sent. The session record supplies the time
     * and timezone, and the location name comes from the metadata entry that started the forecast
     * load.
     */
    private fun processForecast(
        session: Session,
        myCompleteForecast: CompleteForecast,
        locationName: String
    ) {
        val hourlyForecastList = myCompleteForecast.forecastHourlyHours
        if (hourlyForecastList == null || hourlyForecastList.isEmpty()) {
            Log.e("SessionFWorker1", "processForecastElse")
            return
        }

        Log.e("SessionFWorker1", "processForecast: $locationName")
        // TimeZone.getTimeZone falls back to GMT for an unknown id, which then affects the date
        // and time shown in the message.
        val locationTimezone = TimeZone.getTimeZone(session.timezoneId)
        // This calendar is used only to format the session's date and time in the location's
        // timezone.
        val sessionTime = Calendar.getInstance()
        sessionTime.timeZone = locationTimezone
        sessionTime.timeInMillis = session.sessionTime

        // The hourly entries follow one another from the first entry's start, so the session's
        // entry is the number of whole hours from that start to the session time.
        val sessionHour = ((session.sessionTime - TimeUtils.toEpochMillis(hourlyForecastList[0].forecastStart!!, session.timezoneId)) / 3600000L).toInt()
        // Check the hours from four before to four after the session hour
        var startHour = sessionHour - 4
        // The end bound is exclusive in the loop below, so +5 makes the session hour plus four
        // hours after it inclusive; for a session at entry 10, entries 6 through 14 are checked.
        var endHour = sessionHour + 5

        // Clamping keeps the window inside the hourly list; a session past its end checks nothing.
        if (startHour < 0) startHour = 0
        if (endHour > hourlyForecastList.size) endHour = hourlyForecastList.size

        Log.e("SessionFWorker1", "processForecast:$startHour")
        Log.e("SessionFWorker1", "processForecast:$endHour")

        // Hours are scanned in ascending order and the loop returns on the first wet one, so the
        // earliest matching hour in the window is reported.
        for (hourIndex in startHour until endHour) {
            val hourly = hourlyForecastList[hourIndex]
            val conditionCode = hourly.conditionCode
            // Hours without a condition code are skipped and do not end the scan.
            if (conditionCode == null) {
                Log.e("SessionFWorker1", "processForecast:conditionCode: null")
                continue
            }
            Log.e("SessionFWorker1", "processForecast:$conditionCode")

            if (weatherHelper.isWetCondition(conditionCode)) {
                // Offset relative to the session hour. For a session hour of 10 and a wet hour of
                // 7, -3 becomes 3 with the "before" text. The session hour itself gives 0 with
                // "after".
                var hoursOffset = hourIndex - sessionHour
                val timeRelation: String
                if (hoursOffset < 0) {
                    hoursOffset *= -1
                    timeRelation = getStringRes(R.string.before)
                } else {
                    timeRelation = getStringRes(R.string.after)
                }

                val notificationTitle = getStringRes(R.string.session_weather_alert) + ": " + session.sessionTitle
                val dateLabel = getStringRes(R.string.date)
                val scheduledDate = WeatherUtilities.formatTimePattern(context, sessionTime, locationTimezone)
                val scheduledTime = WeatherUtilities.formatCalendarWithPattern(sessionTime, locationTimezone)
                val placeLabel = getStringRes(R.string.location)
                // Fills the message resource with the condition code, the absolute hour offset and
                // the before/after word, in that order.
                val alertMessage = String.format(Locale.getDefault(), getStringRes(R.string.session_weather_alert_message), conditionCode, hoursOffset, timeRelation)

                val notificationMessage = "$dateLabel: $scheduledDate $scheduledTime\r\n$placeLabel: $locationName\r\n\r\n$alertMessage"
                // The dedupe key is the alert title joined to the location name, so the same
                // session title at another location still notifies.
                val database = WeatherDatabase(context)
                val titleWithLocation = "$notificationTitle-$locationName"
                val alreadyNotified = database.hasRecentNotification(titleWithLocation)
                database.close()
                if (!alreadyNotified) {
                    notifier.showSessionAlertNotification(notificationTitle, notificationMessage, locationName)
                }
                // Stops after the first wet hour whether or not a notification was shown.
                return
            }
        }
    }

    /**
     * Checks the upcoming sessions and requests a forecast for each of their locations.
     */
    override fun doWork(): Result {
        Log.e("SessionFWorker1", "Sessions:")
        // Clears any earlier "no internet" retry marker for session alerts before this run
        // re-checks connectivity.
        notifier.removeInternetRetryFlag(GlobalValues.ALERT_SESSIONS)
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        Log.e(
            "SessionFWorker1",
            "Sessions:" + preferences.getBoolean(getStringRes(R.string.pref_key_session_alerts), false)
        )
        Log.e("SessionFWorker1", "Sessions:" + WeatherUtilities.isPremium(applicationContext))
        // Returns early only when session alerts are off and the user is premium. hasSessions is
        // still false here, so the alarm is cancelled.
        if (!preferences.getBoolean(getStringRes(R.string.pref_key_session_alerts), false) && WeatherUtilities.isPremium(
                applicationContext
            )
        ) {
            scheduleAlarm()
            return Result.success()
        }

        hasSessions = true
        // 43200000 ms is 12 hours until the next check.
        alarmDelayMillis = 43200000L
        if (!WeatherUtilities.isNetworkAvailable(context)) {
            alarmDelayMillis =
                300000L //schedule sooner to retry
            scheduleAlarm()
            notifier.showNoInternetAlert(GlobalValues.ALERT_SESSIONS)
            return Result.success()
        }

        val roomDb = MyRoomDb.getDatabase(context.applicationContext)
        val setDao = roomDb.getSetDao()
        // Reads every stored session record.
        val sessions = setDao.all
        Log.e("SessionFWorker1", "Sessions:" + sessions.size)
        for (sessionData in sessions) {
            // Each record carries a list of location entries. The record's own time and timezone
            // apply to every entry in the list.
            val sessions = sessionData.sessionMetaData!!
            if (sessions.isEmpty()) continue
            // Records whose session time is now or earlier are skipped.
            if (sessionData.sessionTime <= System.currentTimeMillis()) continue
            for (session in sessions) {
                // Polls every 500 ms until no other forecast load holds the shared flag.
                while (CompleteForecastHelper.forecastRunning.get()) {
                    try {
                        Thread.sleep(500)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Null entries and entries with an empty country clear the shared flag so the next
                // entry's wait does not block.
                if (session == null) {
                    Log.e("SessionFWorker1", "sessionData:null")
                    CompleteForecastHelper.forecastRunning.set(false)
                    continue
                }
                if (session.country.isNotEmpty()) {
                    // The callback passes the whole record to processForecast, so each location
                    // entry is checked against the record's session time.
                    CompleteForecastHelper(context,0,
                        LatLng(session.latitude, session.longitude), session.country, sessionData.timezoneId,
                        object : CompleteForecastHelper.ForecastHelperCallback {
                            override fun onSuccess(myCompleteForecast: CompleteForecast?) {
                                Log.e(
                                    "SessionFWorker1",
                                    "onForecastHelperSuccess:$myCompleteForecast"
                                )
                                if (myCompleteForecast != null) {
                                    processForecast(
                                        sessionData,
                                        myCompleteForecast,
                                        session.locationName
                                    )
                                }
                            }

                            override fun onError(i: Int, error: String) {
                                Log.e("SessionFWorker1", "onForecastHelperError:$error")
                            }
                        }).startLoading()
                }else{
                    Log.e("SessionFWorker1", "sessionData:country:empty")
                    CompleteForecastHelper.forecastRunning.set(false)
                    continue
                }
            }
        }

        // Success is returned without waiting for callbacks; the next run is scheduled first.
        scheduleAlarm()
        return Result.success()
    }
}
