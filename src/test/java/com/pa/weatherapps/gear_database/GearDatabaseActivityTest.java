/*
 * Robolectric tests drive the gear database screen through adding, editing and deleting an item,
 * through a recreate, and through the rain box that links gear to the Now page's hint. Each test
 * first opens WeatherDatabase so the schema exists, then builds the activity. It then polls with
 * awaitList until the list filled by the background load shows the expected count. Adding needs a
 * set order: click the add button, idle the main looper so the dialog appears, then call save,
 * which fills the latest dialog's name field and presses its positive button.
 */
package com.pa.weatherapps.gear_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.pa.weatherapps.helpers.WeatherTextHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.data.CompleteForecast;
import app.database.WeatherDatabase;
import app.model.Equipment;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class GearDatabaseActivityTest {

    /** Waits for the background load to post its list to the page. */
    private static ListView awaitList(GearDatabaseActivity activity, int count) throws InterruptedException {
        ListView list = null;
        // Tries up to 200 times with 10 ms sleeps, about two seconds. Each pass idles the main
        // looper so results posted from the background run first. A missing adapter counts as 0,
        // so waiting for 0 also succeeds before the first load has set one.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The list is looked up again on every pass, so the view of the current activity is
            // read even after a recreate.
            list = activity.findViewById(ResourceIds.equipment_list);
            int shown = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            if (shown == count) {
                return list;
            }
            Thread.sleep(10);
        }
        // Running out of tries fails the test and names the awaited count.
        throw new AssertionError("list never showed " + count + " items");
    }

    /**
     * Needs the newest dialog to be a framework AlertDialog with an edit_name field; any other
     * dialog makes the cast fail. The delete confirmation is an androidx AlertDialog and is
     * handled separately below.
     */
    private static void save(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds.edit_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void gearItemIsAddedEditedAndDeleted() throws InterruptedException {
        // The app has its database before this screen opens; the four pages then load at once.
        new WeatherDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // setup() takes the activity through create, start and resume, so its load has begun
        // before awaitList runs.
        GearDatabaseActivity activity = Robolectric.buildActivity(GearDatabaseActivity.class).setup().get();
        awaitList(activity, 0);

        activity.findViewById(ResourceIds.fab_add_equipment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save("Tripod");
        ListView list = awaitList(activity, 1);
        Equipment added = (Equipment) list.getAdapter().getItem(0);
        assertEquals("Tripod", added.getName());
        // The purchase date is filled in without input and must read as one- or two-digit numbers,
        // then a four-digit year, separated by slashes.
        assertTrue(added.getPurchaseDate().matches("\\d{1,2}/\\d{1,2}/\\d{4}"));

        // Clicking position 0 opens the edit dialog for the first item, which save then fills.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        save("Carbon tripod");
        // An edit keeps the count at 1, so awaitList returns at once. This loop instead polls the
        // first item's name for up to 200 rounds of 10 ms.
        for (int i = 0; i < 200 && !"Carbon tripod".equals(((Equipment) list.getAdapter().getItem(0)).getName()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            list = awaitList(activity, 1);
        }
        assertEquals("Carbon tripod", ((Equipment) list.getAdapter().getItem(0)).getName());

        // The long-click listener is called directly. It opens an androidx confirmation dialog,
        // and pressing positive there deletes the item, so the list must drop to 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitList(activity, 0);
    }

    /** After a rotation an item added from the restored page is listed there. */
    @Test
    public void anItemAddedAfterARotationIsListed() throws InterruptedException {
        new WeatherDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // The controller is kept because recreate() replaces the activity, and controller.get()
        // then returns the new instance.
        ActivityController<GearDatabaseActivity> controller = Robolectric.buildActivity(GearDatabaseActivity.class).setup();
        awaitList(controller.get(), 0);
        controller.recreate();
        awaitList(controller.get(), 0);
        controller.get().findViewById(ResourceIds.fab_add_equipment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save("Tripod");
        assertEquals("Tripod", ((Equipment) awaitList(controller.get(), 1).getAdapter().getItem(0)).getName());
    }

    /** The add dialog's boxes are named for the weather they store; gear ticked for rain is the Now page's gear hint on a rainy hour. */
    @Test
    public void gearTickedForRainIsTheHintOnARainyHour() throws InterruptedException {
        new WeatherDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        GearDatabaseActivity activity = Robolectric.buildActivity(GearDatabaseActivity.class).setup().get();
        awaitList(activity, 0);
        activity.findViewById(ResourceIds.fab_add_equipment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Boxes and labels are matched by index, so both arrays must keep the same order.
        int[] boxes = {ResourceIds.check_clear, ResourceIds.check_cloudy, ResourceIds.check_rain, ResourceIds.check_snow, ResourceIds.check_wind};
        String[] labels = {"Clear", "Cloudy", "Rain", "Snow", "Wind"};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(labels[i], ((CheckBox) dialog.findViewById(boxes[i])).getText().toString());
        }
        // Clicking ticks the rain box before saving, so the stored item reports isRain().
        dialog.findViewById(ResourceIds.check_rain).performClick();
        save("Rain sleeve");
        Equipment added = (Equipment) awaitList(activity, 1).getAdapter().getItem(0);
        assertTrue(added.isRain());

        TextView hint = new TextView(activity);
        // Gson builds a forecast that has only conditionCode set to "Rain"; every other field
        // keeps its default.
        CompleteForecast rainy = new Gson().fromJson("{\"conditionCode\":\"Rain\"}", CompleteForecast.class);
        // bindEquipment must return the rain gear's type and make the hint view visible.
        assertEquals(added.getType(), new WeatherTextHelper(activity).bindEquipment(rainy, hint, new CardView(activity)));
        assertEquals(View.VISIBLE, hint.getVisibility());
    }
}
