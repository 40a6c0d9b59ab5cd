/*
 * Runs BackupActivity's export and import through its buttons. primaryButton opens a multi-choice
 * dialog whose ticked items decide what is exported, and secondaryButton restores from the backup
 * folder. The first test saves a location, an Equipment and a Place, exports, deletes the
 * WeatherDatabase file, imports and reads each back. The second inserts a Session through MyRoomDb
 * and parses the exported file with Gson. The third drops a cut-off JSON file in the backup folder
 * and expects the title text to change.
 */
package com.pa.weatherapps.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.TextView;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.pa.weatherapps.activity.BackupActivity;
import com.pa.weatherapps.roomdb.MyRoomDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.backup.SyncPayload;
import app.database.WeatherDatabase;
import app.model.Equipment;
import app.model.Place;
import app.res.ResourceIds;
import app.weather.Session;

@RunWith(RobolectricTestRunner.class)
public class BackupRoundTripTest {

    @Test
    public void anExportedBackupImportedRestoresLocationsGearAndMileage() {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        WeatherDatabase db = new WeatherDatabase(activity);
        db.saveLocationWithCountry(47.8, 13.04, "Salzburg", "Europe/Vienna", "AT");
        Equipment lens = new Equipment();
        lens.setName("50mm");
        lens.setType(1);
        // The Equipment is stored through insertNotification and read back through
        // getLocationAlerts(1), 1 being the type set just above.
        db.insertNotification(lens);
        Place trip = new Place();
        trip.setName("Shoot");
        trip.setLatitude(120);
        // The Place goes in through saveMileage and comes back out of getRules.
        db.saveMileage(trip);

        // Export places, equipment and locations.
        activity.findViewById(ResourceIds.primaryButton).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = choose.getListView();
        for (int option : new int[]{0, 2, 5}) {
            // Each item click ticks one entry of the multi-choice list.
            shadowOf(options).performItemClick(option);
        }
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the export finish its posted work before the file is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(new com.pa.weatherapps.helpers.BackupHelper().findLatestBackupFile(activity));

        // Removes the whole database file, so anything found afterwards came from the backup.
        activity.deleteDatabase(db.getDatabaseName());
        // The rows are read straight after this click with no looper idle, so the import has to
        // finish within the click.
        activity.findViewById(ResourceIds.secondaryButton).performClick();

        WeatherDatabase restored = new WeatherDatabase(activity);
        Cursor locations = restored.getLocationsCursor();
        assertEquals(1, locations.getCount());
        locations.moveToFirst();
        assertEquals("Salzburg", locations.getString(locations.getColumnIndex("location_name")));
        locations.close();
        assertEquals("50mm", restored.getLocationAlerts(1).get(0).getName());
        assertEquals("Shoot", ((Place) restored.getRules().get(0)).getName());
    }

    /** Sessions chosen for export are in the backup file. */
    @Test
    public void chosenSessionsAreInTheExportedFile() throws Exception {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // get() blocks until the insert has run on MyRoomDb's executor, so the session is stored
        // before export.
        MyRoomDb.executor.submit(() -> MyRoomDb.getDatabase(activity).getSetDao()
                .insert(new Session(0, "Sunrise", 0L, "UTC", new ArrayList<>()))).get();

        activity.findViewById(ResourceIds.primaryButton).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only item 3 is ticked here.
        shadowOf(choose.getListView()).performItemClick(3);
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File file = new com.pa.weatherapps.helpers.BackupHelper().findLatestBackupFile(activity);
        // Reads the newest backup file and maps its JSON onto SyncPayload.
        SyncPayload payload = new Gson().fromJson(new String(Files.readAllBytes(file.toPath())), SyncPayload.class);
        assertEquals(1, payload.getSessions().size());
    }

    /** A cut-off backup file is reported on the screen, not a crash. */
    @Test
    public void aCorruptBackupFileIsReported() throws Exception {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The folder the import looks in for backup files, under the app's external files
        // directory.
        File folder = new File(activity.getExternalFilesDir(null), "WeatherDataBackup");
        folder.mkdirs();
        // JSON cut off after an opened array, so parsing it fails.
        Files.write(new File(folder, "cut.txt").toPath(), "{\"locations\":[".getBytes());
        TextView title = activity.findViewById(ResourceIds.titleText);
        // Title text before import; the test needs only that it changes.
        String before = title.getText().toString();

        activity.findViewById(ResourceIds.secondaryButton).performClick();

        assertNotEquals(before, title.getText().toString());
    }
}
