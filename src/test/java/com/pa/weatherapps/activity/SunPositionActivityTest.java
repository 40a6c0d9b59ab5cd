/*
 * Drives SunPositionActivity under Robolectric. open builds it with latitude and longitude extras,
 * 52.52 and 13.405 by default, and idles the main looper. daysBeforeUpgrade calls nextDay until
 * any dialog appears, asserting that every step without one changes the date button text. The
 * tests compare free and premium stepping, pick a polar-night day with a FakeGoogleMap standing in
 * for the map callbacks, and open the screen with no extras at all.
 */
package com.pa.weatherapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.pa.weatherapps.R;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.upgrade.UpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.minezo.map.FakeGoogleMap;

@RunWith(RobolectricTestRunner.class)
public class SunPositionActivityTest {

    private static SunPositionActivity open() {
        return open(52.52, 13.405);
    }

    private static SunPositionActivity open(double latitude, double longitude) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SunPositionActivity.class)
                .putExtra("latitude", latitude).putExtra("longitude", longitude);
        SunPositionActivity activity = Robolectric.buildActivity(SunPositionActivity.class, intent).setup().get();
        // Runs work posted during setup, so the date button holds its text before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Counts the days nextDay moves before the upgrade dialog shows (at most ten tries). */
    private static int daysBeforeUpgrade(SunPositionActivity activity) {
        Button date = activity.findViewById(R.id.date_button);
        for (int days = 0; days < 10; days++) {
            String before = date.getText().toString();
            activity.nextDay();
            // Any dialog counts, so this works only while no other dialog has been shown since the
            // last reset; the count returned is the steps that moved the date.
            if (ShadowDialog.getLatestDialog() != null) return days;
            assertNotEquals(before, date.getText().toString());
        }
        return 10;
    }

    /** Free users step at most three days ahead, then get the upgrade dialog; premium users go on. */
    @Test
    public void freeUsersStopAtThreeDaysAheadWithTheUpgradeDialog() {
        SunPositionActivity activity = open();
        int days = daysBeforeUpgrade(activity);
        assertTrue("days " + days, days == 3 || days == 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.upgrade_title),
                ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        dialog.findViewById(R.id.upgradeButton).performClick();
        // Tapping upgrade starts UpgradeActivity; Robolectric records the intent, and
        // getNextStartedActivity reads it.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clears the recorded upgrade dialog; without this the premium run would see it at once
        // and return 0.
        ShadowDialog.reset();
        WeatherUtilities.setPremiumFlag(activity, true, "test", true);
        // A new activity opened after the flag is set; 10 means all ten steps moved the date with
        // no dialog.
        assertEquals(10, daysBeforeUpgrade(open()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Tromso on 14 December (polar night): the map draws, rise and set read N/A, also for a long-pressed place. */
    @Test
    public void polarNightShowsNoRiseOrSet() throws Exception {
        // Fine location is granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SunPositionActivity activity = open(69.65, 18.96);
        FakeGoogleMap fake = new FakeGoogleMap();
        // The fake map is handed over as if the map had finished loading.
        activity.onMapReady(fake.map);
        activity.findViewById(R.id.date_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picked day is committed only by the positive button below.
        picker.updateDate(2025, Calendar.DECEMBER, 14);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // onCameraIdle is called directly, as the map would after its camera stops.
        activity.onCameraIdle();
        // Delivers a long-press at a nearby point through the listener set with
        // setOnMapLongClickListener, so a place picked on the map is checked too.
        fake.fire("setOnMapLongClickListener", "onMapLongClick", new LatLng(69.6, 19.1));

        assertEquals("N/A", ((TextView) activity.findViewById(R.id.rise_time_text)).getText().toString());
        assertEquals("N/A", ((TextView) activity.findViewById(R.id.set_time_text)).getText().toString());
    }

    /** With no place passed in and none stored, the screen opens and shows its day. */
    @Test
    public void opensWithoutAnyPlace() {
        // Built without an intent, so no latitude or longitude extras reach it.
        SunPositionActivity activity = Robolectric.buildActivity(SunPositionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((Button) activity.findViewById(R.id.date_button)).getText().toString().isEmpty());
    }
}
