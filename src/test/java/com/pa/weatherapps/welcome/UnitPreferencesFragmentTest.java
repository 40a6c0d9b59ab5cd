/*
 * Robolectric tests of the welcome flow's unit page. One test hosts the page alone, picks a
 * spinner entry, and checks the database row, the drone switch, the change callback and the
 * default unit. The others drive the welcome activity with Next clicks, idling the main looper
 * after each step so posted work runs. They check that imperial reaches the Now page as
 * Fahrenheit, that the tips page follows the unit page, and that the page and its choice survive a
 * recreate.
 */
package com.pa.weatherapps.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.pa.weatherapps.R;
import com.pa.weatherapps.calculators.CalculatorFragment;
import com.pa.weatherapps.main.MainActivity;
import com.pa.weatherapps.start.ShadowProviderInstaller;

import app.database.WeatherDatabase;
import app.res.ResourceIds2;
import res.Ids;
import res.Strings;
import standin.ForecastFiles;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UnitPreferencesFragmentTest {

    /**
     * Counts calls of the callback given to the fragment; JUnit builds a new test instance per
     * test, so it starts at zero each time.
     */
    private int changes;

    @Test
    public void choosingTheDroneTypeSavesItAndTurnsTheDroneSwitchOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The lambda is the fragment's change callback; the test later asserts it ran at least
        // once.
        UnitPreferencesFragment page = new UnitPreferencesFragment(() -> changes++);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // Position 0 is the prompt, so adapter position 5 is the fifth type (index 4).
        ((Spinner) page.requireView().findViewById(Ids.type_spinner)).setSelection(5);
        // Runs the selection listener's posted work so the choice is saved before the database is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        WeatherDatabase database = new WeatherDatabase(activity);
        Cursor userData = database.getUserDataCursor();
        // Takes the newest user-data row; the assertion fails if no row was written.
        assertTrue(userData.moveToLast());
        assertEquals("4", userData.getString(userData.getColumnIndexOrThrow("photographer_types")));
        userData.close();
        database.close();
        assertTrue(page.isDroneEnabled());
        assertTrue(changes > 0);
        // No radio button was touched, so the selected unit must still be the metric default.
        assertEquals(activity.getString(Strings.unit_metric), page.getSelectedUnit());
    }

    /** Imperial chosen on the welcome: the Now page shows 10 °C as 50 in Fahrenheit. */
    @Test
    @Config(shadows = ShadowProviderInstaller.class)
    public void imperialChosenOnTheWelcomeShowsFahrenheitOnTheNowPage() throws Exception {
        // Port 0 lets the system pick a free port; the lambda gives 10 for each of the 48 hourly
        // entries.
        StandInServer server = StandInServer.start(0, ForecastFiles.hourly("Oslo", 59.91, 10.75, 48, i -> 10));
        // The finally block stops the server even when an assertion or the wait fails.
        try {
            NewWelcomeActivity welcome = Robolectric.buildActivity(NewWelcomeActivity.class).setup().get();
            welcome.findViewById(Ids.next_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            welcome.findViewById(Ids.imperial_radio).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // From the unit page the first Next opens the tips page and the second one finishes
            // the welcome.
            welcome.findViewById(Ids.next_button).performClick();
            welcome.findViewById(Ids.next_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            WeatherDatabase database = new WeatherDatabase(welcome);
            // Stores Oslo as the user location so the main activity has a place to fetch a
            // forecast for.
            database.saveUserLocation(database.saveLocationWithCountry(59.91, 10.75, "Oslo", "Europe/Oslo", "NO"));
            database.close();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Polls at most 1200 times at 50 ms, about 60 seconds, and idles the looper each pass
            // so the fetched result can be delivered.
            for (int i = 0; i < 1200 && main.getForecastData() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One more idle lets the views update after the data arrives.
            shadowOf(Looper.getMainLooper()).idle();
            // 10 °C converted as 10 × 9/5 + 32 gives 50.
            assertEquals("50", ((TextView) main.findViewById(R.id.now_temperature_text)).getText().toString());
            assertEquals(main.getString(ResourceIds2.unitFahrenheit), ((TextView) main.findViewById(R.id.now_temperature2_text)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** Tips on (as they start): Next on the unit page shows the tips page (the calculators), not the last page. */
    @Test
    @Config(shadows = ShadowProviderInstaller.class)
    public void tipsOnLeadsFromTheUnitPageToTheTipsPage() {
        NewWelcomeActivity welcome = Robolectric.buildActivity(NewWelcomeActivity.class).setup().get();
        welcome.findViewById(Ids.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(Ids.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second Next must place the calculator page in the container rather than the final
        // page.
        assertTrue(welcome.getSupportFragmentManager().findFragmentById(Ids.fragment_container) instanceof CalculatorFragment);
    }

    /** The system rebuilds the welcome on the unit page (as after a rotation) without a crash. */
    @Test
    @Config(shadows = ShadowProviderInstaller.class)
    public void theUnitPageIsRebuiltAfterARotation() {
        ActivityController<NewWelcomeActivity> controller = Robolectric.buildActivity(NewWelcomeActivity.class).setup();
        controller.get().findViewById(Ids.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroys and rebuilds the activity as a configuration change would.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // isShown is true only when the button and all its parents are visible.
        assertTrue(controller.get().findViewById(Ids.next_button).isShown());
    }

    /** Imperial chosen, then a rotation on the unit page: the welcome goes on from that page and saves imperial. */
    @Test
    @Config(shadows = ShadowProviderInstaller.class)
    public void imperialChosenBeforeARotationIsSaved() {
        ActivityController<NewWelcomeActivity> controller = Robolectric.buildActivity(NewWelcomeActivity.class).setup();
        controller.get().findViewById(Ids.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(Ids.imperial_radio).performClick();
        // The recreate comes straight after the click, with no idle in between.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After a recreate the controller holds a new activity, so earlier references are stale.
        NewWelcomeActivity welcome = controller.get();
        welcome.findViewById(Ids.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(Ids.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A missing key returns null and fails the comparison with the primary imperial value.
        assertEquals(welcome.getString(Strings.imperial_value_primary), PreferenceManager.getDefaultSharedPreferences(welcome)
                .getString(welcome.getString(Strings.pref_unit_key_primary), null));
    }
}
