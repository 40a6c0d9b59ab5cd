package com.pa.weatherapps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import app.database.WeatherDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.ForecastFiles;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** The main screen loads the selected place's forecast from the stand-in server and keeps it for its pages. */
    @Test
    public void loadsTheSelectedPlacesForecast() throws Exception {
        server = StandInServer.start(0, ForecastFiles.hourly("Oslo", 59.91, 10.75, 48, i -> 3 + i));

        WeatherDatabase database = new WeatherDatabase(RuntimeEnvironment.getApplication());
        long id = database.saveLocationWithCountry(59.91, 10.75, "Oslo", "Europe/Oslo", "NO");
        database.saveUserLocation(id);
        database.close();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Oslo", activity.getLocationName());
        for (int i = 0; i < 1200 && activity.getForecastData() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(activity.getForecastData());
        assertEquals(59.91, activity.getForecastData().getLatitude(), 0.01);
    }

    /** A place picked in PickLocationActivity is saved and becomes the selected one. */
    @Test
    public void pickedPlaceIsSavedAndSelected() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent pick = new Intent(controller.get(), com.pa.weatherapps.activity.PickLocationActivity.class);
        controller.get().startActivityForResult(pick, MainActivity.PICK_LOCATION_REQUEST);
        Intent result = new Intent().putExtra("latitude", 48.85).putExtra("longitude", 2.35).putExtra("location_name", "Paris");
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("Paris", controller.get().getLocationName());
        assertEquals(48.85, MainActivity.currentLatLng.latitude, 1e-6);
    }
}
