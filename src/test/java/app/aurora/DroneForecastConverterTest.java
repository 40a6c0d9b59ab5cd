package app.aurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.weather.DailyDroneData;
import app.weather.DroneData;

import com.pa.appleweatherkit.model.Hours;
import com.pa.weatherapps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DroneForecastConverterTest {

    /**
     * Deletes the served forecast file after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFile("forecast.json");
        Files.write(data.toPath(), "{\"locations\": [], \"kp\": [2, 5]}".getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, data);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sets only the start time, as an ISO-8601 string, and the five values the sliders judge;
     * every other field keeps its default.
     */
    private static Hours hour(Instant start, double temperature, double visibility, double wind, double gust, double chance) {
        Hours hour = new Hours();
        hour.setForecastStart(start.toString());
        hour.setTemperature(temperature);
        hour.setVisibility(visibility);
        hour.setWindSpeed(wind);
        hour.setWindGust(gust);
        hour.setPrecipitationChance(chance);
        return hour;
    }

    @Test
    public void hoursAreColouredAgainstTheDroneSlidersAndKpIsMergedIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Pins the preference under R.string.G4 to the km distance unit before converting.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.G4), context.getString(R.string.distanceUnitKm)).commit();
        // A zone where the next hour starts at 10:00, inside the 06:00-22:00 flying window.
        Instant next = Instant.now().truncatedTo(ChronoUnit.HOURS).plus(1, ChronoUnit.HOURS);
        // Counts the hours from the next hour's UTC time to 10, folded into 0..23. At 13:00 UTC,
        // (10 - 13) % 24 is -3, adding 24 gives 21, and % 24 keeps 21.
        int offset = ((10 - next.atZone(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
        // Takes the short way round, so the offset ends in -11..12; the 21 above becomes -3.
        if (offset > 12) offset -= 24;
        // Etc/GMT names carry the reversed sign, so an offset of -3 gives Etc/GMT+3, three hours
        // behind UTC, where 13:00 UTC reads 10:00.
        TimeZone zone = TimeZone.getTimeZone(offset >= 0 ? "Etc/GMT-" + offset : "Etc/GMT+" + (-offset));

        List<Hours> hours = new ArrayList<>();
        // default sliders: 10..26 degrees, 8 km visibility, 8 km/h wind and gust, 50 % rain, Kp 3
        hours.add(hour(next, 20, 20000, 2, 3, 0.1));
        // Visibility sits exactly at 8 km and wind is 30 against a limit of 8; the asserts expect
        // caution for the visibility and unsafe for the wind.
        hours.add(hour(next.plus(1, ChronoUnit.HOURS), 20, 8000, 30, 3, 0.1));
        // an hour outside the window closes the day
        hours.add(hour(next.minus(30, ChronoUnit.DAYS), 20, 20000, 2, 3, 0.1));

        List<ArrayList<DailyDroneData>> deliveries = new ArrayList<>();
        DroneForecastConverter converter = new DroneForecastConverter(context, "Berlin", zone, deliveries::add);
        converter.convertForecast(hours);
        // the Kp outlook answers on the main thread
        for (int i = 0; i < 800 && deliveries.size() < 2; i++) {
            // Polls at most 800 times at 25 ms, about twenty seconds, idling the main looper each
            // time so posted callbacks run.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, deliveries.size());

        // The second delivery carries the merged Kp; the first two entries of its first day are
        // the calm and windy hours.
        DailyDroneData day = deliveries.get(1).get(0);
        DroneData calm = day.getDronedata().get(0);
        DroneData windy = day.getDronedata().get(1);
        int safe = ContextCompat.getColor(context, R.color.safe);
        // 2 is the first entry of the served Kp list.
        assertEquals(2, calm.getKpValue());
        assertEquals(context.getString(R.string.droneGoodToFly), calm.getSummary());
        assertEquals(safe, calm.getWindSpeedColor());
        assertEquals(safe, calm.getKpColor());
        assertEquals(ContextCompat.getColor(context, R.color.caution), windy.getVisibilityColor());
        assertEquals(ContextCompat.getColor(context, R.color.unsafe), windy.getWindSpeedColor());
        // Reasons are joined with a comma in the order visibility, then wind.
        assertEquals(context.getString(R.string.droneLowVisibility) + ", " + context.getString(R.string.droneHighWindSpeed), windy.getSummary());
        // one hour of two is good: 50 % is not above 65 %
        assertFalse(day.getStatus());
    }

    /** A list that ends inside the flying window still gives its last day, labelled by its date. */
    @Test
    public void lastDayIsKeptAndLabelledByItsDate() {
        Context context = RuntimeEnvironment.getApplication();
        Instant tenTomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1).atTime(10, 0).toInstant(ZoneOffset.UTC);
        List<Hours> hours = new ArrayList<>();
        hours.add(hour(tenTomorrow, 20, 20000, 2, 3, 0.1));
        hours.add(hour(tenTomorrow.plus(1, ChronoUnit.HOURS), 20, 20000, 2, 3, 0.1));

        List<ArrayList<DailyDroneData>> deliveries = new ArrayList<>();
        // Read without waiting, so the first delivery arrives during convertForecast itself.
        new DroneForecastConverter(context, "Berlin", TimeZone.getTimeZone("UTC"), deliveries::add).convertForecast(hours);
        assertEquals(1, deliveries.get(0).size());
        assertEquals(2, deliveries.get(0).get(0).getDronedata().size());
        assertTrue(deliveries.get(0).get(0).getDateStr(), deliveries.get(0).get(0).getDateStr().endsWith("(Tomorrow)"));
    }
}
