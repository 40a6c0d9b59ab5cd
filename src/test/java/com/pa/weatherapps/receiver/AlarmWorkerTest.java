/*
 * Tests that alarms set through ServicesAlarmBroadcastReceiverT end up as posted notifications.
 * Each test serves a forecast from a StandInServer and stores either a selected place or a Room
 * session. It then turns the needed preference on and calls workManagerOnline, which runs workers
 * on real threads, marks the network online and enables the receiver. Firing the scheduled alarm's
 * PendingIntent starts the worker chain. The test then polls NotificationManager until the
 * expected notification appears. After each test the server is stopped and every Room table is
 * cleared.
 */
package com.pa.weatherapps.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;
import app.database.WeatherDatabase;
import app.weather.Session;
import app.weather.SessionData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pa.weatherapps.roomdb.MyRoomDb;
import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import standin.ForecastFiles;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmWorkerTest {
    private StandInServer server;

    @After
    public void stop() throws Exception {
        if (server != null) server.stop();
        // clearAllTables runs on MyRoomDb's executor, and get() waits for it, so the next test
        // starts with empty Room tables.
        MyRoomDb.executor.submit(MyRoomDb.getDatabase(RuntimeEnvironment.getApplication())::clearAllTables).get();
    }

    /** WorkManager runs its workers on threads of their own, the device is online and the alarm receiver is on. */
    private static void workManagerOnline(Application context) {
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(Executors.newCachedThreadPool()).build());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is given the internet capability, so the app sees the device as
        // online.
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The splash enables the receiver.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, ServicesAlarmBroadcastReceiverT.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * The next-day alarm's broadcast runs the app alerts worker, which loads the saved place's
     * forecast and hands it to the next-day worker, which posts tomorrow's summary.
     */
    @Test
    public void nextDayAlarmPostsTomorrowsSummary() throws Exception {
        // The file holds 96 hourly entries, with values cycling from 3 to 12 as i % 10 wraps.
        server = StandInServer.start(0, ForecastFiles.hourly("Oslo", 59.91, 10.75, 96, i -> 3 + i % 10));
        com.pa.weatherapps.main.MainActivity.appState = null; // no main screen in front (a static: earlier tests may leave one)

        Application context = RuntimeEnvironment.getApplication();
        WeatherDatabase database = new WeatherDatabase(context);
        long id = database.saveLocationWithCountry(59.91, 10.75, "Oslo", "Europe/Oslo", "NO");
        database.saveUserLocation(id);
        database.close();
        // commit() writes at once, so the preferences are in place before the alarm fires.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(res.Strings.pref_enable_display_weather_next_day_notification), true)
                .putBoolean(context.getString(res.Strings.pref_use_device_location), false)
                .commit();
        workManagerOnline(context);

        ServicesAlarmBroadcastReceiverT.setNextDayForecastAlarm(context, 1000, true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The receiver's static method has just scheduled this alarm, so it must be the next one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Sending the alarm's PendingIntent delivers the broadcast that starts the worker chain.
        alarm.operation.send();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        // Polls up to 1200 rounds of 50 ms for the notification with id 7, idling the main looper
        // between checks.
        for (int i = 0; i < 1200 && posted == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            posted = shadowOf(manager).getNotification(7);
            if (posted == null) Thread.sleep(50);
        }
        assertNotNull(posted);
        assertEquals("next_day_summary", posted.getChannelId());
        // The title must start with the saved place's name, followed by " - ".
        assertTrue(posted.extras.getString(Notification.EXTRA_TITLE).startsWith("Oslo - "));
    }

    /** The sessions alarm runs the session worker, which warns of the drizzle forecast for the hour of a session on the next day. */
    @Test
    public void sessionAlarmWarnsOfDrizzleAtTheSessionHourOfALaterDay() throws Exception {
        // The file starts the hour before now, so its hour 30 is the session's hour, 29 hours from this one.
        File data = ForecastFiles.hourly("Oslo", 59.91, 10.75, 48, i -> 3);
        // The file is parsed as JSON and hour 30 of the first location is set to Drizzle. The file
        // is then written back before the server starts serving it.
        JsonObject forecast = JsonParser.parseString(Files.readString(data.toPath())).getAsJsonObject();
        forecast.getAsJsonArray("locations").get(0).getAsJsonObject().getAsJsonArray("hours").get(30).getAsJsonObject()
                .addProperty("conditionCode", "Drizzle");
        Files.writeString(data.toPath(), forecast.toString());
        server = StandInServer.start(0, data);
        com.pa.weatherapps.main.MainActivity.appState = null;

        Application context = RuntimeEnvironment.getApplication();
        // The session time is this hour plus 29 hours and 15 minutes. At 10:40 that is 15:15 the
        // next day: hour 0 of the file is 09:00, so hour 30 is 15:00 the next day, the hour that
        // holds the session.
        long sessionTime = Instant.now().truncatedTo(ChronoUnit.HOURS).plus(29, ChronoUnit.HOURS).plus(15, ChronoUnit.MINUTES).toEpochMilli();
        MyRoomDb db = MyRoomDb.getDatabase(context);
        // The insert runs on MyRoomDb's executor, and get() waits for it, so the session exists
        // before the alarm fires.
        MyRoomDb.executor.submit(() -> db.getSetDao().insert(new Session(0, "Fjord", sessionTime, "Europe/Oslo",
                List.of(new SessionData(59.91, 10.75, "NO", "Oslo"))))).get();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(com.pa.weatherapps.R.string.pref_key_session_alerts), true).commit();
        workManagerOnline(context);

        ServicesAlarmBroadcastReceiverT.setSessionsMonitorServiceAlarm(context, 1000, true);
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        // Polls up to 600 rounds of 50 ms, about 30 seconds, for any notification on the
        // session_alerts channel.
        for (int i = 0; i < 600 && posted == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            posted = shadowOf(manager).getAllNotifications().stream()
                    .filter(n -> n.getChannelId().equals("session_alerts")).findFirst().orElse(null);
            if (posted == null) Thread.sleep(50);
        }
        assertNotNull(posted);
        assertEquals("session_weather_alert: Fjord", posted.extras.getString(Notification.EXTRA_TITLE));
    }
}
