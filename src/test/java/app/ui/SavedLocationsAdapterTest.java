/*
 * Checks SavedLocationsAdapter against a real WeatherDatabase under Robolectric. setUp saves four
 * locations with ids 0 to 3 and marks id 3 as the user location. It builds one DailyCondition per
 * location and binds them to a RecyclerView through an adapter that is also given a host dialog
 * holding a save-order button. Each test taps a row button through click and answers the dialog
 * that opens. It then reads the stored order back with storedOrder and checks the renamed log or
 * the in-memory rows.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.database.WeatherDatabase;
import app.res.ResourceIds;
import app.weather.DailyCondition;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationsAdapterTest {
    private AppCompatActivity activity;
    private RecyclerView list;
    /**
     * Rows handed to the adapter; the tests read this same list after a delete or move, so the
     * adapter's edits to it are visible here.
     */
    private final ArrayList<DailyCondition> items = new ArrayList<>();
    /**
     * One entry per onNameChanged call, as name, "@", position and " current" when locationType is
     * true, e.g. "Wien@1 current".
     */
    private final List<String> renamed = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WeatherDatabase database = new WeatherDatabase(activity);
        String[] names = {"GPS", "Vienna", "Graz", "Linz"};
        for (int i = 0; i < names.length; i++) {
            // Location i gets id i and latitude 48 + i, so Graz is id 2 at 48.0 and the stored
            // order starts as GPS, Vienna, Graz, Linz.
            database.saveLocation(i, 48.0 + i, 16.0, names[i], "Europe/Vienna");
            DailyCondition item = new DailyCondition();
            // Each row's hours field is set to i, the same number as the saved location id, and
            // its summary to the name.
            item.setHours(i);
            item.setSummary(names[i]);
            items.add(item);
        }
        // Linz (id 3) becomes the user location; the first delete in
        // deleteRemovesARowButKeepsTheLastUserLocation targets it and expects all four rows to
        // remain.
        database.saveUserLocation(3);
        database.close();

        LinearLayout content = new LinearLayout(activity);
        TextView saveOrder = new TextView(activity);
        // The save-order button lives in the host dialog's content, not in the list;
        // moveUpThenSaveWritesTheNewOrder finds it through the shown dialog.
        saveOrder.setId(ResourceIds.save_order_button);
        content.addView(saveOrder);
        AlertDialog host = new AlertDialog.Builder(activity).setView(content).show();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // "Vienna" is passed here, and renaming Vienna's row is expected to report locationType
        // true.
        list.setAdapter(new SavedLocationsAdapter(host, activity, items, "Vienna", new SavedLocationsAdapter.LocationCallback2() {
            @Override
            public void onLocationSelected(int locationId) {
            }

            @Override
            public void onNameChanged(String locationName, boolean locationType, int adapterPosition) {
                renamed.add(locationName + "@" + adapterPosition + (locationType ? " current" : ""));
            }
        }));
        activity.setContentView(list);
        // Rows must be laid out before click can find their view holders.
        layOut();
    }

    private void layOut() {
        // Posted work runs first; the fixed 1080 by 1920 measure gives room for all four rows to
        // bind.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }

    private void click(int position, int button) {
        // findViewHolderForAdapterPosition gives null for a position with no bound holder, so
        // after the list changes, layOut has to run before clicking again.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> storedOrder() {
        // A fresh database instance is opened for every read, so it sees what the adapter wrote.
        WeatherDatabase database = new WeatherDatabase(activity);
        Cursor cursor = database.getLocationsByOrder();
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) names.add(cursor.getString(cursor.getColumnIndexOrThrow("location_name")));
        cursor.close();
        database.close();
        return names;
    }

    @Test
    public void renameStoresTheNewNameAndTellsTheListener() {
        click(1, ResourceIds.location_edit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds.edit_dialog_input)).setText("Wien");
        dialog.findViewById(ResourceIds.edit_dialog_save).performClick();

        assertEquals(List.of("Wien@1 current"), renamed);
        assertEquals(List.of("GPS", "Wien", "Graz", "Linz"), storedOrder());
    }

    @Test
    public void deleteRemovesARowButKeepsTheLastUserLocation() {
        // Row 3 is the user location; confirming the delete still leaves four stored rows.
        click(3, ResourceIds.location_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, storedOrder().size());

        // Row 2 is Graz; this delete goes through, so both the stored order and items drop to
        // three.
        click(2, ResourceIds.location_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("GPS", "Vienna", "Linz"), storedOrder());
        assertEquals(3, items.size());
    }

    /** After Graz is deleted, renaming Linz, now in Graz's row, renames Linz. */
    @Test
    public void renameAfterADeleteRenamesTheRowTapped() {
        click(2, ResourceIds.location_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Re-lays the list so position 2 is rebound to Linz before its edit button is tapped.
        layOut();
        click(2, ResourceIds.location_edit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds.edit_dialog_input)).setText("Linz an der Donau");
        dialog.findViewById(ResourceIds.edit_dialog_save).performClick();
        assertEquals(List.of("GPS", "Vienna", "Linz an der Donau"), storedOrder());
    }

    @Test
    public void moveUpThenSaveWritesTheNewOrder() {
        // Moves Linz from position 3 to 2; the adapter swaps it in items, checked right after.
        click(3, ResourceIds.location_move_up);
        layOut();
        assertEquals("Linz", items.get(2).getSummary());

        ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).findViewById(ResourceIds.save_order_button).performClick();
        // The stored order is checked only after the host dialog's save-order button is clicked.
        assertEquals(List.of("GPS", "Vienna", "Linz", "Graz"), storedOrder());
    }
}
