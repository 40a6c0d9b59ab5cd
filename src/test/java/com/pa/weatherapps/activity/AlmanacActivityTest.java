/*
 * Checks AlmanacActivity's averaging over ten past years. startServer writes 72 hourly records for
 * one location into a JSON file and starts StandInServer on it. The test turns on the premium
 * flag, saves that location as the user location, opens the activity, calls loadForecast and polls
 * until the daily list has rows. The averaged HourlyForecastData is pulled from the adapter's
 * private forecastData field by reflection, and its strings and the summary label are compared
 * with values worked out from the three days.
 */
package com.pa.weatherapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import app.aurora.HourlyForecastData;
import app.database.WeatherDatabase;
import app.res.ResourceIds;
import app.ui.HourlyForecastAdapter;
import com.pa.weatherapps.helpers.WeatherUtilities;
import res.StringRes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlmanacActivityTest {

    /**
     * Held in a field so stopServer can stop it after every test, passed or failed.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Three stand-in days at longitude 0 (Etc/GMT). The almanac's day is tomorrow, so its ten past
     * years lie 0 to 9 whole years back and pick the days 0, 1, 2, 0, ...: day 0 four times, days 1
     * and 2 three times each. Day 1 has no rain chance, only day 1 has a cloud cover.
     */
    private void startServer() throws Exception {
        // Midnight UTC three days back, so hours 0 to 23 form day 0, 24 to 47 day 1 and 48 to 71
        // day 2.
        Instant start = Instant.now().truncatedTo(ChronoUnit.DAYS).minus(3, ChronoUnit.DAYS);
        double[] temperature = {10, 20, 30};
        String[] extra = {",\"precipitationChance\":0.2", ",\"cloudCover\":0.5", ",\"precipitationChance\":0.6"};
        String[] condition = {"Clear", "Cloudy", "Clear"};
        StringBuilder hours = new StringBuilder();
        // i / 24 picks the day: i = 30 gives day 1, so temperature 20, a cloudCover of 0.5 and
        // condition Cloudy.
        for (int i = 0; i < 72; i++) {
            hours.append(i == 0 ? "" : ",").append("{\"time\":\"").append(start.plus(i, ChronoUnit.HOURS))
                    .append("\",\"temperature\":").append(temperature[i / 24]).append(extra[i / 24])
                    .append(",\"precipitationIntensity\":0,\"conditionCode\":\"").append(condition[i / 24]).append("\"}");
        }
        File file = File.createTempFile("almanac", ".json");
        Files.write(file.toPath(), ("{\"locations\":[{\"name\":\"Here\",\"latitude\":51.5,\"longitude\":0.0,\"hours\":["
                + hours + "]}]}").getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, file);
    }

    @Test
    public void dayAveragedOverTenStandInYears() throws Exception {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        WeatherUtilities.setPremiumFlag(context, true, context.getString(StringRes.app_name), true);
        WeatherDatabase db = new WeatherDatabase(context);
        // saveLocation's return value is used as the id marked as the user location.
        db.saveUserLocation(db.saveLocation(0, 51.5, 0.0, "Here", "Etc/GMT"));
        db.close();

        ActivityController<AlmanacActivity> controller = Robolectric.buildActivity(AlmanacActivity.class).setup();
        AlmanacActivity activity = controller.get();
        activity.loadForecast();
        RecyclerView dailyList = activity.findViewById(ResourceIds.dailyList);
        // Polls for up to 60 seconds, idling the main looper and sleeping, so results posted from
        // other threads get applied.
        long end = System.currentTimeMillis() + 60000;
        while (dailyList.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Reflection reaches the adapter's private field; the name string must match the field in
        // HourlyForecastAdapter.
        Field field = HourlyForecastAdapter.class.getDeclaredField("forecastData");
        field.setAccessible(true);
        HourlyForecastData average = (HourlyForecastData) field.get(dailyList.getAdapter());
        // One averaged entry per hour of the day.
        assertEquals(24, average.getItemCount());

        // Every year has a temperature: (4 * 10 + 3 * 20 + 3 * 30) / 10.
        assertEquals("19", average.temperatures.get(0));
        // Seven years have a rain chance, three lack it: the seven are averaged, (4 * 20 + 3 * 60) / 7
        // = 37.1, cut to a whole number.
        assertEquals("37", average.precipitationChances.get(0));
        // Three years have a cloud cover, seven lack it: no value.
        assertEquals("N/A", average.cloudCovers.get(0));
        // The day's icon is the majority's (clear, seven years against three).
        assertEquals(WeatherUtilities.getWeatherLabel(context, "clear-day"),
                ((TextView) activity.findViewById(ResourceIds.summaryText)).getText().toString());
        // Hour 12's icon must carry the majority condition too, not just the summary.
        assertTrue(average.icons.get(12).startsWith("clear"));
        // Tears the activity down through its lifecycle before the server stops.
        controller.pause().stop().destroy();
    }
}
