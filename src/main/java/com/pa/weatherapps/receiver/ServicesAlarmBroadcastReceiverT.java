/*
 * Schedules AlarmManager broadcasts back to this same receiver and, when they fire, turns each one
 * into WorkManager jobs. Each set method builds an explicit Intent whose "service" extra equals
 * the PendingIntent request code, cancels any alarm under that code, then arms a new one; each
 * cancel method rebuilds a PendingIntent with the same code to remove it. onReceive reads the
 * extra under a partial wake lock and picks an enqueue method: 2 goes to custom alerts, 5 to data
 * export, 4 to session forecast, and every other code to the app-alerts worker with the code as
 * alert type. Every enqueue method submits an immediate unique job plus a second unique job of the
 * same worker class held back by a fixed initial delay.
 */
package com.pa.weatherapps.receiver;

import app.weather.AlertSubscription;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.pa.weatherapps.service.AppAlertsWorker;
import com.pa.weatherapps.service.CustomAlertWorker;
import com.pa.weatherapps.service.DataExportToGDriveWorker;
import com.pa.weatherapps.service.HyperLocalForecastWorker;
import com.pa.weatherapps.service.NextDayForecastWorker;
import com.pa.weatherapps.service.SessionForecastWorker;
import com.pa.weatherapps.service.WarningMonitorFotoScoreWorker;
import com.pa.weatherapps.service.WidgetInspirationWorker;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.res.ResourceIds2;

/**
 * The wake lock in onReceive is created with an empty tag, which is what this suppression covers;
 * the class keeps no instance state, so every scheduling and enqueue method is static and works
 * from the application context.
 */
@SuppressLint("InvalidWakeLockTag")
public class ServicesAlarmBroadcastReceiverT extends BroadcastReceiver {

