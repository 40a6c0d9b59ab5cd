/*
 * Opens the moon calendar on January 2024 through saved instance state and checks the day grid,
 * the title and the month-picker menu. It then runs the phase calculator for the same month and
 * compares the day of each phase and its phase value. The default time zone is set to UTC for the
 * test and restored afterwards, so the results do not depend on the machine's zone.
 */
package com.pa.weatherapps.moon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class MoonCalendarActivityTest {

    /**
     * Holds the machine's zone so teardown can restore it for later tests.
     */
    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        // Phase instants near midnight would fall on different days in other zones.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    /** January 2024 named in the bar (whose menu opens the month picker): last quarter on the 4th, new moon 11th, first quarter 18th, full moon 25th. */
    @Test
    public void januaryGridAndPhaseDays() {
        Bundle state = new Bundle();
        state.putInt("year", 2024);
        // The activity's state uses 0-based months, so 0 is January. The calculator below takes
        // 1-based months.
        state.putInt("month", 0);
        MoonCalendarActivity activity = Robolectric.buildActivity(MoonCalendarActivity.class).setup(state).get();
        // 1 January 2024 is a Monday: one blank cell before it in a week starting on Sunday.
        assertEquals(View.INVISIBLE, activity.findViewById(ResourceIds.dayMoon0).getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(ResourceIds.dayLabel1)).getText().toString());
        assertEquals("31", ((TextView) activity.findViewById(ResourceIds.dayLabel31)).getText().toString());
        // With one leading blank and 31 days, cell 32 is past the month and stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(ResourceIds.dayMoon32).getVisibility());
        assertEquals("January 2024", activity.getSupportActionBar().getTitle().toString());
        shadowOf(activity).clickMenuItem(ResourceIds.actionMonthPicker);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("monthPicker") instanceof MonthPickerDialog);

        MoonPhaseCalculator calculator = new MoonPhaseCalculator();
        calculator.calculate(2024, 1);
        int[] expected = new int[31];
        java.util.Arrays.fill(expected, -1);
        // Indices are day − 1, so the 4th is index 3. Types 3, 0, 1 and 2 are last quarter, new,
        // first quarter and full, matching the days named above. Every other day is −1.
        expected[3] = 3;
        expected[10] = 0;
        expected[17] = 1;
        expected[24] = 2;
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(java.util.Arrays.copyOf(calculator.phaseTypes, 31)));
        // Full moon is 2 on the 0..4 scale, the day before new moon close to 4.
        assertEquals(2.0, calculator.phaseTimes[24], 0.1);
        // Index 9 is the 10th, the day before the new moon on the 11th, so its value is just under
        // 4.
        assertEquals(3.85, calculator.phaseTimes[9], 0.1);
    }
}
