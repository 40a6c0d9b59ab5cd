/*
 * Robolectric tests cover MainActivity: loading a forecast, picking places, the device's own
 * place, the Sky page, the saved tab order, a failed load, flipping through pages, rotation and
 * the menu. Geocoding and location lookups come from the in-memory shadows, whose places are reset
 * before each test, and forecasts are served by a StandInServer that is stopped after each test.
 * Helpers save a selected place before launch (showOslo), feed a picker result back into the
 * activity (pick), poll the main looper until a condition holds (await), and gather a view tree's
 * texts (texts). The await helper never fails by itself, so each test asserts after it.
 */
package com.pa.weatherapps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;
import app.database.WeatherDatabase;
import app.drone.NowForecastFragment;
import app.log.AppPrefs;
import app.minezo.map.FakeGoogleMap;
import app.res.ResourceIds;
import app.sunmoon.SkyDateFragment;
import app.sunmoon.SunMoonFragment;
import app.ui.WeatherPagerAdapter;
import com.pa.weatherapps.R;
import com.pa.weatherapps.gear_database.GearDatabaseActivity;
import com.pa.weatherapps.start.ShadowGeocoderPlaces;
import com.pa.weatherapps.start.ShadowLocationServices;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.ForecastFiles;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGeocoderPlaces.class, ShadowLocationServices.class})
public class MainActivityTest {
    // Stays null when a test starts no server, or when a test has already stopped it, so stop()
    // does not stop it twice.
    private StandInServer server;

