package com.pa.weatherapps.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.WeatherDatabase;
import res.Ids;
import res.Strings;

@RunWith(RobolectricTestRunner.class)
public class UnitPreferencesFragmentTest {

    private int changes;

    @Test
    public void choosingTheDroneTypeSavesItAndTurnsTheDroneSwitchOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UnitPreferencesFragment page = new UnitPreferencesFragment(() -> changes++);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // Position 0 is the prompt, so adapter position 5 is the fifth type (index 4).
        ((Spinner) page.requireView().findViewById(Ids.type_spinner)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();

        WeatherDatabase database = new WeatherDatabase(activity);
        Cursor userData = database.getUserDataCursor();
        assertTrue(userData.moveToLast());
        assertEquals("4", userData.getString(userData.getColumnIndexOrThrow("photographer_types")));
        userData.close();
        database.close();
        assertTrue(page.isDroneEnabled());
        assertTrue(changes > 0);
        assertEquals(activity.getString(Strings.unit_metric), page.getSelectedUnit());
    }
}
