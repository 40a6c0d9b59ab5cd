/*
 * Posts the app's user-facing notifications: connectivity retry prompts, hyperlocal and
 * severe-weather warnings, an ongoing current-weather monitor, next-day summaries, fotoscore
 * values, per-location custom alerts and photo-session alerts. Every show method except
 * showNoInternetAlert gets a channel-configured builder from buildNotification, adds a small icon
 * and flags, then posts it under either a fixed id, so a new post replaces the previous one, or an
 * id taken from the clock. Shared state lives in default SharedPreferences, where
 * showNoInternetAlert and removeInternetRetryFlag set and clear per-alert retry flags, and in
 * WeatherDatabase, where custom and session alerts are saved before they are posted. Hyperlocal,
 * next-day and session alerts are posted only when MainActivity.appState is null or differs from
 * "Not".
 */
package com.pa.weatherapps.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.weather.CustomAlert
import com.pa.appleweatherkit.model.Hours
import com.pa.weatherapps.R
import com.pa.weatherapps.activity.NotificationsActivity
import com.pa.weatherapps.core.utils.GlobalValues
import com.pa.weatherapps.main.MainActivity
import com.pa.weatherapps.receiver.OnBootBroadcastReceiver
import com.pa.weatherapps.splash.SplashActivity
import app.database.WeatherDatabase
import app.log.DebugLog
import java.util.Calendar
import java.util.TimeZone

class NotificationHelper(mContext: Context) {
    private val context: Context = mContext
    /**
     * Holds the boolean retry flags, one key per alert type, that showNoInternetAlert sets to true
     * and removeInternetRetryFlag sets back to false.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)

    private fun getStringResource(id: Int): String {
        return context.resources.getString(id)
    }

    private fun getNotificationManager(): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }


    /**
     * Returns a builder with a channel, title, text, high priority and a tap target, but no small
     * icon, so every caller sets one before build(); Android refuses to post a notification
     * without a valid small icon.
     */
    private fun buildNotification(title:String,text:String,showInReminderFromEvents:Boolean,channelId:String,channelName:String,channelDescription:String) : NotificationCompat.Builder {
        val activeNotificationsActivityIntent : Intent
        // Reminder-style notifications open the notifications list; all current callers pass
        // false, so a tap opens the splash screen.
        if(showInReminderFromEvents) {
            activeNotificationsActivityIntent = Intent(context, NotificationsActivity::class.java)
        }else{
            activeNotificationsActivityIntent = Intent(context, SplashActivity::class.java)
        }
        // Request code 0 and FLAG_UPDATE_CURRENT: the two possible intents differ only by target
        // activity, so each target keeps one PendingIntent that is reused on every call.
        val activeNotificationsPendingIntent = PendingIntent.getActivity(context, 0, activeNotificationsActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notificationManager: NotificationManager = getNotificationManager()

        // On Android O+ we need to create a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed and does not fail, but Android
            // keeps the existing channel's importance, lights and vibration, so changes to these
            // values only affect channels that have not been created yet.
            val channel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.description = channelDescription
            channel.enableLights(true)
            channel.lightColor = Color.RED
            // Pattern alternates off and on durations in ms: wait 0, vibrate 1000, pause 500,
            // vibrate 1000.
            channel.setVibrationPattern(longArrayOf(0, 1000, 500, 1000))
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }

        val largeIcon = BitmapFactory.decodeResource(context.resources,R.mipmap.ic_launcher)
        // The second setStyle replaces the first, so the expanded view shows text, not title.
        val builder = NotificationCompat.Builder(context, channelId)
            .setLargeIcon(largeIcon)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(title))
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(activeNotificationsPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)