    /**
     * Arms the repeating alarm under request code 101 with an equal "service" extra, so onReceive
     * routes it to enqueueAppAlertsWorker with alert type 101. With isUpg false the first fire is
     * one interval from now, so an interval of 3600000 gives a first broadcast an hour out and
     * then hourly; with isUpg true the first fire time is the current instant, so it goes off at
     * once. cancelAlarm removes it.
     */
    public static void scheduleAlarm(Context context, long interval, boolean isUpg) {
        // Using the application context keeps the package and receiver component identical between
        // these set calls and the matching cancel calls.
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        // Assertions are normally disabled on Android, so a null AlarmManager would surface as a
        // NullPointerException at the cancel below rather than here.
        assert alarmMgr != null;
        intent.putExtra("service", 101);
        // Clears any alarm already set with request code 101 before re-arming; PendingIntent
        // matching uses the request code and Intent.filterEquals, which ignores extras, so this
        // hits the existing alarm whatever extra it carried.
        alarmMgr.cancel(PendingIntent.getBroadcast(appContext, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long alarmStartAt;
        if (!isUpg) {
            alarmStartAt = System.currentTimeMillis() + interval;
        } else {
            alarmStartAt = System.currentTimeMillis();
        }
        Log.e("SerAlarmBCRT1", "setAlarm:" + alarmStartAt);
        // Since API 19 setRepeating is inexact, so the system may shift each fire to batch it with
        // other alarms; RTC_WAKEUP wakes the device at wall-clock time.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartAt, interval, alarmIntent);

    }

    /**
     * Same pattern as scheduleAlarm under request code and service value 10, which onReceive
     * forwards to the app-alerts worker with alert type 10. When isUpg is true the first fire is
     * pushed one minute out rather than now, so a call at 12:00:00 fires first at 12:01:00 and
     * then every interval after.
     */
    public static void setHyperAlertAlarm(Context context, long interval, boolean isUpg) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        intent.putExtra("service", 10);
        assert alarmMgr != null;
        alarmMgr.cancel(PendingIntent.getBroadcast(appContext, 10, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext,
                10, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long alarmStartAt;
        if (!isUpg) {
            alarmStartAt = System.currentTimeMillis() + interval;
        } else {
            // Start one minute from now
            alarmStartAt = System.currentTimeMillis() + (1000 * 60);
        }
        Log.e("SerAlarmBCRT1", "setHyperAlertAlarm:" + alarmStartAt);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartAt, interval, alarmIntent);
    }

    /**
     * Rebuilds the code-10 PendingIntent without the service extra; because extras take no part in
     * PendingIntent matching, this still identifies and cancels the alarm set by
     * setHyperAlertAlarm.
     */
    public static void cancelHyperAlertAlarm(Context context) {
        Log.e("SerAlarmBCRT1", "cancelHyperAlertAlarm");
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 10, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        assert alarmMgr != null;
        alarmMgr.cancel(alarmIntent);
    }

    /**
     * Repeating alarm under request code and service value 0, which onReceive sends to the
     * app-alerts worker with alert type 0. Timing follows setHyperAlertAlarm: one interval out
     * normally, one minute out when isUpg is true. cancelWarningMonitorHyperAlertAlarm removes it.
     */
    public static void setWarningMonitorAlertAlarm(Context context, long interval, boolean isUpg) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        intent.putExtra("service", 0);
        assert alarmMgr != null;
        alarmMgr.cancel(PendingIntent.getBroadcast(appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long alarmStartAt;
        if (!isUpg) {
            alarmStartAt = System.currentTimeMillis() + interval;
        } else {
            // Start one minute from now
            alarmStartAt = System.currentTimeMillis() + (1000 * 60);
        }


        Log.e("SerAlarmBCRT1", "setWarningMonitorAlertAlarm:" + alarmStartAt);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartAt, interval, alarmIntent);
    }

    /**
     * Cancels the code-0 alarm; the absent extra does not affect the match.
     */
    public static void cancelWarningMonitorHyperAlertAlarm(Context context) {
        Log.e("SerAlarmBCRT1", "cancelWarningMonitorHyperAlertAlarm");
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        assert alarmMgr != null;
        alarmMgr.cancel(alarmIntent);
    }

    /**
     * Arms a single alarm under code and service value 1, which onReceive hands to the app-alerts
     * worker with alert type 1. With isUpg true the passed interval is used directly as the delay
     * from now; otherwise interval is overwritten with the time until the next configured hour and
     * minute. The alarm fires once and nothing in this class re-arms it, so it has to be set again
     * after each fire.
     */
    public static void setNextDayForecastAlarm(Context context, long interval, boolean isUpg) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        intent.putExtra("service", 1);
        assert alarmMgr != null;
        alarmMgr.cancel(PendingIntent.getBroadcast(appContext, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!isUpg) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            // Starts from the current date and time, then replaces hour and minute with the stored
            // preferences (defaults 21 and 0) and seconds with 0; milliseconds keep their current
            // value.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, sharedPreferences.getInt(appContext.getResources().getString(ResourceIds2.next_day_alert_hr), 21));
            calendar.set(Calendar.MINUTE, sharedPreferences.getInt(appContext.getResources().getString(ResourceIds2.next_day_alert_min), 0));
            calendar.set(Calendar.SECOND, 0);
            // A target already passed today moves to tomorrow: at 22:30 with the default 21:00 the
            // target becomes 21:00 next day, giving an interval of about 22.5 hours (81000000 ms);
            // at 20:00 it stays today and the interval is about one hour.
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.DATE, 1);
            }
            Calendar currentCal = Calendar.getInstance();
            interval = calendar.getTimeInMillis() - currentCal.getTimeInMillis();
        }
        // The delay is added to a fresh clock reading, so with isUpg false the alarm lands a few
        // milliseconds after the computed calendar time.
        long alarmStartAt = System.currentTimeMillis() + interval;
        Log.e("SerAlarmBCRT1", "setNextDayForecastNotificationService:" + interval);
        Log.e("SerAlarmBCRT1", "setNextDayForecastNotificationService:" + alarmStartAt);
        assert alarmMgr != null;
        // setAndAllowWhileIdle lets this one-shot alarm fire while the device is in Doze, unlike
        // the setRepeating alarms in this class.
        alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmStartAt, alarmIntent);

    }


    /**
     * Cancels the code-1 one-shot alarm if it has not fired yet.
     */
    public static void cancelNextDayForecastAlarm(Context context) {
        Log.e("SerAlarmBCRT1", "cancelNextDayForecastNotificationService:");
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        assert alarmMgr != null;
        alarmMgr.cancel(alarmIntent);
    }

    /**
     * Repeating alarm under code and service value 2, which onReceive routes to
     * enqueueCustomAlertWorker.
     */
    public static void setCustomAlertsServiceAlarm(Context context, long interval, boolean isUpg) {

        long alarmStartAt;
        Log.e("SerAlarmBCRT1", "setCustomAlertsServiceAlarm:");
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        intent.putExtra("service", 2);
        assert alarmMgr != null;
        alarmMgr.cancel(PendingIntent.getBroadcast(appContext, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!isUpg) {
            alarmStartAt = System.currentTimeMillis() + interval;
            Log.e("SerAlarmBCRT1", "setCustomAlertsServiceAlarm:" + alarmStartAt);
            Log.e("SerAlarmBCRT1", "setCustomAlertsServiceAlarm:" + interval);
        } else {
            // With isUpg true the worker is enqueued right away and the first alarm time is now,
            // so the repeating alarm also fires at once; enqueueCustomAlertWorker uses REPLACE
            // under one unique name, so the job from that broadcast takes the place of this one if
            // it is still pending or running.
            alarmStartAt = System.currentTimeMillis();
            enqueueCustomAlertWorker(appContext);
        }

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartAt, interval, alarmIntent);
    }

    /**
     * Cancels the code-2 alarm; extras are ignored in the match.
     */
    public static void cancelCustomAlertsServiceAlarm(Context context) {
        Log.e("SerAlarmBCRT1", "cancelCustomAlertsServiceAlarm");
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        assert alarmMgr != null;
        alarmMgr.cancel(alarmIntent);
    }

    /**
     * Here both the request code and the service extra come from isUserAction, so each distinct
     * value gets its own repeating alarm and onReceive passes that value on as the alert type. A
     * value of 2, 4 or 5 would share a slot with the custom-alert, session or data-export alarm
     * and be routed to their workers, and 0, 1, 10 or 101 would replace the alarm those methods
     * set. isUpg true starts the first fire one minute out.
     */
    public static void setAppAlertsAlarm(Context context, long interval, boolean isUpg, int isUserAction) {
        long alarmStartAt;
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        intent.putExtra("service", isUserAction);
        assert alarmMgr != null;
        alarmMgr.cancel(PendingIntent.getBroadcast(appContext, isUserAction, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, isUserAction, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!isUpg) {
            alarmStartAt = System.currentTimeMillis() + interval;
        } else {
            // Start one minute from now
            alarmStartAt = System.currentTimeMillis() + (1000 * 60);
        }
        Log.e("SerAlarmBCRT1", "setAppAlertsAlarm:" + alarmStartAt);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartAt, interval, alarmIntent);
    }

    /**
     * Must receive the same isUserAction value that was given to setAppAlertsAlarm, since that
     * value is the request code being cancelled.
     */
    public static void cancelAppAlertsAlarm(Context context, int isUserAction) {
        Log.e("SerAlarmBCRT1", "cancelAppAlertsAlarm:");
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, isUserAction, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        assert alarmMgr != null;
        alarmMgr.cancel(alarmIntent);
    }

    /**
     * Repeating alarm under code and service value 4, which onReceive sends to
     * enqueueSessionForecastWorker; isUpg true makes the first fire immediate.
     */
    public static void setSessionsMonitorServiceAlarm(Context context, long interval, boolean isUpg) {

        long alarmStartAt;
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        intent.putExtra("service", 4);
        assert alarmMgr != null;
        alarmMgr.cancel(PendingIntent.getBroadcast(appContext, 4, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 4, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!isUpg) {
            alarmStartAt = System.currentTimeMillis() + interval;
        } else {
            alarmStartAt = System.currentTimeMillis();
        }
        Log.e("SerAlarmBCRT1", "setSessionsMonitorServiceAlarm:" + alarmStartAt);
        Log.e("SerAlarmBCRT1", "setSessionsMonitorServiceAlarm:" + interval);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartAt, interval, alarmIntent);
    }

    /**
     * Cancels the code-4 alarm set by setSessionsMonitorServiceAlarm.
     */
    public static void cancelSessionsMonitorServiceAlarm(Context context) {
        Log.e("SerAlarmBCRT1", "cancelSessionsMonitorServiceAlarm:");
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 4, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        assert alarmMgr != null;
        alarmMgr.cancel(alarmIntent);
    }

    /**
     * Arms the backup alarm under code and service value 5, routed to
     * enqueueDataExportToGDriveWorker, only while the backup preference is on, and cancels it
     * otherwise, so calling this after the preference changes keeps the alarm in step. An interval
     * of 0 means derive the first fire time and the repeat period from the stored weekly or
     * monthly schedule; any other value fires first after that many milliseconds and then repeats
     * at it.
     */
    public static void setDataExportServiceAlarm(Context context, long interval) {
        Log.d("SerAlarmBCRT1", "setDataExportServiceAlarm");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isBackUpEnabled = sharedPreferences.getBoolean(context.getResources().getString(ResourceIds2.is_backup_enabled), false);
        Log.d("SerAlarmBCRT1", "isBackUpEnabled::" + isBackUpEnabled);
        if (isBackUpEnabled) {

            boolean isMonth = false;
            Calendar calendar = Calendar.getInstance();
            if (interval == 0) {
                String weekOrMonth = sharedPreferences.getString(context.getResources().getString(ResourceIds2.backup_recurrence),
                        context.getResources().getString(ResourceIds2.backup_recurrence_default));
                // The stored time must be "HH:MM"; the quoted colon is split literally, so "07:30"
                // gives hour 7 and minute 30. A value without a colon or with non-digits throws
                // here, and nothing in this method catches it.
                String data = sharedPreferences.getString(context.getResources().getString(ResourceIds2.backup_time), "23:00");
                String[] parts = data.split(Pattern.quote(":"));
                int hr = Integer.parseInt(parts[0]);
                int min = Integer.parseInt(parts[1]);
                Log.d("SerAlarmBCRT1", "weekOrMonth::" + weekOrMonth);
                Calendar currentCal = Calendar.getInstance();
                // Any recurrence text other than "Monthly", compared case-insensitively, is
                // treated as weekly.
                if (weekOrMonth.equalsIgnoreCase("Monthly")) {
                    // The monthly date is stored as a string and parsed to int; on a lenient
                    // Calendar a day past the month's end rolls into the next month, so 31 in a
                    // 30-day month becomes the 1st of the following month.
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sharedPreferences.getString(context.getResources().getString(ResourceIds2.backup_monthly_date),
                            context.getResources().getString(ResourceIds2.backup_monthly_date_default))));
                    isMonth = true;
                } else {
                    // DAY_OF_WEEK is set within the calendar's current week, whose first day
                    // depends on the default locale, so the result can fall before today and is
                    // then moved forward below.
                    calendar.set(Calendar.DAY_OF_WEEK, parseDayOfWeek(sharedPreferences.getString(context.getResources().getString(ResourceIds2.backup_weekly_day),
                            context.getResources().getString(ResourceIds2.backup_weekly_day_default))));
                }

                // Seconds and milliseconds keep the current clock values, so the fire time is not
                // aligned to the start of the minute.
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.HOUR_OF_DAY, hr);

                // A slot already passed moves one period ahead: on a Wednesday with weekly Monday
                // 23:00, Monday of this week is in the past and becomes next Monday 23:00. Only a
                // single period is added.
                if (calendar.getTimeInMillis() < currentCal.getTimeInMillis()) {
                    if (isMonth)
                        calendar.add(Calendar.MONTH, 1);
                    else
                        calendar.add(Calendar.WEEK_OF_MONTH, 1);
                }
                // The repeat period is measured as the gap from the first fire to the same slot
                // one period later, so weekly gives 7 days (604800000 ms, an hour more or less
                // across a daylight-saving change) and monthly gives the length of that month, for
                // example 31 days from 15 January to 15 February.
                Calendar nextTimeCal = Calendar.getInstance();
                nextTimeCal.setTimeInMillis(calendar.getTimeInMillis());
                if (isMonth)
                    nextTimeCal.add(Calendar.MONTH, 1);
                else
                    nextTimeCal.add(Calendar.WEEK_OF_MONTH, 1);

                interval = nextTimeCal.getTimeInMillis() - calendar.getTimeInMillis();
                Log.d("SerAlarmBCRT1", "intervalInMillis:" + nextTimeCal.getTimeInMillis());
            } else {
                // With a non-zero interval the first fire is simply now plus interval.
                calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis() + interval);
            }

            Context appContext = context.getApplicationContext();
            AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
            intent.putExtra("service", 5);

            assert alarmMgr != null;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 5, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Log.d("SerAlarmBCRT1", "alarmTime:" + calendar.getTimeInMillis());
            Log.d("SerAlarmBCRT1", "intervalInMillis:" + interval);
            // Removes any earlier code-5 alarm before arming the new one; the second getBroadcast
            // with identical arguments yields a PendingIntent matching the first.
            alarmMgr.cancel(pendingIntent);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 5, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, alarmIntent);
        } else {
            cancelDataExportServiceAlarm(context);
        }
    }

    /**
     * Cancels the code-5 backup alarm; setDataExportServiceAlarm also reaches this when backup is
     * off.
     */
    public static void cancelDataExportServiceAlarm(Context context) {
        Log.d("SerAlarmBCRT1", "cancelDataExportServiceAlarm:");
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 5, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        assert alarmMgr != null;
        alarmMgr.cancel(alarmIntent);
    }

    /**
     * Cancels the code-101 alarm set by scheduleAlarm.
     */
    public static void cancelAlarm(Context context) {
        Log.d("SerAlarmBCRT1", "cancelAlarm");
        Context appContext = context.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, ServicesAlarmBroadcastReceiverT.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 101, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        assert alarmMgr != null;
        alarmMgr.cancel(alarmIntent);
    }

    /**
     * Maps a stored day name to a Calendar constant ignoring case; FRIDAY has no case of its own,
     * so "Friday" and any unrecognised text both yield Calendar.FRIDAY, and a null day throws.
     */
    private static int parseDayOfWeek(String day) {
        switch (day.toUpperCase()) {
            case "SUNDAY":
                return Calendar.SUNDAY;
            case "MONDAY":
                return Calendar.MONDAY;
            case "TUESDAY":
                return Calendar.TUESDAY;
            case "WEDNESDAY":
                return Calendar.WEDNESDAY;
            case "THURSDAY":
                return Calendar.THURSDAY;
            case "SATURDAY":
                return Calendar.SATURDAY;
            default:
                return Calendar.FRIDAY;
        }
    }

    /**
     * Runs on each alarm broadcast. The partial wake lock keeps the CPU awake only while the
     * matching worker is enqueued; the enqueued work itself runs later under WorkManager, after
     * the lock is released.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        assert pm != null;
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");

        try {
            wl.acquire();
            // A missing extra yields -1, which falls to the final branch and reaches the
            // app-alerts worker as alert type -1.
            int service = intent.getIntExtra("service", -1);

            Log.e("SerAlarmBCRT1", "onReceive:" + service);
            // Codes 2, 5 and 4 have their own workers; every other code, such as 0, 1, 10, 101 or
            // any setAppAlertsAlarm value, goes to the app-alerts worker with user action 1 and
            // 200 for both coordinates.
            if (service == 2)
                enqueueCustomAlertWorker(context);
            else if (service == 5)
                enqueueDataExportToGDriveWorker(context);
            else if (service == 4)
                enqueueSessionForecastWorker(context);
            else
                enqueueAppAlertsWorker(context, 1, service, 200, 200);
        } catch (Exception e) {
            // Any exception from enqueueing is logged and swallowed so the broadcast completes,
            // and the finally block still runs.
            Log.e("SerAlarmBCRT1", "Exception:" + e.getMessage());
        } finally {
            // Releasing in finally pairs with the acquire on every path through the try block.
            wl.release();
        }
    }

    /**
     * Called from onReceive and, being public, from elsewhere with live coordinates. The first
     * request carries the inputs and joins the unique chain App_Alerts_Worker with
     * APPEND_OR_REPLACE, so it runs after any job queued under that name, or starts a fresh chain
     * if the previous one failed or was cancelled. The second request has no input data, so the
     * worker reads its defaults, and REPLACE under App_Alerts_Worker2 means each call cancels the
     * previously delayed one.
     */
    public static void enqueueAppAlertsWorker(Context appContext, int isUserAction, int alertType, double latitude, double longitude) {
        Log.e("SerAlarmBCRT1", "alertWorker:");
        Log.e("SerAlarmBCRT1", "isUserAction:" + isUserAction);
        Log.e("SerAlarmBCRT1", "alertType:" + alertType);

        Data inputData = new Data.Builder()
                .putInt("USER_ACTION", isUserAction)
                .putInt("ALERT_TYPE", alertType)
                .putDouble("LIVE_LOCATION_LATITUDE", latitude)
                .putDouble("LIVE_LOCATION_LONGITUDE", longitude)
                .build();
        // Read as seconds by setInitialDelay on the second request below.
        long time = 86400000000L;
        OneTimeWorkRequest alertWorker =
                new OneTimeWorkRequest.Builder(AppAlertsWorker.class)
                        .addTag(AppAlertsWorker.class.getSimpleName() + "_TAG")
                        .setInputData(inputData)

                        .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "App_Alerts_Worker", ExistingWorkPolicy.APPEND_OR_REPLACE, alertWorker);


        OneTimeWorkRequest alertWorker2 =
                new OneTimeWorkRequest.Builder(AppAlertsWorker.class)
                        .addTag(AppAlertsWorker.class.getSimpleName() + "_TAG2")
                        .setInitialDelay(time, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "App_Alerts_Worker2", ExistingWorkPolicy.REPLACE, alertWorker2);
    }

    /**
     * Serialises the subscription with Gson into the MY_ALERT_DATA string for
     * WarningMonitorFotoScoreWorker; Gson renders a null subscription as the text "null", whereas
     * the hyper-local and next-day methods substitute an empty string.
     */
    public static void enqueueWeatherWarningWorker(Context appContext, AlertSubscription alertSubscription) {
        Log.e("SerAlarmBCRT1", "weatherWarningWorker:");
        String myAlertData = new Gson().toJson(alertSubscription);
        Data inputData = new Data.Builder()
                .putString("MY_ALERT_DATA", myAlertData)
                .build();
        long time = 86400000000L;
        OneTimeWorkRequest weatherWarningWorker =
                new OneTimeWorkRequest.Builder(WarningMonitorFotoScoreWorker.class)
                        .addTag("WeatherWarningWorker_TAG")
                        .setInputData(inputData)
                        .build();
        // REPLACE cancels any pending or running job under Weather_Warning_Worker, so only the
        // latest subscription data is processed.
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Weather_Warning_Worker",
                ExistingWorkPolicy.REPLACE,
                weatherWarningWorker);

        // The delayed companion carries no input, and REPLACE keeps only the most recent one under
        // its name.
        OneTimeWorkRequest weatherWarningWorker2 =
                new OneTimeWorkRequest.Builder(WarningMonitorFotoScoreWorker.class)
                        .addTag("WeatherWarningWorker_TAG2")
                        .setInitialDelay(time, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Weather_Warning_Worker2",
                ExistingWorkPolicy.REPLACE,
                weatherWarningWorker2);

    }

    /**
     * Enqueued from onReceive for code 2 and directly by setCustomAlertsServiceAlarm when isUpg is
     * true. No input data is attached; REPLACE on both unique names means a new call cancels a
     * custom-alert job that is still pending or running.
     */
    public static void enqueueCustomAlertWorker(Context appContext) {
        Log.e("SerAlarmBCRT1", "customAlertWorker:");
        long time = 86400000000L;
        OneTimeWorkRequest customAlertWorker =
                new OneTimeWorkRequest.Builder(CustomAlertWorker.class)
                        .addTag(CustomAlertWorker.class.getSimpleName() + "_TAG")
                        .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Custom_Alert_Worker", ExistingWorkPolicy.REPLACE, customAlertWorker);


        OneTimeWorkRequest customAlertWorker2 =
                new OneTimeWorkRequest.Builder(CustomAlertWorker.class)
                        .addTag(CustomAlertWorker.class.getSimpleName() + "_TAG2")
                        .setInitialDelay(time, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Custom_Alert_Worker2", ExistingWorkPolicy.REPLACE, customAlertWorker2);
    }

    /**
     * Private, so reached only from onReceive for code 5; it submits the same immediate and
     * delayed pair as the other enqueue methods under the Data_Export_To_GDriveWorker names.
     */
    private static void enqueueDataExportToGDriveWorker(Context appContext) {
        Log.e("SerAlarmBCRT1", "dataExportToGDriveWorker:");
        long time = 86400000000L;
        OneTimeWorkRequest dataExportToGDriveWorker =
                new OneTimeWorkRequest.Builder(DataExportToGDriveWorker.class)
                        .addTag(DataExportToGDriveWorker.class.getSimpleName() + "_TAG")
                        .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Data_Export_To_GDriveWorker", ExistingWorkPolicy.REPLACE, dataExportToGDriveWorker);


        OneTimeWorkRequest dataExportToGDriveWorker2 =
                new OneTimeWorkRequest.Builder(DataExportToGDriveWorker.class)
                        .addTag(DataExportToGDriveWorker.class.getSimpleName() + "_TAG2")
                        .setInitialDelay(time, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Data_Export_To_GDriveWorker2", ExistingWorkPolicy.REPLACE, dataExportToGDriveWorker2);

    }

    /**
     * A null subscription leaves MY_ALERT_DATA as an empty string rather than JSON, so
     * HyperLocalForecastWorker receives either form. REPLACE means the newest subscription wins if
     * an earlier job is still queued.
     */
    public static void enqueueHyperLocalForecastWorker(Context mContext, AlertSubscription alertSubscription) {
        Log.e("SerAlarmBCRT1", "hyperLocalWorker:");
        String myAlertData = "";
        if(alertSubscription!=null) {
            myAlertData = new Gson().toJson(alertSubscription);
        }
        Data inputData = new Data.Builder()
                .putString("MY_ALERT_DATA", myAlertData)
                .build();
        long time = 86400000000L;
        OneTimeWorkRequest customAlertWorker =
                new OneTimeWorkRequest.Builder(HyperLocalForecastWorker.class)
                        .addTag("HyperLocalWorker_TAG")
                        .setInputData(inputData)
                        .build();
        WorkManager.getInstance(mContext).enqueueUniqueWork(
                "Hyper_Local_Worker", ExistingWorkPolicy.REPLACE, customAlertWorker);

        OneTimeWorkRequest customAlertWorker2 =
                new OneTimeWorkRequest.Builder(HyperLocalForecastWorker.class)
                        .addTag("HyperLocalWorker_TAG2")
                        .setInitialDelay(time, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(mContext).enqueueUniqueWork(
                "Hyper_Local_Worker2", ExistingWorkPolicy.REPLACE, customAlertWorker2);
    }


    /**
     * Same null handling as enqueueHyperLocalForecastWorker, feeding NextDayForecastWorker; this
     * is separate from the code-1 alarm, which onReceive sends to the app-alerts worker rather
     * than here.
     */
    public static void enqueueNextDayForecastWorker(Context appContext, AlertSubscription alertSubscription) {
        Log.e("SerAlarmBCRT1", "nextDayForecastWorker:");
        String myAlertData = "";
        if(alertSubscription!=null) {
            myAlertData = new Gson().toJson(alertSubscription);
        }
        Data inputData = new Data.Builder()
                .putString("MY_ALERT_DATA", myAlertData)
                .build();
        long time = 86400000000L;
        OneTimeWorkRequest nextDayForecastWorker =
                new OneTimeWorkRequest.Builder(NextDayForecastWorker.class)
                        .addTag(NextDayForecastWorker.class.getSimpleName() + "_TAG")
                        .setInputData(inputData)
                        .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Next_Day_Forecast_Worker",
                ExistingWorkPolicy.REPLACE,
                nextDayForecastWorker);

        OneTimeWorkRequest nextDayForecastWorker2 =
                new OneTimeWorkRequest.Builder(NextDayForecastWorker.class)
                        .addTag(NextDayForecastWorker.class.getSimpleName() + "_TAG2")
                        .setInitialDelay(time, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Next_Day_Forecast_Worker2",
                ExistingWorkPolicy.REPLACE,
                nextDayForecastWorker2);

    }

    /**
     * Reached from onReceive for code 4; neither request carries input data, and REPLACE keeps one
     * job per unique name.
     */
    public static void enqueueSessionForecastWorker(Context appContext) {
        Log.e("SerAlarmBCRT1", "sessionForecastWorker:");
        long time = 86400000000L;
        OneTimeWorkRequest sessionForecastWorker =
                new OneTimeWorkRequest.Builder(SessionForecastWorker.class)
                        .addTag(SessionForecastWorker.class.getSimpleName() + "_TAG")
                        .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Session_Forecast_Worker", ExistingWorkPolicy.REPLACE, sessionForecastWorker);

        OneTimeWorkRequest sessionForecastWorker2 =
                new OneTimeWorkRequest.Builder(SessionForecastWorker.class)
                        .addTag(SessionForecastWorker.class.getSimpleName() + "_TAG2")
                        .setInitialDelay(time, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Session_Forecast_Worker2", ExistingWorkPolicy.REPLACE, sessionForecastWorker2);
    }

    /**
     * Enqueues WidgetInspirationWorker now and again after the fixed delay; its unique work names
     * reuse the _TAG1 and _TAG2 suffixes of the tags, and they must stay distinct from the other
     * unique names here or REPLACE would cancel unrelated work.
     */
    public static void enqueueInspirationWidgetWorker(Context mContext) {
        Log.d("SerAlarmBCRT1", "inspirationWidgetWorker");
        long time = 86400000000L;
        OneTimeWorkRequest widgetInspirationWidget =
                new OneTimeWorkRequest.Builder(WidgetInspirationWorker.class)
                        .addTag(WidgetInspirationWorker.class.getSimpleName() + "_TAG1")
                        .build();
        WorkManager.getInstance(mContext).enqueueUniqueWork(
                "Widget_Inspiration_Worker_TAG1", ExistingWorkPolicy.REPLACE, widgetInspirationWidget);


        OneTimeWorkRequest widgetInspirationWidget2 =
                new OneTimeWorkRequest.Builder(WidgetInspirationWorker.class)
                        .addTag(WidgetInspirationWorker.class.getSimpleName() + "_TAG2")
                        .setInitialDelay(time, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(mContext).enqueueUniqueWork(
                "Widget_Inspiration_Worker_TAG2", ExistingWorkPolicy.REPLACE, widgetInspirationWidget2);
    }

}
