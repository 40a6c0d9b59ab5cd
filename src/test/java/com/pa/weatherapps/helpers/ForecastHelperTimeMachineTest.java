/*
 * Tests ForecastHelper.loadTimeMachineAsync, which fetches the same calendar day over ten past
 * years. The server is a StandInServer holding two days of hourly rows at one point. loadTenYears
 * blocks on a latch released by the first callback to arrive, either onStart or onResult, and
 * ended records the last one to arrive. The tests check the ten results, or that only onStart came
 * when nothing answers.
 */
package com.pa.weatherapps.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.pa.paforecast.model.MyForecast;
import com.pa.weatherapps.data.network.ProgressListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForecastHelperTimeMachineTest {

    /**
     * Assigned only in startServer and stopped after every test, so each test must start it first.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Two stand-in days at the point (GMT zone): 10 °C all day, then 20 °C all day. */
    private void startServer(LatLng point) throws IOException {
        // Starts at today's UTC midnight: rows 0 to 23 are 10 °C and rows 24 to 47 are 20 °C,
        // giving two whole days.
        Instant start = Instant.now().truncatedTo(ChronoUnit.DAYS);
        StringBuilder hours = new StringBuilder();
        for (int i = 0; i < 48; i++) {
            hours.append(i == 0 ? "" : ",").append("{\"time\":\"").append(start.plus(i, ChronoUnit.HOURS))
                    .append("\",\"temperature\":").append(i < 24 ? 10 : 20)
                    .append(",\"cloudCover\":0.5,\"conditionCode\":\"Cloudy\",\"windDirection\":200,\"windSpeed\":9}");
        }
        File file = File.createTempFile("forecast", ".json");
        Files.write(file.toPath(), ("{\"locations\":[{\"name\":\"Here\",\"latitude\":" + point.latitude + ",\"longitude\":"
                + point.longitude + ",\"hours\":[" + hours + "]}]}").getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, file);
    }

    private Object[] loadTenYears(LatLng point, AtomicReference<String> ended) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The requested day is today in UTC, which matches the GMT point used in the tests.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        new ForecastHelper(RuntimeEnvironment.getApplication(), point).loadTimeMachineAsync(day, new AtomicBoolean(false), new ProgressListener() {
            @Override public void onStart() { ended.set("start"); done.countDown(); }
            @Override public void onResult(Object[] r) { ended.set("result"); result.set(r); done.countDown(); }
            @Override public void onProgress(float progress) { }
        });
        // Fails the test if neither callback arrives within 60 s.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void sameDayOfTheTenPastYearsIsFetched() throws Exception {
        LatLng point = new LatLng(51.48, 0.0);
        startServer(point);
        AtomicReference<String> ended = new AtomicReference<>();
        Object[] years = loadTenYears(point, ended);

        assertEquals("result", ended.get());
        assertEquals(10, years.length);
        for (int i = 0; i < 10; i++) {
            MyForecast year = (MyForecast) years[i];
            // Each year's result holds exactly one day of 24 hourly rows.
            assertEquals(24, year.getHourly().getData().size());
            // Years back alternate between the two stand-in days.
            assertEquals(i % 2 == 0 ? 20.0 : 10.0, year.getHourly().getData().get(0).getTemperature(), 0.0);
        }
    }

    @Test
    public void unansweredYearsEndAsNoResultInsteadOfWaiting() throws Exception {
        startServer(new LatLng(51.48, 0.0));
        AtomicReference<String> ended = new AtomicReference<>();
        // No stand-in data this far away: each year answers 404.
        loadTenYears(new LatLng(-33.9, 151.2), ended);
        // At the far point no year is answered, so onResult never comes and ended stays at start.
        // The latch was released by onStart, so loadTenYears still returns, with a null result
        // that is ignored.
        assertEquals("start", ended.get());
    }
}
