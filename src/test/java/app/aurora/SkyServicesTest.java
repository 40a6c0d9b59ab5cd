package app.aurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.backup.Location2;
import app.database.WeatherDatabase;
import app.weather.AuroraDataAll;
import app.weather.LocationSample;
import com.pa.weatherapps.helpers.WeatherUtilities;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SkyServicesTest {

    private static final double LAT = 64.84, LON = -147.72;
    private StandInServer server;

    @After
    public void stop() {
        // Null when a test fails before startServer has run.
        if (server != null) server.stop();
    }

    /** Five days of hours with 30 % cloud; Kp 5 now when spaceWeather is given. */
    private void startServer(boolean spaceWeather) throws Exception {
        // Yesterday's UTC midnight; 168 hourly entries from there reach almost six days past
        // today's midnight.
        Instant start = Instant.now().truncatedTo(ChronoUnit.DAYS).minus(1, ChronoUnit.DAYS);
        StringBuilder hours = new StringBuilder();
        for (int i = 0; i < 24 * 7; i++) {
            if (i > 0) hours.append(',');
            hours.append("{\"time\":\"").append(start.plus(i, ChronoUnit.HOURS)).append("\",\"cloudCover\":0.3,\"precipitationIntensity\":0.0}");
        }
        StringBuilder kp = new StringBuilder();
        // 24 Kp entries three hours apart cover 72 hours from the same start, all at 5.
        for (int i = 0; i < 24; i++) {
            if (i > 0) kp.append(',');
            kp.append("{\"time\":\"").append(start.plus(3L * i, ChronoUnit.HOURS)).append("\",\"kp\":5}");
        }
        // The block is left out entirely, not sent empty, when spaceWeather is false; its single
        // solar-wind entry supplies the bz, bt, speed and density readings.
        String space = spaceWeather ? ",\"spaceWeather\":{\"kp\":[" + kp + "],\"solarWind\":[{\"time\":\"" + start
                + "\",\"bz\":-12.5,\"bt\":14.0,\"speed\":610.0,\"density\":8.0}]}" : "";
        File file = File.createTempFile("sky", ".json");
        Files.writeString(file.toPath(), "{\"locations\":[{\"name\":\"Fairbanks\",\"latitude\":" + LAT + ",\"longitude\":" + LON
                + ",\"hours\":[" + hours + "]}]" + space + "}");
        server = StandInServer.start(0, file);
    }

    /**
     * Checks about every 20 ms for up to 30 s, idling the main looper before each sleep; the final
     * assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Both callbacks store the data, so a failed load also returns an AuroraDataAll, and only the
     * first answer is read.
     */
    private AuroraDataAll aurora(boolean v2) throws InterruptedException {
        List<AuroraDataAll> result = new ArrayList<>();
        AuroraHelper helper = new AuroraHelper(RuntimeEnvironment.getApplication(), "Fairbanks", LAT, LON, new AuroraHelper.AuroraCallback() {
            @Override
            public void onData(AuroraDataAll data) {
                result.add(data);
            }

            @Override
            public void onFailure(AuroraDataAll data, String message) {
                result.add(data);
            }
        });
        if (v2) helper.loadAuroraV2(); else helper.loadAuroraV1();
        await(() -> !result.isEmpty());
        return result.get(0);
    }

    /** A failed v2 answer shows the loading text in all four readings, which sends the screen to v1. */
    @Test
    public void auroraV2FailureGivesTheLoadingTextTheScreenFallsBackOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String loading = context.getString(com.pa.weatherapps.R.string.aurora_chance_loading);
        // Served without the spaceWeather block, which sends the v2 load down its failure path.
        startServer(false);
        AuroraDataAll failed = aurora(true);
        assertEquals(loading, failed.getBz());
        assertEquals(loading, failed.getBt());
        assertEquals(loading, failed.getSpeed());
        assertEquals(loading, failed.getDensity());
        // Stopped here because the next startServer call overwrites the field.
        server.stop();

        startServer(true);
        AuroraDataAll v1 = aurora(false);
        // Kp and bz come back as text; every served Kp is 5 and the only bz is -12.5.
        assertEquals("5.0", v1.getKp());
        assertEquals("-12.5", v1.getBz());
        assertEquals("5.0", v1.getAuroraNowcast());
    }

    /**
     * Shared by quality and its callbacks; cleared on each call so that answers.get(0) is that
     * call's answer.
     */
    private final List<Object> answers = new ArrayList<>();

    private void quality(boolean premium) throws InterruptedException {
        answers.clear();
        // The free path answers through onFreePrediction and the premium path through
        // onRvPredictions; debug text is ignored.
        new SunForecastHelper(RuntimeEnvironment.getApplication(), premium, new SunForecastHelper.SunForecastCallback() {
            @Override
            public void onRvPredictions(List<?> locations, List<?> predictions) {
                answers.add(predictions);
            }

            @Override
            public void onFreePrediction(Location2 location, LocationSample prediction) {
                answers.add(prediction);
            }

            @Override
            public void onDebugStatus(String text) {
            }
        }).getForecastQuality();
        await(() -> !answers.isEmpty());
    }

    /** Free users get the first day's prediction; premium users the five-day grid, refetched over the one cached. */
    @Test
    public void sunQualityFreeFirstPredictionPremiumFiveDays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startServer(false);
        // The helper needs a saved user location, so Fairbanks is stored with its zone and marked
        // as the user's place.
        WeatherDatabase db = new WeatherDatabase(context);
        long id = db.saveLocation(0, LAT, LON, "Fairbanks", "America/Anchorage");
        db.saveUserLocation(id);
        db.close();

        quality(false);
        LocationSample free = (LocationSample) answers.get(0);
        assertNotNull(free);
        // The code is the day index: 0 here, and 0..4 across the premium grid below.
        assertEquals(0, free.getCode());
        // 30 % cloud: 40 + 120 * 0.3
        assertEquals(76.0, free.getLongitude(), 0.001);

        // Turns premium on in the settings before the second call.
        WeatherUtilities.setPremiumFlag(context, true, "test", true);
        quality(true);
        List<?> grid = (List<?>) answers.get(0);
        assertEquals(5, grid.size());
        for (int day = 0; day < 5; day++) {
            assertEquals(day, ((LocationSample) grid.get(day)).getCode());
        }
    }
}
