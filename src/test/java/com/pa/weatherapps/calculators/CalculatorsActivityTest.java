/*
 * Drives CalculatorsActivity's pages through their views. enter sets a field's text and sends an
 * Enter key-down, which the page treats as a commit: after it the tests see values snapped to the
 * tables or recomputed. The tests cover the exposure page's snapping and its hold mode, and the
 * flash distance result. They also cover the tab order saved through SettingsActivity's reorder
 * dialog and the cost-of-business page's ratio and net total.
 */
package com.pa.weatherapps.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pa.weatherapps.settings.SettingsActivityTest;
import com.pa.weatherapps.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsActivityTest {

    private static void enter(EditText field, String text) {
        field.setText(text);
        // Only the key-down is sent, so the page must act on ACTION_DOWN.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void exposureAndFlashDistanceAreComputed() {
        CalculatorsActivity activity = Robolectric.buildActivity(CalculatorsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The exposure page opens with the defaults snapped to the tables.
        EditText aperture = activity.findViewById(ResourceIds.aperture_input);
        EditText shutter = activity.findViewById(ResourceIds.shutter_input);
        assertEquals("8.0", aperture.getText().toString());
        assertEquals("1/1000", shutter.getText().toString());
        enter(aperture, "5.6");
        assertEquals("5.6", aperture.getText().toString());

        ViewPager2 pager = activity.findViewById(ResourceIds.view_pager);
        // Switches without smooth scrolling; the idle below creates the page's views before they
        // are looked up.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(ResourceIds.GN_editText)).setText("40");
        ((EditText) activity.findViewById(ResourceIds.aperture_editText)).setText("4");
        ((Spinner) activity.findViewById(ResourceIds.spinner_iso)).setSelection(2);
        activity.findViewById(ResourceIds.calculate_button).performClick();
        assertEquals("20.00", ((EditText) activity.findViewById(ResourceIds.result_editText)).getText().toString());
    }

    @Test
    public void holdingTheExposureValueSolvesShutterOrAperture() {
        CalculatorsActivity activity = Robolectric.buildActivity(CalculatorsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText aperture = activity.findViewById(ResourceIds.aperture_input);
        EditText shutter = activity.findViewById(ResourceIds.shutter_input);
        EditText iso = activity.findViewById(ResourceIds.iso_input);
        Button mode = activity.findViewById(ResourceIds.mode_button);
        // One click switches to the mode that keeps the exposure value fixed, which the three
        // solves below depend on.
        mode.performClick();

        // One stop more ISO at f/8, 1/1000 halves the shutter time.
        enter(iso, "200");
        assertEquals("1/2000", shutter.getText().toString());
        assertEquals("8.0", aperture.getText().toString());

        // Two stops more light through the shutter closes the aperture by two stops.
        enter(shutter, "1/500");
        assertEquals("16.0", aperture.getText().toString());

        // A time beyond the table is clamped to 5 s.
        enter(aperture, "1000");
        assertEquals("5", shutter.getText().toString());
    }

    /** Cost of business moved below Hyperfocal in the display settings' calculators list: the tabs follow the saved order over their pages, Conversion last. */
    @Test
    public void tabsFollowTheOrderSavedInTheSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Opens the display preference titled by R.string.T3, which shows the calculators' order
        // dialog.
        SettingsActivityTest.tapDisplayPreference(settings, com.pa.weatherapps.R.string.T3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(ResourceIds.gb);
        // getChildAt counts visible children, so index 6 is the seventh row only while the list is
        // unscrolled.
        list.getChildAt(6).findViewById(ResourceIds.moveDown).performClick();
        // The positive button saves the new order; the idle lets that finish before the activity
        // is built.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A new activity reads the saved order while it builds its tabs.
        CalculatorsActivity activity = Robolectric.buildActivity(CalculatorsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(ResourceIds.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("Aspect ratio", "Exposure", "Hyperfocal", "Cost of business", "Flash", "Conversion"), titles);
        // A page view is found, so pages exist behind the reordered tabs.
        assertNotNull(activity.findViewById(ResourceIds.width_content));
    }

    /** Cost of business opens with its defaults' ratio (63300 / 50), and Calculate takes a blank period count. */
    @Test
    public void costOfBusinessShowsTheDefaultRatioAndTakesABlankPeriodCount() {
        CalculatorsActivity activity = Robolectric.buildActivity(CalculatorsActivity.class).setup().get();
        ((ViewPager2) activity.findViewById(ResourceIds.view_pager)).setCurrentItem(5, false);
        // The idle lets the pager build page 5 before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$ 1266.00", ((TextView) activity.findViewById(ResourceIds.ratioResultText)).getText().toString());

        ((EditText) activity.findViewById(ResourceIds.expense21Input)).setText("10000");
        ((EditText) activity.findViewById(ResourceIds.periodCountInput)).setText("");
        activity.findViewById(ResourceIds.calculateButton).performClick();
        // 53300.00 equals 63300 minus the 10000 typed into expense21Input.
        assertEquals("$ 53300.00", ((TextView) activity.findViewById(ResourceIds.netTotalText)).getText().toString());
    }
}
