/*
 * Exercises the radar and light pollution map screens against a StandInServer that serves a JSON
 * file written in setUp. The radar test hands a FakeGoogleMap to the fragment, waits for a tile
 * overlay, then long-presses near Salzburg and checks the marker and its info window. The light
 * pollution test puts the fake map into the fragment's field directly. It then checks the
 * countdown text against SunTimes computed for the same place and moment. MapPickersTest.online
 * turns on network and GPS for both tests.
 */
package app.minezo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.aerisweather.aeris.util.WeatherUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pa.weatherapps.activity.AerisMapsActivity;
import com.pa.weatherapps.activity.MineZoMapsActivity;
import com.pa.weatherapps.helpers.WeatherUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.shredzone.commons.suncalc.SunTimes;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import app.res.ResourceIds;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Times are whole hours: the previous hour reads 1.0 Clear and the current hour 4.5
        // Cloudy. The info window must show the current hour's 4.5, not 1.0.
        Instant hour = Instant.now().truncatedTo(ChronoUnit.HOURS);
        String hours = "[{\"time\":\"" + hour.minus(1, ChronoUnit.HOURS) + "\",\"temperature\":1.0,\"conditionCode\":\"Clear\"},"
                + "{\"time\":\"" + hour + "\",\"temperature\":4.5,\"conditionCode\":\"Cloudy\",\"precipitationIntensity\":2.0}]";
        File data = folder.newFile("forecast.json");
        // Both places share the same hours, so only their positions tell them apart.
        Files.writeString(data.toPath(), "{\"locations\":["
                + "{\"name\":\"Salzburg\",\"latitude\":47.80,\"longitude\":13.04,\"hours\":" + hours + "},"
                + "{\"name\":\"Linz\",\"latitude\":48.31,\"longitude\":14.29,\"hours\":" + hours + "}]}");
        server = StandInServer.start(0, data);
        MapPickersTest.online();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void radarMapLoadsLayersAndMarksTheNearestObservationForALongPress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AerisMapsActivity activity = Robolectric.buildActivity(AerisMapsActivity.class).setup().get();
        // The map fragment is attached after setup returns, so the test polls until it is in the
        // container.
        MapPickersTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(ResourceIds.map_container) != null);
        AerisMapFragment fragment = (AerisMapFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.map_container);
        FakeGoogleMap fake = new FakeGoogleMap();
        fragment.onMapReady(fake.map);
        // A recorded addTileOverlay call shows the map layers were added.
        MapPickersTest.waitFor(() -> fake.last("addTileOverlay") != null);

        // 47.7, 13.1 lies about 0.1 degree from Salzburg (47.80, 13.04) but more than one degree
        // from Linz (48.31, 14.29), so the marker must go to Salzburg.
        fake.fire("setOnMapLongClickListener", "onMapLongClick", new LatLng(47.7, 13.1));
        MapPickersTest.waitFor(() -> fake.last("addMarker") != null);
        MarkerOptions marker = (MarkerOptions) fake.last("addMarker");
        assertEquals(new LatLng(47.80, 13.04), marker.getPosition());
        // The map asks for the marker's info window (fake markers share one id): the observation's 4.5 °C in the user's unit.
        TextView window = (TextView) fake.fire("setInfoWindowAdapter", "getInfoWindow", fake.map.addMarker(marker));
        assertEquals(WeatherUtil.appendDegree(WeatherUtilities.getTemperatureInt(app, 4.5)), window.getText().toString());
    }

    /** In Denver the countdown runs to the next astronomical twilight event: dusk by day, dawn by night. */
    @Test
    public void lightPollutionMapCountsDownToTheTwilightOfALongPressedPlace() throws Exception {
        // ImageLoader is a process-wide singleton, and it is configured before the activity is
        // built.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        MineZoMapsActivity activity = Robolectric.buildActivity(MineZoMapsActivity.class).setup().get();
        MineZoMapFragment fragment = (MineZoMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.light_pollution_map_container);
        FakeGoogleMap fake = new FakeGoogleMap();
        // The fake map goes into the private map field by reflection instead of through
        // onMapReady, and then onMapLongClick is called directly.
        Field map = MineZoMapFragment.class.getDeclaredField("map");
        map.setAccessible(true);
        map.set(fragment, fake.map);

        fragment.onMapLongClick(new LatLng(39.74, -104.99));
        TextView status = fragment.requireView().findViewById(ResourceIds.status_text);
        // The status text is filled in later; both expected prefixes contain sunburst, so this
        // wait covers either case.
        MapPickersTest.waitFor(() -> status.getText().toString().contains("sunburst"));

        // If the next astronomical set comes before the next rise, the sun is now above the
        // twilight line. At Denver noon, for example, the set falls this evening and the rise
        // tomorrow, so daytime is true and the text must start with map_on_sunburst.
        SunTimes next = SunTimes.compute().on(Instant.now()).at(39.74, -104.99).twilight(SunTimes.Twilight.ASTRONOMICAL).execute();
        boolean daytime = next.getSet().isBefore(next.getRise());
        assertTrue(status.getText().toString(), status.getText().toString().startsWith(daytime ? "map_on_sunburst" : "map_no_sunburst"));
    }
}
