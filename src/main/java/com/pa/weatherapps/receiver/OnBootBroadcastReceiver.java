/*
 * Handles broadcasts by checking an "action_get_loc" extra first. A location request only logs. An
 * internet-check retry cancels notification 1, then either reschedules everything or enqueues
 * workers for each alert flag stored in default shared preferences. Only when neither extra value
 * matches does a boot-completed action start the full schedule. All scheduling and cancelling goes
 * through static helpers on ServicesAlarmBroadcastReceiverT, and the hyper-local interval is read
 * from a preference that holds hours.
 */
package com.pa.weatherapps.receiver;

import app.log.DebugLog;

import widget.WidgetUpdater;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

public class OnBootBroadcastReceiver extends BroadcastReceiver
{
    // Cancels the existing alarms, refreshes the widgets and restarts the warning monitor alarm.
    public static void scheduleAllAlarms(Context context)
    {
        ServicesAlarmBroadcastReceiverT.cancelWarningMonitorHyperAlertAlarm(context);
        ServicesAlarmBroadcastReceiverT.cancelSessionsMonitorServiceAlarm(context);
        ServicesAlarmBroadcastReceiverT.cancelCustomAlertsServiceAlarm(context);
        ServicesAlarmBroadcastReceiverT.cancelNextDayForecastAlarm(context);
        ServicesAlarmBroadcastReceiverT.cancelDataExportServiceAlarm(context);

        final WidgetUpdater updater = new WidgetUpdater(context);
        updater.updateAllWidgets();

        // 4 hours in milliseconds: 4 × 3600 × 1000 = 14400000.
        ServicesAlarmBroadcastReceiverT.setWarningMonitorAlertAlarm(context, 14400000L, false);
    }

    private void cancelNotification(Context context, int notificationId)
    {
        Log.e("ONBOOTBCR1", "cancelNotification:notificationId:" + notificationId);
        // Removes any notification this app shows under the given id.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    private void getLocation(Context context, int alertType)
    {
        Log.e("ONBOOTBCR1", "getLocation:alertType:" + alertType);
    }

    private void retryInternetCheck(Context context, int alertType)
    {
        {
            Log.e("ONBOOTBCR1", "internetRetry:alertType:" + alertType);
            // Clears whatever this app shows under id 1 before any rescheduling happens.
            cancelNotification(context, 1);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // When ALERT_REBOOT is set, everything is rescheduled as on boot. Missing keys read as
            // false, so without stored flags the else branch enqueues nothing.
            boolean isAlertInstalled = sharedPreferences.getBoolean("ALERT_REBOOT", false);
            if (isAlertInstalled)
            {
                scheduleAlarms(context, 1);
            }
            else
            {
                boolean isAlarmSetForCustomAlert = sharedPreferences.getBoolean("ALERT_CUSTOM_NOTIFICATION", false);
                boolean isAlarmSetForWarningMonitorAlert = sharedPreferences.getBoolean("ALERT_WARNING_MONITOR_HYPER_LOCAL", false);
                boolean isAlarmSetForNextDayAlert = sharedPreferences.getBoolean("ALERT_NEXT_DAY_SUMMARY", false);
                boolean isAlarmSetForFotoScoreAlert = sharedPreferences.getBoolean("ALERT_FOTO_SCORE", false);
                boolean isAlarmSetForSessionsAlert = sharedPreferences.getBoolean("ALERT_SESSIONS", false);

                if (isAlarmSetForCustomAlert)
                    ServicesAlarmBroadcastReceiverT.enqueueCustomAlertWorker(context);
                if (isAlarmSetForSessionsAlert)
                    ServicesAlarmBroadcastReceiverT.enqueueSessionForecastWorker(context);
                // These three flags share one worker enqueue, so any of them being set produces a
                // single call that carries the incoming alertType.
                if (isAlarmSetForWarningMonitorAlert || isAlarmSetForFotoScoreAlert || isAlarmSetForNextDayAlert)
                    ServicesAlarmBroadcastReceiverT.enqueueAppAlertsWorker(context, 1, alertType, 200, 200);

            }
        }
    }

    /**
     * Enqueues the alerts worker first, then sets the alarms. For scheduleAlarm, 1000 × 3600 × 12
     * = 43200000 ms (12 h), and for custom alerts 21600000 ms (6 h); both fit in int. The next-day
     * alarm gets 0, and the hyper-local alarm is set from preferences.
     */
    public static void scheduleAlarms(Context context, int alertType)
    {
        ServicesAlarmBroadcastReceiverT.enqueueAppAlertsWorker(context, alertType, 6, 200, 200);
        ServicesAlarmBroadcastReceiverT.scheduleAlarm(context, 1000 * (3600 * 12), true);
        ServicesAlarmBroadcastReceiverT.setNextDayForecastAlarm(context, 0, false);
        ServicesAlarmBroadcastReceiverT.setCustomAlertsServiceAlarm(context, 1000 * (3600 * 6), false);
        setHyperLocalAlarm(context);
    }

    private static void setHyperLocalAlarm(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to 3 hours when the stored value cannot be parsed.
        int hoursLimit;
        try
        {
            // The preference holds a string, so parsing can throw. For example, "5" yields 5
            // hours, while a non-numeric value lands in the catch.
            hoursLimit = Integer.parseInt(sharedPreferences.getString(context.getResources().getString(res.StringRes.pref_hyper_local_hours_limit_key),
                    context.getResources().getString(res.StringRes.pref_hyper_local_hours_limit_default)));
        }
        catch(Exception e)
        {
            hoursLimit = 3;
            DebugLog.log("ONBOOTBCR1","setHyperLocalAlarm", "hoursLimit:" + e);
        }

        DebugLog.log("ONBOOTBCR1", "setHyperLocalAlarm", "hoursLimit:" + hoursLimit);

        // The 3600L literal makes the product long. For example, 3 hours gives 3 × 3600 × 1000 =
        // 10800000 ms.
        ServicesAlarmBroadcastReceiverT.setHyperAlertAlarm(context, hoursLimit * 3600L * 1000, false);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("ONBOOTBCR1", "onReceive:Action:" + intent.getAction());

        // The extra is tested before the intent action. A broadcast whose extra matches either
        // value never reaches the boot branch, while any other extra value falls through to it.
        String action = intent.getStringExtra("action_get_loc");
        if (action != null && action.equals("get_bg_loc"))
        {
            // -1 is the result when the broadcast carries no ALERT_TYPE extra.
            int alertType = intent.getIntExtra("ALERT_TYPE", -1);
            getLocation(context, alertType);
        }
        else if (action != null && action.equals("check_internet"))
        {
            int alertType = intent.getIntExtra("ALERT_TYPE", -1);
            retryInternetCheck(context, alertType);
        }
        else if(intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED"))
        {
            // Boot passes alertType 1, the same value used when ALERT_REBOOT is set.
            scheduleAlarms(context, 1);
        }
    }
}
