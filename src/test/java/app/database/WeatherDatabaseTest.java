/*
 * Tests WeatherDatabase on the Robolectric application. The cases cover saving places with
 * coordinates, zone and country code, then renaming, ordered listing, lookup by id and deleting,
 * plus places with an empty country code or no name. Each test opens its own database and closes
 * every cursor and the database at the end.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherDatabaseTest {

    @Test
    public void savedLocationIsRenamedReorderedAndDeleted() {
        WeatherDatabase db = new WeatherDatabase(RuntimeEnvironment.getApplication());
        long berlin = db.saveLocationWithCountry(52.52, 13.405, "Berlin", "Europe/Berlin", "DE");
        long oslo = db.saveLocationWithCountry(59.91, 10.75, "Oslo", "Europe/Oslo", "NO");
        // Saving the same place again returns Berlin's id instead of adding a row; the count of 2
        // below confirms it.
        assertEquals(berlin, db.saveLocationWithCountry(52.52, 13.405, "Berlin", "Europe/Berlin", "DE"));

        db.updateLocationName((int) berlin, "", "Berlin Mitte");
        Cursor cursor = db.getLocationsByOrder();
        assertEquals(2, cursor.getCount());
        // Berlin, saved first, is the first row of the ordered list.
        cursor.moveToFirst();
        assertEquals("Berlin Mitte", cursor.getString(cursor.getColumnIndex("location_name")));
        assertEquals("DE", cursor.getString(cursor.getColumnIndex("country_code")));
        assertEquals(52.52, cursor.getDouble(cursor.getColumnIndex("latitude")), 0.0);
        cursor.close();

        // After the delete, a lookup by Berlin's id finds no row and Oslo is the first place left.
        db.deleteLocation((int) berlin);
        cursor = db.getLocationCursor((int) berlin);
        assertFalse(cursor.moveToFirst());
        cursor.close();
        cursor = db.getLocationsCursor();
        assertTrue(cursor.moveToFirst());
        assertEquals(oslo, cursor.getLong(cursor.getColumnIndex("location_id")));
        cursor.close();
        db.close();
    }

    /** A place without a country code (a backup row, the device's place where the geocoder gave none) is still saved. */
    @Test
    public void placeWithoutCountryCodeIsSaved() {
        WeatherDatabase db = new WeatherDatabase(RuntimeEnvironment.getApplication());
        // The country code is empty, not null.
        long sea = db.saveLocationWithCountry(60.0, -20.0, "North Atlantic", "Etc/GMT+1", "");
        Cursor cursor = db.getLocationCursor((int) sea);
        assertTrue(cursor.moveToFirst());
        cursor.close();
        db.close();
    }

    /** Backup places without a name are each saved under the fallback name, none over another. */
    @Test
    public void placesWithoutANameAreEachSaved() {
        WeatherDatabase db = new WeatherDatabase(RuntimeEnvironment.getApplication());
        long first = db.saveLocationWithCountry(47.8, 13.0, null, "Europe/Vienna", "AT");
        long second = db.saveLocationWithCountry(48.3, 14.3, null, "Europe/Vienna", "AT");
        // The ids differ, so a null name doesn't make the second place match the first.
        assertTrue(first != second);
        Cursor cursor = db.getLocationCursor((int) first);
        assertTrue(cursor.moveToFirst());
        assertEquals(47.8, cursor.getDouble(cursor.getColumnIndex("latitude")), 0.0);
        // The stored name is the app's new_trip_location string.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.pa.weatherapps.R.string.new_trip_location), cursor.getString(cursor.getColumnIndex("location_name")));
        cursor.close();
        db.close();
    }
}
