/*
 * Exercises the mileage log: entries are saved through the form activity and then read back
 * through the list screen's expandable adapter. Each category becomes a group with its entry count
 * and a total in the preferred distance unit. Before each test the unit preference is set to
 * kilometres and written with commit, because the activities read it when they are built. Entries
 * saved in another unit are converted before they are summed.
 */
package com.pa.weatherapps.mileage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;

import app.database.WeatherDatabase;
import app.model.Place;
import app.res.ResourceIds;
import app.res.ResourceIds2;

@RunWith(RobolectricTestRunner.class)
public class MileageActivityTest {

    /**
     * The same application context serves the preferences, the resource strings and the database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void useKilometres() {
        // commit writes synchronously, so the unit is in place before any activity below is
        // created.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(ResourceIds2.distanceUnitKey), context.getString(ResourceIds2.distanceUnitKm))
                .commit();
    }

    /**
     * Fills the form's four fields and saves. The entry is only visible later because saving
     * stores it in the database that the list screen reads.
     */
    private static void addEntry(String name, String category, String start, String end) {
        MileageFormActivity form = Robolectric.buildActivity(MileageFormActivity.class).setup().get();
        ((EditText) form.findViewById(ResourceIds.et_name)).setText(name);
        ((EditText) form.findViewById(ResourceIds.et_category)).setText(category);
        ((EditText) form.findViewById(ResourceIds.et_start)).setText(start);
        ((EditText) form.findViewById(ResourceIds.et_end)).setText(end);
        form.findViewById(ResourceIds.btn_save).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void entriesAreGroupedByCategoryWithTotals() {
        // Work totals 35.5 + 14.25 = 49.75 over two entries, and Scouting 25 − 10 = 15 over one.
        addEntry("Shoot A", "Work", "1200.5", "1236");
        addEntry("Lake", "Scouting", "10", "25");
        addEntry("Shoot B", "Work", "1236", "1250.25");

        MileageActivity activity = Robolectric.buildActivity(MileageActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(ResourceIds.mileage_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Scouting sits at index 0 and Work at index 1, as the group checks below require.
        assertEquals(2, adapter.getGroupCount());

        View scouting = adapter.getGroupView(0, false, null, list);
        assertEquals("Scouting (1)", text(scouting, ResourceIds.tv_group_title));
        View work = adapter.getGroupView(1, false, null, list);
        assertEquals("Work (2)", text(work, ResourceIds.tv_group_title));
        assertEquals(context.getString(ResourceIds2.group_total_first_unit, "49.75"), text(work, ResourceIds.tv_group_total));
        // Child 1 of the Work group is the second Work entry: 1250.25 − 1236 = 14.25.
        View child = adapter.getChildView(1, 1, true, null, list);
        assertEquals("Shoot B", text(child, ResourceIds.tv_item_name));
        assertEquals(context.getString(ResourceIds2.child_value_first_unit, "14.25"), text(child, ResourceIds.tv_item_value));
    }

    @Test
    public void totalIsEndMinusStartAndGroupSumsConvertedUnits() {
        MileageFormActivity form = Robolectric.buildActivity(MileageFormActivity.class).setup().get();
        EditText start = form.findViewById(ResourceIds.et_start);
        EditText end = form.findViewById(ResourceIds.et_end);
        EditText total = form.findViewById(ResourceIds.et_total);
        // The total updates as fields change. With no end yet it reads 0 − 100 = −100.
        start.setText("100");
        assertEquals("-100", total.getText().toString());
        // 142.5 − 100 = 42.5.
        end.setText("142.5");
        assertEquals("42.5", total.getText().toString());
        // A lone decimal point is turned into "0." in the start field itself.
        start.setText(".");
        assertEquals("0.", start.getText().toString());

        // An entry saved in miles is counted in kilometres alongside one saved in kilometres.
        WeatherDatabase db = new WeatherDatabase(context);
        // An entry is built directly as a Place: type 2 holds miles and type 1 kilometres, with
        // the distance in longitude. 10 mi ≈ 16.09 km, plus 10 km gives 26.09.
        Place miles = new Place();
        miles.setName("Old trip");
        miles.setDescription("Travel");
        miles.setType(2);
        miles.setLongitude(10);
        db.saveMileage(miles);
        Place km = new Place();
        km.setName("New trip");
        km.setDescription("Travel");
        km.setType(1);
        km.setLongitude(10);
        db.saveMileage(km);

        MileageActivity activity = Robolectric.buildActivity(MileageActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(ResourceIds.mileage_list);
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals(context.getString(ResourceIds2.group_total_first_unit, "26.09"), text(group, ResourceIds.tv_group_total));
    }

    /** With default settings the log counts in kilometres, like the other units. */
    @Test
    public void defaultSettingsCountInKilometres() {
        // Clearing every preference leaves no unit saved, so the default applies. The 0-to-12 trip
        // is shown with the first unit's format as 12.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        addEntry("Trip", "Travel", "0", "12");

        MileageActivity activity = Robolectric.buildActivity(MileageActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(ResourceIds.mileage_list);
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals(context.getString(ResourceIds2.group_total_first_unit, "12"), text(group, ResourceIds.tv_group_total));
    }

    /** In miles the total shows the miles hint the form sets, and the category field leaves room for its label as the others do. */
    @Test
    public void theFormShowsTheMilesHintAndRoomForTheCategoryLabel() {
        // Miles are selected before the form is built, so the form picks them up when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(ResourceIds2.distanceUnitKey), context.getString(ResourceIds2.distanceUnitMiles))
                .commit();
        MileageFormActivity form = Robolectric.buildActivity(MileageFormActivity.class).setup().get();

        assertEquals(context.getString(ResourceIds2.total_hint_second_unit), ((EditText) form.findViewById(ResourceIds.et_total)).getHint().toString());
        // The category field must keep the same top padding as the name field.
        assertEquals(form.findViewById(ResourceIds.et_name).getPaddingTop(), form.findViewById(ResourceIds.et_category).getPaddingTop());
    }
}