        return builder
    }

    /**
     * Records a retry flag for alertType, then posts a single "no internet" notification whose tap
     * and Retry action both broadcast back to OnBootBroadcastReceiver with the alert type.
     */
    fun showNoInternetAlert(alertType: Int) {
        Log.e("NotiHelperkt1","alertNoInternet:$alertType")
            val editor = preferences.edit()
            // Alert type 0 maps to the hyperlocal flag; a type matching no branch writes no flag,
            // but the notification is still posted.
            when (alertType) {
                0 -> {
                    editor.putBoolean("ALERT_WARNING_MONITOR_HYPER_LOCAL", true)
                }

                GlobalValues.ALERT_NEXT_DAY_SUMMARY -> {
                    editor.putBoolean("ALERT_NEXT_DAY_SUMMARY", true)
                }

                GlobalValues.ALERT_CUSTOM_NOTIFICATION -> {
                    editor.putBoolean("ALERT_CUSTOM_NOTIFICATION", true)
                }

                GlobalValues.ALERT_SESSIONS -> {
                    editor.putBoolean("ALERT_SESSIONS",true)
                }
                GlobalValues.ALERT_REBOOT -> {
                    editor.putBoolean("ALERT_REBOOT",true)
                }
            }
            editor.apply()

        // Built without buildNotification, so this channel and builder are configured here,
        // including its own small icon and sound.
        val notificationManager: NotificationManager =
            context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "app_alerts"
        // On Android O+ we need to create a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = "App alerts Worker"
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Helper to process location and Weather for alerts and widgets"
            channel.enableLights(true)
            channel.lightColor = Color.RED
            notificationManager.createNotificationChannel(channel)
        }
        // Title and text use the same string; the visible content title is the fixed literal
        // below, and the big-text style set with title is replaced later.
        val title =getStringResource(R.string.no_internet)
        val text = getStringResource(R.string.no_internet)

        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val largeIcon = BitmapFactory.decodeResource(context.resources,R.mipmap.ic_launcher)
        val builder = NotificationCompat.Builder(context, channelId)
            .setAutoCancel(false)
            .setOngoing(false)
            .setContentTitle("Helper Alerts and Widgets")
            .setStyle(NotificationCompat.BigTextStyle().bigText(title))
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_warning_monitor)
            .setLargeIcon(largeIcon)
            .setSound(soundUri)
            .setWhen(System.currentTimeMillis())

        // Tapping the notification or its action asks the receiver to check the connection again
        val broadcastIntent = Intent(context, OnBootBroadcastReceiver::class.java)
        // Request code 8 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // overwrite its extras, so after alerts of type A and then B, tapping delivers only B,
        // although both flags remain true in preferences.
        broadcastIntent.putExtra("ALERT_TYPE",alertType)
        broadcastIntent.putExtra("action_get_loc", "check_internet")
        val intent = PendingIntent.getBroadcast(
            context,
            8,
            broadcastIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // This setStyle replaces the earlier big-text style, so the expanded view shows an empty
        // big text.
        builder
            .addAction(R.drawable.ic_menu_revert, getStringResource(R.string.retry), intent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(""))
            .setContentIntent(intent)
        // Fixed id 1 means repeated calls update one notification instead of stacking several.
        notificationManager.notify(1, builder.build())
    }

    /**
     * Clears the flag that showNoInternetAlert set for the same alertType; unmatched types write
     * nothing and apply an empty edit.
     */
    fun removeInternetRetryFlag(alertType: Int) {
        Log.e("NotiHelperkt1","removeInternetRetryFlag:$alertType")
        val editor = preferences.edit()
        when (alertType) {
            0 -> editor.putBoolean("ALERT_WARNING_MONITOR_HYPER_LOCAL", false)
            GlobalValues.ALERT_NEXT_DAY_SUMMARY -> editor.putBoolean("ALERT_NEXT_DAY_SUMMARY", false)
            GlobalValues.ALERT_CUSTOM_NOTIFICATION -> editor.putBoolean("ALERT_CUSTOM_NOTIFICATION", false)
            GlobalValues.ALERT_SESSIONS -> editor.putBoolean("ALERT_SESSIONS",false)
            GlobalValues.ALERT_REBOOT -> editor.putBoolean("ALERT_REBOOT",false)
        }
        editor.apply()
    }

    /**
     * Posts a hyperlocal precipitation or wind alert on its own channel, with a clock-based id so
     * successive alerts can sit side by side.
     */
    fun showHyperLocalAlertNotification(title:String, text:String) {
        Log.d("NotificationUpdates","buildWarningNotification")
        val builder = buildNotification(title,text,false,"hyper_local_alerts","Hyperlocal Alerts","Notifies when precipitation or heavy wind will be starting")

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        builder.setSmallIcon(R.drawable.ic_alert_monitor)

        val notificationManager = getNotificationManager()
        // Millisecond remainder gives ids 0 to 999; for example a clock of 1700000000567 ms yields
        // id 567.
        val id = (Calendar.getInstance().timeInMillis % 1000).toInt()
        val appState: String? = MainActivity.Companion.appState
        // Posting is skipped only when appState is exactly "Not"; a null state still posts.
        if (appState == null || appState != "Not") {
            notificationManager.notify(id, builder.build())
        }
    }

    /**
     * Posts a severe-weather warning; a non-null intent replaces the default splash-screen tap
     * target from buildNotification.
     */
    fun showWeatherWarningNotification(title:String, text:String, intent: PendingIntent?){
        Log.d("NotificationUpdates","showWeatherWarningNotification")
        val builder = buildNotification(title,text,false,"weather_warning","Weather Warnings","Alerts severe weather warnings issued for your selected location")

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        builder.setSmallIcon(R.drawable.ic_warning_monitor)

        if(intent!=null) {
            builder.setContentIntent(intent)
        }

        val notificationManager = getNotificationManager()
        val id = (Calendar.getInstance().timeInMillis % 1000).toInt()

        notificationManager.notify(id, builder.build())
    }

    /**
     * Shows the ongoing current-weather notification under fixed id 4, so each call updates it in
     * place; it is not dismissed by a tap and hides its timestamp.
     */
    fun showWeatherMonitorNotification(title:String, text:String){
        val builder = buildNotification(title,text,false,"weather_monitor","Weather Monitor","Shows current weather at your location")

        builder
            .setAutoCancel(false)
            .setOngoing(true)
            .setShowWhen(false)
            .setSmallIcon(R.drawable.ic_weather_line)

        getNotificationManager().notify(4, builder.build())
    }

    /**
     * Removes the notification that showWeatherMonitorNotification posted, by the shared id 4.
     */
    fun cancelWeatherMonitorNotification(){
        DebugLog.log("NotiHelperkt1","cancelWeatherMonitorNotification",":")
        getNotificationManager().cancel(4)
    }

    /**
     * Fixed id 7 keeps a single next-day summary, replaced by each new one that passes the
     * appState check.
     */
    fun showNextDaySummaryNotification(title:String, text:String) {
        val builder =buildNotification(title,text,false,"next_day_summary","Next Day Summary","Notifies about the next day's weather for your selected location")
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        builder.setSmallIcon(R.drawable.ic_w_tomorrow)
        val notificationManager = getNotificationManager()
        val appState: String? = MainActivity.Companion.appState
        if (appState == null || appState != "Not") {
            notificationManager.notify(7, builder.build())
        }
    }

    /**
     * Fixed id 8 means a newer fotoscore replaces the previous one, even when it is for another
     * location; auto-cancel dismisses it on tap.
     */
    fun showFotoscoreNotification(fotoscore: Int, title: String) {
        val builder = buildNotification(title,"FotoScore is now: $fotoscore",false,"fotoscore_alert","Fotoscore Alert","Shows fotoscore value for locations selected")
        builder
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_fotoscore)
            .setColor(ContextCompat.getColor(context, R.color.purple_200))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        getNotificationManager().notify(8, builder.build())
    }

    /**
     * Checks the enabled criteria of a custom alert against the first upcoming forecast hour and,
     * if any criterion matches, saves a summary to the database and posts it under an id derived
     * from the location.
     */
    fun showCustomAlertNotification(customAlertAwk: CustomAlert, forecastHourlyHours:List<Hours>){
        Log.e("NotiHelperkt1","buildCustomAlertNotification:")
        val title = context.resources.getString(R.string.open_alert)+"\n"+customAlertAwk.locationName
        val db: WeatherDatabase = WeatherDatabase(context)
        val data = customAlertAwk.alertsData
        Log.e("NotiHelperkt1","data:"+data)
        Log.e("NotiHelperkt1","data:"+data.intensityMode)
        Log.e("NotiHelperkt1","data:"+data.chanceMode)
        Log.e("NotiHelperkt1","data:"+data.temperatureMode)
        Log.e("NotiHelperkt1","data:"+data.windMode)
        Log.e("NotiHelperkt1","data:"+data.humidityMode)
        Log.e("NotiHelperkt1","data:"+data.intensityOperator)
        Log.e("NotiHelperkt1","data:"+data.chanceOperator)
        Log.e("NotiHelperkt1","data:"+data.temperatureOperator)
        Log.e("NotiHelperkt1","data:"+data.windOperator)
        Log.e("NotiHelperkt1","data:"+data.cloudOperator)
        Log.e("NotiHelperkt1","data:"+data.intensityValue)
        Log.e("NotiHelperkt1","data:"+data.chanceValue)
        Log.e("NotiHelperkt1","data:"+data.temperatureValue)
        Log.e("NotiHelperkt1","data:"+data.windValue)
        Log.e("NotiHelperkt1","data:"+data.cloudValue)
        val chanceMode = data.chanceMode
        val chanceOperator = data.chanceOperator
        // A mode of -1 disables a criterion below; operator 0 means above or at least, 1 means
        // below or at most.
        val chanceValue = data.chanceValue.toDouble()

        val intensityMode = data.intensityMode
        val intensityOperator = data.intensityOperator
        val intensityValue = data.intensityValue

        val tempMode = data.temperature
        val tempOperator = data.temperatureOperator
        val tempValue = WeatherUtilities.getTemperatureInt(context,data.temperatureValue.toDouble())

        val windMode = data.windMode
        val windOperator = data.windOperator
        Log.e("NotiHelperkt1","data.windSPeedRange:"+data.windValue)
        // Wind and temperature thresholds pass through WeatherUtilities before comparison, so they
        // are checked against the converted values these helpers return.
        val windValue = WeatherUtilities.getDistanceRounded(context,data.windValue.toDouble())

        val cloudMode = data.cloudMode
        val cloudOperator = data.cloudOperator
        // The stored cloud threshold is divided by 100 before comparing, so a stored 75 compares
        // against 0.75.
        val cloudValue = (data.cloudValue/100.0)

        val humidityMode = data.humidityMode

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val hoursLimit = sharedPreferences.getString((context.getString(R.string.pref_hours_limit_key)),(context.getString(
                    R.string.pref_hours_limit_default)))!!
        Log.e("NotiHelperkt1","hoursLimit:"+hoursLimit.toInt())

        Log.e("NotiHelperkt1","forecastHourlyHours:"+forecastHourlyHours.size)
        var count = 0
        var position = 0
        var forecastStartDate = 0L
        var parameter1 = false
        var parameter2 = false
        var parameter3 = false
        var parameter4 = false
        var parameter5 = false
        val calendar = Calendar.getInstance()
        // The timezone does not change timeInMillis, so the comparisons below use the current
        // instant as epoch milliseconds.
        calendar.timeZone = TimeZone.getTimeZone(customAlertAwk.timezoneId)
        var found = false
        // Only the first hour that is not in the past is checked
        for (hours in forecastHourlyHours) {
            count += 1
            Log.e("NotiHelperkt1", "i1:" +count)
            forecastStartDate = TimeUtils.toEpochMillis(hours.forecastStart!!,customAlertAwk.timezoneId)
            if(forecastStartDate >= calendar.timeInMillis){
                Log.e("NotiHelperkt1","i2:"+count)
            if(forecastStartDate >= calendar.timeInMillis){
                Log.e("NotiHelperkt1","position:consider:"+forecastStartDate)
                val value: Double? = hours.precipitationChance
                // Each parameter starts false and only an enabled criterion with data for this
                // hour can set it to true.
                if (chanceMode != -1 && value != null) {
                    when(chanceOperator){
                        0 -> parameter1 = (value >= chanceValue)
                        1 -> parameter1 = (value <= chanceValue)
                    }
                }
                if (intensityMode != -1 && hours.precipitationIntensity != null) {
                    val ppt = hours.precipitationIntensity!!
                    when(intensityOperator){
                        0 -> {
                            // Buckets map intensityValue to a precipitation limit; for example
                            // bucket 3 with ppt 2.5 gives false here, while operator 1 gives 2.5 <
                            // 4, which is true.
                            parameter2 = when(intensityValue) {
                                0 -> true
                                1 -> ppt > 0
                                2 -> ppt > 1
                                3 -> ppt > 4
                                4 -> ppt > 8
                                5 -> ppt >= 50
                                else -> false
                            }
                        }
                        1 -> {
                            // Operator 1 is the "below" form of the same buckets. Bucket 2 is
                            // the "below" form of the >1 test in operator 0.
                            parameter2 = when(intensityValue) {
                                0 -> true
                                1 -> ppt <= 1
                                2 -> ppt < 1
                                3 -> ppt < 4
                                4 -> ppt < 8
                                5 -> ppt < 50
                                else -> false
                            }
                        }
                    }
                }
                val value1: Double? = hours.temperature
                // When this criterion is enabled, the hour's temperature is unwrapped with !!, so
                // it must be non-null.
                if (tempMode != -1) {
                    when(tempOperator){
                        // Above-mode truncates the hour's temperature first: 20.9 becomes 20, and
                        // 20 > 20 is false.
                        0 -> parameter3 = value1!!.toInt() > tempValue
                        1 -> parameter3 = value1!! <  tempValue
                    }
                }

                if (windMode != -1 && hours.windSpeed != null) {
                    val value: Double = hours.windSpeed!!
                    when(windOperator){
                        0 -> parameter4 = (value) > (windValue)
                        1 -> parameter4 = (value) < (windValue)
                    }
                }
                if (cloudMode != -1 && hours.cloudCover != null) {
                    val value: Double = hours.cloudCover!!
                    when(cloudOperator){
                        0 -> parameter5 = value > cloudValue
                        1 -> parameter5 = value < cloudValue
                    }
                }

                // Criteria are ORed: one matching criterion is enough, for example chance true and
                // wind false still notifies; if none match, the method returns without posting.
                if (!(parameter1 || parameter2 || parameter3 || parameter4 || parameter5)) {
                    Log.e("NotiHelperkt1","buildCustomAlertNotification:no-matches")
                    return
                }
                // indexOf returns the first element equal to this hour, which the message builder
                // reads back below.
                position = forecastHourlyHours.indexOf(hours)
                found = true
                break
            }
            }
        }

        // Reached when every forecast hour starts before now.
        if(!found){
            db.close()
            return
        }

        val textAlert = WeatherTextHelper(context)
        // The header shows the matched hour's start time formatted in the alert location's
        // timezone.
        var message: String = context.resources.getString(R.string.location)+": "+WeatherUtilities.formatDateInZone(forecastStartDate,
            TimeZone.getTimeZone(customAlertAwk.timezoneId))+"\r\n"

            val hours = forecastHourlyHours.get(position)
            if(hours.conditionCode!=null) message+=hours.conditionCode!!.uppercase()+"\r\n\n"
            // Only criteria that matched add a line, so the message lists exactly what triggered
            // the alert.
            if(parameter1 && hours.precipitationChance!=null)message+=context.resources.getString(R.string.long1)+": "+textAlert.formatChance(hours.precipitationChance!!)+"\r\n"
            if(parameter2 && hours.precipitationIntensity!=null)message+=context.resources.getString(R.string.precip)+": "+textAlert.formatPrecipitation(hours.precipitationIntensity!!, true)+"\r\n"
            if(parameter3 && hours.temperature!=null)message+=context.resources.getString(R.string.temperature)+": "+textAlert.formatTemperature(
            hours.temperature!!
        )+" "+textAlert.getTemperatureSymbol()+"\r\n"
            if(parameter4 && hours.windSpeed!=null)message+=context.resources.getString(R.string.wind)+": "+textAlert.formatWindSpeed(
            hours.windSpeed!!,
            false
        )+"\r\n"
            if(parameter5 && hours.cloudCover!=null)message+=context.resources.getString(R.string.clouds)+": "+textAlert.formatPercent(hours.cloudCover!!)+"\r\n"

            Log.e("NotiHelperkt1","text:"+message)
            // The alert is stored and the database closed before the notification is built and
            // posted.
            db.saveNotification(title, message)
            db.close()
            val builder = buildNotification(title,message,false,"custom_alert","Custom Alert","Shows alert for locations selected")

            builder
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_alert_monitor)
                .setColor(ContextCompat.getColor(context, R.color.purple_200))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            // Each location keeps one custom-alert notification, which a newer one replaces; for
            // example locationId 3 posts under id 12.
            getNotificationManager().notify((customAlertAwk.locationId+9), builder.build())
    }

    /**
     * Saves the session alert to the database, then posts it with a clock-based id.
     */
    fun showSessionAlertNotification(title:String, text:String, locationName:String){
        val db: WeatherDatabase = WeatherDatabase(context)
        // Saving happens before the appState check, so the alert is recorded even when it is not
        // posted.
        db.saveNotification(title+"-"+locationName, text)
        db.close()

        val builder = buildNotification(title,text,false,"session_alerts","Session Alerts","Notifies about rain and/or heavy wind for your photo sessions saved in session manager")

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        builder.setSmallIcon(R.drawable.ic_session)

        val notificationManager = getNotificationManager()

        val id = (Calendar.getInstance().getTimeInMillis() % 1000).toInt()
        val appState: String? = MainActivity.Companion.appState
        // As with the hyperlocal alert, posting is skipped only when appState is exactly "Not".
        if (appState == null || appState != "Not") {
            notificationManager.notify(id, builder.build())
        }

    }

    companion object {

    }

}
