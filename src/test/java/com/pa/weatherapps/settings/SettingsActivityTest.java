/*
 * Drives the settings screens the way a user taps through them, then checks the effects elsewhere
 * in the app. It covers the alarm scheduled for the chosen next-day time, the reorderable tab
 * list, the distance unit used by text formatting and the mileage form, and the pages built after
 * a tab is unticked. The public helper opens the display screen from the root screen and taps one
 * preference by key, idling after each tap so fragment changes and dialogs take effect.
 */
package com.pa.weatherapps.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pa.weatherapps.helpers.WeatherTextHelper;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.main.MainActivity;
import com.pa.weatherapps.mileage.MileageFormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.res.ResourceIds;
import app.drone.HourlyForecastFragment;
import app.res.ResourceIds2;
import app.ui.ReorderAdapter;
import app.ui.WeatherPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Opens the display settings and taps the preference under the key, as a user does. */
    public static void tapDisplayPreference(SettingsActivity activity, int key) {
        // Root and subscreens are swapped in the same container, so looking it up again after the
        // tap returns the display fragment.
        SettingsFragment root = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.Hb);
        root.findPreference(activity.getString(ResourceIds2.pref_general_screen_key)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DisplayPrefFragment display = (DisplayPrefFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.Hb);
        display.findPreference(activity.getString(key)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNextDayTimeChosenInPremiumSettingsSetsTheNextDayAlarm() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The premium flag is set first, so the premium screen opens with its options available.
        WeatherUtilities.setPremiumFlag(activity, true, activity.getString(ResourceIds2.premiumFlagString), true);
        SettingsFragment root = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.Hb);
        root.findPreference(activity.getString(ResourceIds2.pref_premium_screen_key)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PremiumNotificationsFragment premium =
                (PremiumNotificationsFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.Hb);
        // What the time picker's OK stores (the picker dialog itself needs the old support library
        // that material-calendarview 1.4.3 is built on), then the fragment's reschedule.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(activity.getString(ResourceIds2.key_alarm_hour), 6)
                .putInt(activity.getString(ResourceIds2.key_alarm_minute), 45)
                .apply();
        // Reschedules from the stored hour and minute rather than from the picker.
        premium.resetAlarm();

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        // Read in the default zone, matching the zone in which the hour and minute are compared.
        at.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The alarm must lie in the future. If 06:45 has passed today, it falls on the next day.
        assertTrue(at.after(Calendar.getInstance()));
    }

    /** The tabs list in the display settings shows each row's label and arrows; the first row's down arrow moves it down. */
    @Test
    public void theTabsDialogRowsShowTheirLabelsAndArrows() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapDisplayPreference(activity, ResourceIds2.pref_tabs_list_key);

        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(ResourceIds.gb);
        View middle = list.getChildAt(1);
        TextView label = middle.findViewById(ResourceIds.reorderLabel);
        View down = middle.findViewById(ResourceIds.moveDown);
        // A positive width shows the row has been laid out with room for its label.
        assertTrue(label.getWidth() > 0);
        assertEquals(View.VISIBLE, middle.findViewById(ResourceIds.moveUp).getVisibility());
        assertTrue(down.getWidth() > 0 && down.getRight() <= middle.getWidth());
        // The first row cannot move up, so its up arrow is hidden but still takes its space.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(ResourceIds.moveUp).getVisibility());

        // The label of row 1 is kept so that, after row 0 moves down, it can be expected at index
        // 0 of the adapter's labels.
        String second = label.getText().toString();
        list.getChildAt(0).findViewById(ResourceIds.moveDown).performClick();
        assertEquals(second, ((ReorderAdapter) list.getAdapter()).getLabels().get(0));
    }

    /** Miles picked in the display settings' distance list: the visibility of the Now and Drone pages and the mileage form count in miles. */
    @Test
    public void milesChosenInTheDisplaySettingsAreTheDistanceUnit() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapDisplayPreference(activity, com.pa.weatherapps.R.string.G4);
        ListView units = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the unit list is miles, as the checks below show.
        units.performItemClick(units.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        String miles = activity.getString(ResourceIds2.distanceUnitMiles);
        // 20000 m is 20 km; 20 / 1.609 ≈ 12.43, shown as 12.4.
        assertEquals("12.4 " + miles, new WeatherTextHelper(activity).formatVisibility(20000.0, true));
        MileageFormActivity form = Robolectric.buildActivity(MileageFormActivity.class).setup().get();
        assertEquals(activity.getString(ResourceIds2.total_hint_second_unit), ((EditText) form.findViewById(ResourceIds.et_total)).getHint().toString());
    }

    /** Unticking Hourly in the tab selection and accepting the restart: the main screen shows the four other pages. */
    @Test
    public void anUntickedTabIsGoneAfterTheRestart() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapDisplayPreference(activity, ResourceIds2.pref_tabs_key);
        AlertDialog tabs = (AlertDialog) ShadowDialog.getLatestDialog();
        // Toggling item 1 unticks Hourly, which was ticked before.
        tabs.getListView().performItemClick(null, 1, 1);
        // Accepting the selection opens a restart prompt, whose positive button is pressed next.
        tabs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Accepting the restart starts another activity.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WeatherPagerAdapter pages = (WeatherPagerAdapter) ((ViewPager2) main.findViewById(ResourceIds.view_pager)).getAdapter();
        // Five pages minus the unticked Hourly page leaves four.
        assertEquals(4, pages.getItemCount());
        for (int i = 0; i < 4; i++) assertFalse(pages.getFragment(i) instanceof HourlyForecastFragment);
    }
}