    @Before
    public void places() {
        // PLACES is static, so it is cleared each time; otherwise places added by one test, such
        // as Dogger Bank, would leak into the next. Setting position to null means no device place
        // unless a test sets one.
        ShadowGeocoderPlaces.PLACES.clear();
        ShadowGeocoderPlaces.addPlace("Oslo", "NO", 59.91, 10.75);
        ShadowGeocoderPlaces.addPlace("Denver", "US", 39.74, -104.99);
        ShadowGeocoderPlaces.addPlace("Tromso", "NO", 69.65, 18.96);
        ShadowLocationServices.position = null;
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Allows up to 1200 rounds of 50 ms, about a minute. It returns quietly on timeout,
        // leaving the failure to the caller's assertions.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MainActivity showOslo() throws Exception {
        // The place is saved and selected, and the database closed, before the activity is built,
        // so the activity loads Oslo at startup.
        WeatherDatabase database = new WeatherDatabase(RuntimeEnvironment.getApplication());
        long id = database.saveLocationWithCountry(59.91, 10.75, "Oslo", "Europe/Oslo", "NO");
        database.saveUserLocation(id);
        database.close();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.getForecastData() != null);
        return activity;
    }

    private static void pick(MainActivity activity, String name, double latitude, double longitude) {
        Intent pick = new Intent(activity, com.pa.weatherapps.activity.PickLocationActivity.class);
        // The activity starts PickLocationActivity for a result. The shadow then returns RESULT_OK
        // with latitude, longitude and location_name extras under the same request code, so
        // nothing is picked on screen.
        activity.startActivityForResult(pick, MainActivity.PICK_LOCATION_REQUEST);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("location_name", name));
    }

    private static String texts(View view) {
        // Every TextView adds its text plus "|". Group views add their children depth-first, and
        // any other view adds nothing. Two rows reading "My Location (Oslo)" and "Denver" give "My
        // Location (Oslo)|Denver|".
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The main screen loads the selected place's forecast from the stand-in server and keeps it for its pages. */
    @Test
    public void loadsTheSelectedPlacesForecast() throws Exception {
        // The server answers with a 48-entry hourly file for Oslo, built from the given lambda on
        // each index.
        server = StandInServer.start(0, ForecastFiles.hourly("Oslo", 59.91, 10.75, 48, i -> 3 + i));
        MainActivity activity = showOslo();
        assertEquals("Oslo", activity.getLocationName());
        assertNotNull(activity.getForecastData());
        assertEquals(59.91, activity.getForecastData().getLatitude(), 0.01);
    }

    /** A place picked in PickLocationActivity is saved with its own zone and geocoded country, and becomes the selected one. */
    @Test
    public void pickedPlaceIsSavedWithItsZoneAndCountry() throws Exception {
        // No place is saved first, so the picked place is the one saved by this test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(activity, "Denver", 39.74, -104.99);
        await(() -> activity.getLocationName().equals("Denver"));
        // currentLatLng is static and is set from the picked coordinates.
        assertEquals(39.74, MainActivity.currentLatLng.latitude, 1e-6);
        WeatherDatabase database = new WeatherDatabase(activity);
        Cursor place = database.getLocationsCursor();
        assertTrue(place.moveToFirst());
        // The zone is worked out from the coordinates, and the country code comes from the
        // geocoder entry added in places().
        assertEquals("America/Denver", place.getString(place.getColumnIndexOrThrow("timezone")));
        assertEquals("US", place.getString(place.getColumnIndexOrThrow("country_code")));
        place.close();
        database.close();
    }

    /** A place picked over the sea, whose address has no country code, is not added and the user is told so. */
    @Test
    public void pickedPlaceWithoutACountryIsNotAdded() throws Exception {
        // The entry has a null country code, which the activity must refuse.
        ShadowGeocoderPlaces.addPlace("Dogger Bank", null, 54.8, 2.0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(activity, "Dogger Bank", 54.8, 2.0);
        String notAdded = activity.getString(app.res.ResourceIds2.locationNotAdded);
        // Polls until the latest toast shows the not-added message, then asserts it, because await
        // cannot fail on its own.
        await(() -> notAdded.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notAdded, ShadowToast.getTextOfLatestToast());
    }

    /** With the location permission the device's place is found, saved as place 0 and shown; the picker labels it alone "My Location". */
    @Test
    public void devicePlaceIsPlaceZeroAndShown() throws Exception {
        server = StandInServer.start(0, ForecastFiles.hourly("Oslo", 59.91, 10.75, 48, i -> 3 + i));
        // Granting location permissions lets the activity ask the shadowed location services for
        // the device's position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowLocationServices.placeDeviceAt(59.92, 10.76);
        // WorkManager gets a cached thread pool, so work started from the main screen runs on
        // threads of its own.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(Executors.newCachedThreadPool()).build());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.getForecastData() != null);
        assertEquals("Oslo", activity.getLocationName());
        WeatherDatabase database = new WeatherDatabase(activity);
        // Id 0 is the row kept for the device's own place.
        Cursor place = database.getLocationCursor(0);
        assertTrue(place.moveToFirst());
        assertEquals("Europe/Oslo", place.getString(place.getColumnIndexOrThrow("timezone")));
        assertEquals("NO", place.getString(place.getColumnIndexOrThrow("country_code")));
        place.close();
        database.close();

        pick(activity, "Denver", 39.74, -104.99);
        await(() -> activity.getLocationName().equals("Denver"));
        // Clicking the toolbar opens the place picker dialog. Idling lets it show before its list
        // is read.
        activity.findViewById(ResourceIds.toolbar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.location_frag_rv);
        // A RecyclerView creates its row views only during layout, so without measure and layout
        // texts() would find no rows.
        picker.measure(1080, 1920);
        picker.layout(0, 0, 1080, 1920);
        assertEquals("My Location (Oslo)|Denver|", texts(picker));
    }

    /** First session, no place yet: the first pick's Sky page opens its date picker on the place's day, and its map card draws the sun's lines. */
    @Test
    public void skyPageOfTheFirstPickStartsFromThePlace() throws Exception {
        server = StandInServer.start(0, ForecastFiles.hourly("Denver", 39.74, -104.99, 48, i -> 3 + i));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity's startup work runs before the pick arrives.
        shadowOf(Looper.getMainLooper()).idle();
        pick(activity, "Denver", 39.74, -104.99);
        await(() -> activity.getForecastData() != null);
        ViewPager2 pager = activity.findViewById(ResourceIds.view_pager);
        // Page 4 is the Sky page; the cast below depends on that position.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        SkyDateFragment sky = (SkyDateFragment) ((WeatherPagerAdapter) pager.getAdapter()).getFragment(4);

        sky.requireView().findViewById(ResourceIds.dateButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The expected day is today's day of the month in Denver's zone. When UTC is already past
        // midnight but Denver is still on the previous evening, the device's own day would differ.
        assertEquals(Calendar.getInstance(TimeZone.getTimeZone("America/Denver")).get(Calendar.DAY_OF_MONTH),
                picker.getDatePicker().getDayOfMonth());
        // FakeGoogleMap records each call as an array that starts with the method name. onMapReady
        // is called by hand, and at least one addPolyline call must be recorded.
        FakeGoogleMap fake = new FakeGoogleMap();
        ((SunMoonFragment) sky.getChildFragmentManager().findFragmentByTag("SUN_MOON_POSITION")).onMapReady(fake.map);
        assertTrue(fake.calls.stream().anyMatch(call -> call[0].equals("addPolyline")));
    }

    /** Tabs saved by the display settings (order and selection) are the pages the main screen builds. */
    @Test
    public void savedTabOrderBuildsThePages() {
        // A bare Activity is used only as a context for reading strings and writing preferences
        // before MainActivity exists.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // The list gives the order "4", "1", "0", and the set selects only "0" and "4". The pager
        // should therefore build tab 4 and then tab 0: two pages, Sky first and Now second, with
        // "1" left out.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(app.res.ResourceIds2.pref_tabs_list_key), "[\"4\",\"1\",\"0\"]")
                .putStringSet(context.getString(app.res.ResourceIds2.pref_tabs_key), Set.of("0", "4")).apply();
        new AppPrefs(context).setUserTabsEnabled(true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(ResourceIds.view_pager);
        WeatherPagerAdapter pages = (WeatherPagerAdapter) pager.getAdapter();
        assertEquals(2, pages.getItemCount());
        assertTrue(pages.getFragment(0) instanceof SkyDateFragment);
        assertTrue(pages.getFragment(1) instanceof NowForecastFragment);
    }

    /** A load that fails says so and hides the pages that still hold the last place's forecast. */
    @Test
    public void failedLoadIsShownAndHidesTheLastPlace() throws Exception {
        server = StandInServer.start(0, ForecastFiles.hourly("Oslo", 59.91, 10.75, 48, i -> 3 + i));
        MainActivity activity = showOslo();
        // The base URL is read before stopping the server and set again afterwards, so the next
        // load goes to the same address, where nothing now answers.
        String base = System.getProperty(StandInServer.BASE_URL_PROPERTY);
        server.stop();
        server = null;
        System.setProperty(StandInServer.BASE_URL_PROPERTY, base);
        pick(activity, "Tromso", 69.65, 18.96);
        // Waits until both the forecast has been cleared and a snackbar has appeared.
        await(() -> activity.getForecastData() == null && activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // The property is cleared so later tests do not inherit a dead address.
        System.clearProperty(StandInServer.BASE_URL_PROPERTY);
        assertEquals("Tromso", activity.getLocationName());
        assertEquals(View.INVISIBLE, activity.findViewById(ResourceIds.view_pager).getVisibility());
        TextView message = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(message.getText().toString().contains("Error"));
    }

    /** Flipping through all pages twice, with the Sky page's aurora answers arriving late, does not crash. */
    @Test
    public void flippingThroughThePagesTwiceDoesNotCrash() throws Exception {
        server = StandInServer.start(0, ForecastFiles.hourly("Oslo", 59.91, 10.75, 48, i -> 3 + i));
        MainActivity activity = showOslo();
        ViewPager2 pager = activity.findViewById(ResourceIds.view_pager);
        // Two rounds go through pages 0 to 4 and back to 0, idling after each move so fragments
        // are created and left in turn.
        for (int round = 0; round < 2; round++) {
            for (int page = 0; page < 5; page++) {
                pager.setCurrentItem(page, false);
                shadowOf(Looper.getMainLooper()).idle();
            }
            pager.setCurrentItem(0, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Idling for a further 40 rounds of 50 ms, about two seconds, lets late answers arrive
        // after their pages may be gone. The test passes if nothing throws.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** After a rotation the forecast that loads again is shown on the pages the pager put back. */
    @Test
    public void theForecastIsShownAfterARotation() throws Exception {
        server = StandInServer.start(0, ForecastFiles.hourly("Oslo", 59.91, 10.75, 48, i -> 3 + i));
        WeatherDatabase database = new WeatherDatabase(RuntimeEnvironment.getApplication());
        database.saveUserLocation(database.saveLocationWithCountry(59.91, 10.75, "Oslo", "Europe/Oslo", "NO"));
        database.close();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> controller.get().getForecastData() != null);
        // The temperature shown before the recreate is kept to compare with what the rebuilt pages
        // show.
        String temperature = ((TextView) controller.get().findViewById(R.id.now_temperature_text)).getText().toString();
        controller.recreate();
        await(() -> controller.get().getForecastData() != null);
        // Checking for a non-empty value stops two empty texts from passing as equal.
        assertTrue(!temperature.isEmpty());
        assertEquals(temperature, ((TextView) controller.get().findViewById(R.id.now_temperature_text)).getText().toString());
    }

    /** The main menu opens the gear database. */
    @Test
    public void mainMenuOpensTheGearDatabase() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow clicks the menu item, and getNextStartedActivity returns the intent it
        // started.
        shadowOf(activity).clickMenuItem(R.id.menu_gear_database);
        assertEquals(GearDatabaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
