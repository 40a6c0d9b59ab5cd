/*
 * Stores the app's local data in one SQLite database: cached weather forecasts, saved locations,
 * photos, notifications, custom alerts, offline API responses and user settings. On a fresh
 * install onCreate builds the full version-7 schema, and onUpgrade patches databases from versions
 * 4, 5 and 6. Most save methods upsert by trying an update first and inserting only when no row
 * changed. Mileage and equipment rows go through MileageStore and EquipmentTable on the same
 * database. Query methods hand back open Cursors that the caller must close, and several return
 * null when the database cannot be opened.
 */
package app.database;

import app.astro.TimeZoneLookup;
import app.backup.PhotoNoteBackup;
import app.model.Equipment;
import app.model.Place;
import app.res.ResourceIds2;
import app.storage.MileageStore;
import app.weather.CachedForecast;
import app.weather.DailyCondition;
import app.database.EquipmentTable;
import app.log.DebugLog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.pa.paforecast.model.MyForecast;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The framework calls onCreate on a new database and onUpgrade when the stored version is below 7,
 * before the first getReadableDatabase or getWritableDatabase call returns.
 */
public class WeatherDatabase extends SQLiteOpenHelper {

    /**
     * Used for the default location name in saveLocation and for the toasts shown by the delete
     * helpers.
     */
    private final Context context;

    public WeatherDatabase(Context context) {
        // File name and schema version; raising the version makes onUpgrade run, so any new schema
        // step needs a matching case there.
        super(context, "fotocastDB", null, 7);
        this.context = context;
    }

    /**
     * Prunes both forecast caches by timestamp, keeping the 5 newest forecasts rows and the 15
     * newest tm_forecasts rows; saveTmForecast calls it once tm_forecasts holds more than 30 rows.
     */
    private void trimOldForecasts() {
        SQLiteDatabase db = getWritableDatabase();
        // Keep only the five most recent forecasts
        Cursor cursor = db.rawQuery("select * from forecasts order by timestamp desc", null);
        if (cursor.getCount() > 5) {
            // After moving to index 4, the first moveToNext lands on index 5, so indices 0 to 4
            // survive; with 8 rows, indices 5, 6 and 7 are collected for deletion.
            cursor.moveToPosition(4); // Skip the five most recent entries
            // Ids are collected first and deleted only after the cursor is closed, so rows are not
            // removed while the result set is still being read.
            List<Integer> ids = new ArrayList<>();
            while (cursor.moveToNext()) {
                int forecastId = cursor.getInt(cursor.getColumnIndex("forecast_id"));
                ids.add(forecastId);
            }
            cursor.close();
            for (Integer id : ids) {
                db.delete("forecasts", "forecast_id=?", new String[]{String.valueOf(id)});
            }
        } else {
            cursor.close();
        }
        //Clear TM forecasts table
        cursor = db.rawQuery("select * from tm_forecasts order by timestamp desc", null);
        if (cursor.getCount() > 15) {
            // Same scheme with index 14: a table of 31 rows loses indices 15 to 30 and keeps 15.
            cursor.moveToPosition(14); // Skip the fifteen most recent entries
            List<Integer> ids = new ArrayList<>();
            while (cursor.moveToNext()) {
                int forecastId = cursor.getInt(cursor.getColumnIndex("forecast_id"));
                ids.add(forecastId);
            }
            cursor.close();
            for (Integer id : ids) {
                db.delete("tm_forecasts", "forecast_id=?", new String[]{String.valueOf(id)});
            }
        } else {
            cursor.close();
        }
    }

    /**
     * Empties both forecast caches; onUpgrade calls it for old versions 4 and 5.
     */
    private void clearForecastTables(SQLiteDatabase db) {
        db.delete("forecasts", null, null);
        db.delete("tm_forecasts", null, null);
    }

    /**
     * ALTER TABLE ADD COLUMN fails if the column already exists, and createPhotosTable already
     * includes comments_text, so onUpgrade runs this only for version 4.
     */
    private void addPhotoCommentsColumn(SQLiteDatabase db) {
        String query = "ALTER TABLE gps_tool_photos ADD COLUMN comments_text TEXT; ";
        db.execSQL(query);
    }

    /**
     * Adds the sort key that getLocationsByOrder reads and that saveLocation and
     * updateLocationOrder write; onUpgrade runs it for versions 4 and 5.
     */
    private void addLocationOrderColumn(SQLiteDatabase db) {
        //For sorting locations
        String query = "ALTER TABLE locations ADD COLUMN loc_order INTEGER; ";
        db.execSQL(query);
    }


    /**
     * Built by onCreate and, for old versions 4 and 5, by the second switch in onUpgrade.
     */
    private void createRulesTable(SQLiteDatabase db) {
        //Create airmap rules table
        String rules_table = "CREATE TABLE IF NOT EXISTS airmap_rules(rule_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL ,rule_location TEXT," +
                "optional_rule_title TEXT," +
                "optional_rules_list TEXT," +
                "optional_rules_selected TEXT," +
                "pickone_rule_title TEXT," +
                "pickone_rules_list TEXT," +
                "required_rule_title TEXT," +
                "required_rules_list TEXT," +
                "rules_cache_timestamp INTEGER)";
        db.execSQL(rules_table);
    }

    /**
     * Holds the code that updateLocationName writes, for example through saveLocationWithCountry;
     * onUpgrade adds it for versions 4, 5 and 6.
     */
    private void addLocationCountryColumn(SQLiteDatabase db) {
        //Country code of each location
        String query = "ALTER TABLE locations ADD COLUMN country_code TEXT; ";
        db.execSQL(query);
    }

    /**
     * location_id has no key constraint, so saveCustomAlerts' update-then-insert is what keeps one
     * row per location.
     */
    private void createCustomAlertsTable(SQLiteDatabase db) {
        //Create custom alerts table
        String alertsTable = "CREATE TABLE IF NOT EXISTS custom_alerts(location_id INTEGER," +
                "precip_chance INTEGER," +
                "precip_chance_mode INTEGER," +
                "precip_chance_range INTEGER," +
                "precip_intensity INTEGER," +
                "precip_intensity_mode INTEGER," +
                "precip_intensity_range INTEGER," +
                "temperature INTEGER," +
                "temperature_mode INTEGER," +
                "temperature_range INTEGER," +
                "wind_speed INTEGER," +
                "wind_speed_mode INTEGER," +
                "wind_speed_range INTEGER," +
                "cloud_coverage INTEGER," +
                "cloud_coverage_mode INTEGER," +
                "cloud_coverage_range INTEGER," +
                "fog INTEGER," +
                "selected INTEGER)";
        db.execSQL(alertsTable);
    }

    /**
     * Coordinates are TEXT, which getValidForecast parses with Double.parseDouble, and that method
     * compares timestamp against epoch milliseconds.
     */
    private void createForecastsTable(SQLiteDatabase db) {
        //Create forecasts cache table
        String forecastsTable = "CREATE TABLE IF NOT EXISTS forecasts(forecast_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL ,latitude TEXT," +
                "longitude TEXT," +
                "forecast_response BLOB," +
                "timestamp TEXT)";
        db.execSQL(forecastsTable);
    }

    /**
     * The schema for fresh installs already includes comments_text; older databases get that
     * column from addPhotoCommentsColumn.
     */
    private void createPhotosTable(SQLiteDatabase db) {
        //Create photos table
        String forecastsTable = "CREATE TABLE IF NOT EXISTS gps_tool_photos(photo_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL ," +
                "latitude TEXT," +
                "longitude TEXT," +
                "timestamp TEXT," +
                "photo_uri TEXT," +
                "location_name TEXT," +
                "thumbnail BLOB," +
                "comments_text TEXT" +
                ")";
        db.execSQL(forecastsTable);
    }

    /**
     * Includes loc_order and country_code, which onUpgrade adds separately to older databases.
     */
    private void createLocationsTable(SQLiteDatabase db) {
        //Create locations table
        String locationsTable = "CREATE TABLE IF NOT EXISTS locations(location_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL ," +
                "latitude TEXT," +
                "longitude TEXT," +
                "location_name TEXT," +
                "timezone TEXT," +
                "loc_order INTEGER," +
                "country_code TEXT" +
                ")";
        db.execSQL(locationsTable);
    }

    /**
     * Rows are read and written through MileageStore; saveMileage matches existing entries on
     * title.
     */
    private void createMileageTable(SQLiteDatabase db) {
        //Create mileage table
        String mileageTable = "CREATE TABLE IF NOT EXISTS mileage(id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL ," +
                "title TEXT," +
                "date TEXT," +
                "unit INTEGER," +
                "category TEXT," +
                "start TEXT," +
                "traveled TEXT" +
                ")";
        db.execSQL(mileageTable);
    }


    /**
     * saveNotification fills these rows with a millisecond timestamp, and hasRecentNotification
     * filters on title and that timestamp.
     */
    private void createNotificationsTable(SQLiteDatabase db) {
        //Create notifications cache table
        String notificationsTable = "CREATE TABLE IF NOT EXISTS notifications(notification_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL ," +
                "title TEXT," +
                "text_content TEXT," +
                "timestamp TEXT)";
        db.execSQL(notificationsTable);
    }

    /**
     * saveOfflineData treats location_name plus api_type as the key and updates on that pair
     * before inserting.
     */
    private void createOfflineTable(SQLiteDatabase db) {
        //Create offline table
        String offlineTable = "CREATE TABLE IF NOT EXISTS offline(id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL ," +
                "location_name TEXT," +
                "response TEXT," +
                "response_time TEXT," +
                "api_type INTEGER)";
        db.execSQL(offlineTable);
    }

    private void createSessionsTable(SQLiteDatabase db) {
        //Create sessions table
        String sessionsTable = "CREATE TABLE IF NOT EXISTS sessions(session_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL ," +
                "title TEXT," +
                "session_day TEXT," +
                "session_locations BLOB," +
                "timezone TEXT," +
                "timestamp TEXT)";
        db.execSQL(sessionsTable);
    }

    /**
     * forecast_day holds hour 12 of the requested day in epoch milliseconds, set by saveTmForecast
     * and matched within one hour by getTmForecastNear; timestamp records when the row was saved.
     */
    private void createTmForecastsTable(SQLiteDatabase db) {
        //Create forecasts cache table
        String forecastsTable = "CREATE TABLE IF NOT EXISTS tm_forecasts(forecast_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL ,forecast_day TEXT," +
                "latitude TEXT," +
                "longitude TEXT," +
                "forecast_response BLOB," +
                "timestamp TEXT)";
        db.execSQL(forecastsTable);
    }

    /**
     * There is no primary key: saveUserLocation and saveUserPhotographerTypes update every row and
     * insert only when the table is empty, so the table acts as a single record.
     */
    private void createUserDataTable(SQLiteDatabase db) {
        //Create user location details table
        String userTable = "CREATE TABLE IF NOT EXISTS user_data(location_id INTEGER," + "photographer_types TEXT" +
                ")";
        db.execSQL(userTable);
    }

    /**
     * Returns null when the database cannot be opened; otherwise an open cursor over all photos,
     * newest timestamp first, which the caller must close.
     */
    public Cursor getPhotosCursor() {
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db == null) {
            return null;
        }
        return db.rawQuery("select * from gps_tool_photos order by timestamp desc", null);
    }

    /**
     * location_id is the primary key, so the cursor holds zero or one row; the caller must close
     * it.
     */
    public Cursor getLocationCursor(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from locations where location_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns every location in storage order; getLocationsByOrder is the sorted variant.
     */
    public Cursor getLocationsCursor() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from locations", null);
    }

    /**
     * Sorted by loc_order, which saveLocation sets to a new row's id and updateLocationOrder
     * rewrites to list positions; returns null if the writable database cannot be opened.
     */
    public Cursor getLocationsByOrder() {
        SQLiteDatabase db = getWritableDatabaseSafe();
        if (db == null) {
            return null;
        }
        return db.query("locations", null, null, null, null, null, "loc_order" + " ASC", null);
    }

    /**
     * Passes the readable database to MileageStore.getAll and returns the list it produces.
     */
    public List getRules() {
        return MileageStore.getAll(this.getReadableDatabase());
    }

    public Cursor getNotificationsCursor() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from notifications order by timestamp desc", null);
    }

    /**
     * Returns every cached response for the name whatever its api_type; getOfflineByLocationAndApi
     * narrows the result to one type.
     */
    public Cursor getOfflineByLocation(String location) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("offline", null, "location_name=? ", new String[]{location}, null, null, null, null);
    }

    public Cursor getOfflineByLocationAndApi(String location, int type) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("offline", null, "location_name=? AND api_type=?", new String[]{location, String.valueOf(type)}, null, null, null, null);
    }

    /**
     * Parses the stored latitude and longitude strings into a Location whose provider name is
     * "dummy"; returns null when the database cannot be opened.
     */
    public Location getPhotoLocation(long id) {
        SQLiteDatabase db = null;
        Location l = null;
        try {
            db = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db == null) {
            return null;
        }
        Cursor cursor = db.rawQuery(String.format("select * from %s where %s=?", "gps_tool_photos", "photo_id"), new String[]{String.valueOf(id)});
        if (cursor != null) {
            cursor.moveToFirst();
            double lat = Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")));
            double lng = Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")));
            l = new Location("dummy");
            l.setLatitude(lat);
            l.setLongitude(lng);
            cursor.close();
        }
        return l;
    }

    /**
     * Finds a cached day forecast for a point. It moves the timestamp to hour 12 of that day in
     * the point's time zone, selects rows whose forecast_day lies strictly within one hour of
     * that, and returns the cursor positioned on the first row within 5000 of the point by
     * WeatherUtilities.distanceBetween.
     */
    public Cursor getTmForecastNear(LatLng l, long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone(TimeZoneLookup.getTimeZoneId(l.latitude, l.longitude)));
        c.setTimeInMillis(timestamp);
        // Only the hour changes; minutes and seconds keep their values, as in saveTmForecast. For
        // example, 09:37 becomes 12:37, giving a window of 11:37 to 13:37, and a row stored as
        // 12:05 that day matches.
        c.set(Calendar.HOUR_OF_DAY, 12); //Set to noon
        SQLiteDatabase db = this.getReadableDatabase();
        // With noon value N, the condition is N - 3,600,000 < forecast_day < N + 3,600,000; the
        // bounds are concatenated into the SQL as numbers.
        Cursor cursor = db.rawQuery("select * from tm_forecasts where forecast_day<" + (c.getTimeInMillis() + (long) 1000 * 60 * 60) + " AND forecast_day>" + (c.getTimeInMillis() - (long) 1000 * 60 * 60), null);
        while (cursor.moveToNext()) {
            //If requested timestamp is later than today, skip as many records as necessary
            if (timestamp > Calendar.getInstance().getTimeInMillis()) {
                while (Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp"))) < Calendar.getInstance().getTimeInMillis() - 24 * 60 * 60 * 1000) {
                    if (!cursor.moveToNext()) {
                        return null;
                    }
                }
            }
            LatLng forecastLatLng = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))),
                    Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
            // The cursor stays open, positioned on the match, for the caller to read and close.
            if (WeatherUtilities.distanceBetween(l, forecastLatLng) < 5000) {
                return cursor;
            }
        }
        cursor.close();
        return null;
    }

    public Cursor getUserDataCursor() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from user_data", null);
    }

    /**
     * Catches any exception from opening the database and returns null instead, so callers test
     * for null rather than catching.
     */
    public SQLiteDatabase getWritableDatabaseSafe() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Upserts by timestamp: a row with the same timestamp is updated, otherwise a new row is
     * inserted. The result is the new row id on insert, the updated row count on update, and 0 if
     * the database cannot be opened.
     */
    public long savePhoto(PhotoNoteBackup photo) {
        SQLiteDatabase db = this.getWritableDatabaseSafe();
        if (db == null) {
            return 0;
        }
        Cursor cursor = this.getWritableDatabaseSafe().rawQuery("select * from gps_tool_photos where timestamp=?", new String[]{photo.getTimestamp()});
        // -1 means no row matched, since autoincrement photo_id values start at 1.
        int rowId = -1;
        if (cursor.moveToFirst()) {
            rowId = cursor.getInt(cursor.getColumnIndex("photo_id"));
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("timestamp", photo.getTimestamp());
        values.put("photo_uri", photo.getPhotoUri());
        values.put("comments_text", photo.getComments());
        values.put("latitude", photo.getLatitude());
        values.put("longitude", photo.getLongitude());
        values.put("location_name", photo.getLocationName());
        if (rowId == -1) {
            return db.insert("gps_tool_photos", null, values);
        } else {
            return db.update("gps_tool_photos", values, "photo_id=?", new String[]{String.valueOf(rowId)});
        }
    }

    /**
     * True if a notification with this title was saved in the last 4 hours, meaning its timestamp
     * is greater than now minus 14,400,000 ms; that product fits in an int.
     */
    public boolean hasRecentNotification(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from notifications where title=? AND timestamp>" + (Calendar.getInstance().getTimeInMillis() - (60 * 60 * 4) * 1000) + " order by timestamp desc", new String[]{type});
        if (c.moveToFirst()) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    /**
     * Keeps one alert row per location: it updates by location_id first and inserts only when no
     * row changed; selected is stored as 1 or 0.
     */
    public void saveCustomAlerts(int locationId, int percip_chance, int precip_chance_mode, int precip_chance_range, int precip_intensity, int precip_intensity_mode, int percip_intensity_range,
                                 int temperature, int temperature_mode, int temperature_range,
                                 int wind_speed, int wind_speed_mode, int wind_speed_range,
                                 int cloud_coverage, int cloud_coverage_mode, int cloud_coverage_range,
                                 int fog, boolean selected) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("precip_chance", percip_chance);
        values.put("precip_chance_mode", precip_chance_mode);
        values.put("precip_chance_range", precip_chance_range);
        values.put("precip_intensity", precip_intensity);
        values.put("precip_intensity_mode", precip_intensity_mode);
        values.put("precip_intensity_range", percip_intensity_range);
        values.put("temperature", temperature);
        values.put("temperature_mode", temperature_mode);
        values.put("temperature_range", temperature_range);
        values.put("wind_speed", wind_speed);
        values.put("wind_speed_mode", wind_speed_mode);
        values.put("wind_speed_range", wind_speed_range);
        values.put("cloud_coverage", cloud_coverage);
        values.put("cloud_coverage_mode", cloud_coverage_mode);
        values.put("cloud_coverage_range", cloud_coverage_range);
        values.put("fog", fog);
        values.put("selected", selected ? 1 : 0);
        int rowsUpdated = db.update("custom_alerts", values, "location_id=?", new String[]{String.valueOf(locationId)});
        if (rowsUpdated < 1) {
            // location_id is added only for the insert, because the update already selects rows by
            // it.
            values.put("location_id", locationId);
            db.insert("custom_alerts", null, values);
        }
    }

    /**
     * Inserts a new photo row with the JPEG bytes of the thumbnail, the URI and the current time
     * in milliseconds as text, leaving coordinates and name unset; updatePhotoLocation can set
     * them later. Returns the row id, or 0 if the database cannot be opened.
     */
    public long savePhotoThumbnail(Bitmap thumbnail, String photoUri) {
        SQLiteDatabase db = this.getWritableDatabaseSafe();
        if (db == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("thumbnail", WeatherUtilities.bitmapToJpegBytes(thumbnail));
        values.put("timestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        values.put("photo_uri", photoUri);
        return db.insert("gps_tool_photos", null, values);
    }

    /**
     * Upserts a location and returns its id. A stored row with the same name overrides the passed
     * id, and a blank name or timezone gets a default. An update by id is tried first, and an
     * insert follows when nothing changed.
     */
    public long saveLocation(int id, Double lat, Double lng, String name, String timezone) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null name is looked up as the empty string, so it can match a row stored with the name
        // "".
        Cursor cursor = db.rawQuery("select * from locations where location_name=?", new String[]{name == null ? "" : name});
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("location_id"));
        }
        cursor.close();
        // Defaults are applied after the lookup, so a blank name is not matched against rows saved
        // under the default text.
        if (name == null || name.isEmpty()) {
            name = context.getString(ResourceIds2.new_trip_location);
        }

        if (timezone == null || timezone.isEmpty()) {
            // Falls back to the device's default time zone id.
            timezone = TimeZone.getDefault().getID();
        }
        ContentValues values = new ContentValues();
        values.put("latitude", lat);
        values.put("longitude", lng);
        values.put("timezone", timezone);
        values.put("location_name", name);
        // For id 0 the id is written into the values, so the update targets location_id 0 and the
        // insert below creates a row whose location_id is literally 0.
        if (id == 0) {
            values.put("location_id", 0);
        }
        int rowsUpdated = db.update("locations", values, "location_id=?", new String[]{String.valueOf(id)});
        if (rowsUpdated > 0) {//If updated existing row, leave it here as confirmation
            return id;
        } else {
            if (id == 0) {
                // loc_order is set to 0, equal to the id; with CONFLICT_IGNORE the insert returns
                // -1 if it is ignored.
                values.put("loc_order", id);
                return db.insertWithOnConflict("locations", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                // Any other id, including -2 from saveLocationWithCountry, is not put in the
                // values, so SQLite assigns a new id; the next update copies it into loc_order, so
                // new row 12 gets loc_order 12.
                long locationId = db.insert("locations", null, values);
                values.put("loc_order", locationId);
                db.update("locations", values, "location_id=?", new String[]{String.valueOf(locationId)});
                return locationId;
            }
        }
    }

    /**
     * Calls saveLocation with id -2, so a new row is inserted unless the name or id -2 already
     * exists. It then stores only the country code, because the empty name leaves location_name
     * unchanged.
     */
    public long saveLocationWithCountry(Double lat, Double lng, String name, String timezone, String country_code) {
        long locationId = this.saveLocation(-2, lat, lng, name, timezone);
        this.updateLocationName((int) locationId, country_code, "");
        return locationId;
    }

    /**
     * A Place with id 0 is matched to a mileage row by title, using getName. On a match it takes
     * that row's id and updates; otherwise it inserts. Any other id updates directly through
     * MileageStore.
     */
    public void saveMileage(Place equipment) {
        if (equipment.getId() == 0) {
            //Update the entry with the same title, or insert a new one
            int rowId = -1;
            Cursor cursor = this.getWritableDatabaseSafe().rawQuery("select * from mileage where title=?", new String[]{equipment.getName()});
            if (cursor.moveToFirst()) {
                rowId = cursor.getInt(cursor.getColumnIndex("id"));
                cursor.close();
            }
            if (rowId == -1) {
                MileageStore.insert(this.getWritableDatabaseSafe(), equipment);
            } else {
                equipment.setId(rowId);
                MileageStore.update(this.getWritableDatabaseSafe(), equipment);
            }
        } else {
            //Update the existing entry
            MileageStore.update(this.getWritableDatabaseSafe(), equipment);
        }
    }

    public void saveNotification(String type, String message) {
        ContentValues values = new ContentValues();
        values.put("title", type);
        values.put("text_content", message);
        // The current millisecond time is what hasRecentNotification compares against.
        values.put("timestamp", Calendar.getInstance().getTimeInMillis());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("notifications", null, values);
    }

    /**
     * Upserts one cached response per location_name and api_type pair. The result is the updated
     * row count when a row existed, otherwise the insert's row id, which is -1 on failure.
     */
    public long saveOfflineData(CachedForecast offlineData) {
        DebugLog.log("DatabaseHelper", "saveOfflineDataIntoTable", "offlineData:Res" + offlineData.getResponse());
        DebugLog.log("DatabaseHelper", "saveOfflineDataIntoTable", "offlineData:Loc" + offlineData.getLocationName());
        DebugLog.log("DatabaseHelper", "saveOfflineDataIntoTable", "offlineData:Api" + offlineData.getApiType());
        DebugLog.log("DatabaseHelper", "saveOfflineDataIntoTable", "offlineData:Time" + offlineData.getResponseTime());
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("location_name", offlineData.getLocationName());
        values.put("response", offlineData.getResponse());
        values.put("response_time", offlineData.getResponseTime());
        values.put("api_type", offlineData.getApiType());
        long rowsUpdated = db.update("offline", values, "location_name=? AND api_type=?", new String[]{offlineData.getLocationName(), String.valueOf(offlineData.getApiType())});
        if (rowsUpdated > 0) {
            DebugLog.log("DatabaseHelper", "saveOfflineDataIntoTable", "rowsUpdated:If" + rowsUpdated);
        } else {
            rowsUpdated = db.insert("offline", null, values);
            DebugLog.log("DatabaseHelper", "saveOfflineDataIntoTable", "rowsUpdated:Else" + rowsUpdated);
        }
        return rowsUpdated;
    }

    /**
     * Serializes the forecast to JSON with Gson and stores its bytes, encoded with the platform
     * default charset. forecast_day is hour 12 of the requested day in the forecast's own time
     * zone, and timestamp is the time of saving.
     */
    public void saveTmForecast(LatLng location, MyForecast forecast, long timestamp) {

        SQLiteDatabase db = this.getWritableDatabase();
        Gson gson = new Gson();
        String json = gson.toJson(forecast);
        byte repBytes[] = json.getBytes();
        //Change timestamp to 12:00 of requested day

        Calendar c = Calendar.getInstance();
        // getTmForecastNear takes its zone from TimeZoneLookup instead, so the two zones must give
        // noon values less than an hour apart for its window to find this row.
        c.setTimeZone(TimeZone.getTimeZone(forecast.getTimezone()));
        c.setTimeInMillis(timestamp);
        c.set(Calendar.HOUR_OF_DAY, 12); //Set to noon

        ContentValues values = new ContentValues();
        values.put("latitude", location.latitude);
        values.put("longitude", location.longitude);
        values.put("forecast_response", repBytes);
        values.put("timestamp", Calendar.getInstance().getTimeInMillis());
        values.put("forecast_day", c.getTimeInMillis());
        db.insert("tm_forecasts", null, values);
        //Clear old forecasts
        if (DatabaseUtils.queryNumEntries(db, "tm_forecasts") > 30) {
            WeatherDatabase.this.trimOldForecasts();

        }
    }

    /**
     * Writes the id into every user_data row and inserts only when the table is empty; an existing
     * row keeps its photographer_types.
     */
    public void saveUserLocation(long id) {
        ContentValues values = new ContentValues();
        values.put("location_id", id);
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsUpdated = db.update("user_data", values, null, null);
        if (rowsUpdated < 1) {
            db.insert("user_data", null, values);
        }
    }

    /**
     * Same single-record upsert as saveUserLocation; an existing row keeps its location_id.
     */
    public void saveUserPhotographerTypes(String types) {
        DebugLog.log("DatabaseHelper", "saveUserPhotographerTypes", types);
        ContentValues values = new ContentValues();
        values.put("photographer_types", types);
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsUpdated = db.update("user_data", values, null, null);
        if (rowsUpdated < 1) {
            db.insert("user_data", null, values);
        }
    }

    /**
     * Passes the Equipment to EquipmentTable.updateEquipment with the database from
     * getWritableDatabaseSafe.
     */
    public void deleteNotification(Equipment equipment) {
        EquipmentTable.updateEquipment(getWritableDatabaseSafe(), equipment);
    }

    /**
     * Sets comments_text on the matching photo_id; does nothing when the database cannot be opened
     * or no row matches.
     */
    public void updatePhotoComments(long id, String comment) {
        SQLiteDatabase db = this.getWritableDatabaseSafe();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("comments_text", comment);
        db.update("gps_tool_photos", values, "photo_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Passes the Equipment to EquipmentTable.insertEquipment on the writable database.
     */
    public void insertNotification(Equipment equipment) {
        EquipmentTable.insertEquipment(getWritableDatabase(), equipment);
    }

    /**
     * Stores the coordinates as strings, the form getPhotoLocation parses, and code as
     * location_name. Returns the rows updated, so 0 means no photo has that id, and -1 means the
     * database could not be opened.
     */
    public int updatePhotoLocation(long photoId, LatLng latLng, String code) {
        SQLiteDatabase db = getWritableDatabaseSafe();
        if (db == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("location_name", code);
        values.put("longitude", String.valueOf(latLng.longitude));
        values.put("latitude", String.valueOf(latLng.latitude));
        Log.i("DBHelper1", "updateGpsToolPhotoLocation: " + code);
        Log.i("DBHelper1", "updateGpsToolPhotoLocation: " + latLng.longitude);
        Log.i("DBHelper1", "updateGpsToolPhotoLocation: " + latLng.latitude);
        int rowsUpdated = db.update("gps_tool_photos", values, "photo_id=?", new String[]{String.valueOf(photoId)});
        return rowsUpdated;
    }

    /**
     * Empty code or name leaves that column unchanged, and both must be non-null. Returns the
     * count of updated rows, 0 when both are empty, or -1 if no row has this id.
     */
    public long updateLocationName(int id, String code, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        if (!code.isEmpty()) {
            values.put("country_code", code);
        }
        if (!name.isEmpty()) {
            values.put("location_name", name);
        }
        if (values.size() == 0) {
            return 0;
        }
        DebugLog.log("DatabaseHelper", "updateLocationName:", "id:" + id);
        DebugLog.log("DatabaseHelper", "updateLocationName:", "locationName:" + code);
        // Both columns are written in one update when both strings are non-empty.
        int rowsUpdated = db.update("locations", values, "location_id=?", new String[]{String.valueOf(id)});
        DebugLog.log("DatabaseHelper", "updateLocationName:", "rowsUpdated:" + rowsUpdated);
        if (rowsUpdated > 0) {
            return rowsUpdated;
        }
        return -1;
    }

    /**
     * The selection "1" matches every row and makes delete return the count removed.
     */
    public int deleteCustomAlerts() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("custom_alerts", "1", null);
    }

    /**
     * Writes each list index as loc_order for the location whose id is the item's getHours()
     * value, so index 0 sorts first in getLocationsByOrder. Returns the total rows updated, or -1
     * if the database cannot be opened.
     */
    public long updateLocationOrder(ArrayList<DailyCondition> list) {
        SQLiteDatabase db = this.getWritableDatabaseSafe();
        if (db == null) {
            return -1;
        }
        int count = 0;
        // One ContentValues is reused, and each pass overwrites loc_order before its update.
        ContentValues values = new ContentValues();
        for (int i = 0; i < list.size(); i++) {
            DailyCondition report = list.get(i);
            values.put("loc_order", i);
            Log.e("DBHelper1", "updateLocationOrder:" + i + "_" + report.getHours());

            count = count + db.update("locations", values, "location_id=?", new String[]{String.valueOf(report.getHours())});

            Log.e("DBHelper1", "updateLocationOrder:count" + count);
        }

        return count;
    }

    /**
     * Runs only on a new database and builds the full version-7 schema, so no upgrade step applies
     * to it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("onCreate", "_onCreate");
        createUserDataTable(db);
        createLocationsTable(db);
        createForecastsTable(db);
        createTmForecastsTable(db);
        createSessionsTable(db);
        createNotificationsTable(db);
        createCustomAlertsTable(db);
        createMileageTable(db);
        createPhotosTable(db);
        EquipmentTable.createTable(db);
        createOfflineTable(db);
        createRulesTable(db);
    }

    /**
     * Deletes every notification, after which hasRecentNotification returns false for any title
     * until a new one is saved.
     */
    public void clearNotifications() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete("notifications", null, null);
    }

    /**
     * Each case in the first switch ends in a break, so each old version runs its own full list: 6
     * adds only country_code, 5 adds mileage, loc_order, offline and country_code, and 4 also adds
     * comments_text. Any other old version, including those below 4, runs no step in either
     * switch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("onUpgrade", oldVersion + "_" + newVersion);
        switch (oldVersion) {
            case 6:
                addLocationCountryColumn(db);
                break;
            case 5:
                createMileageTable(db);
                addLocationOrderColumn(db);
                createOfflineTable(db);
                addLocationCountryColumn(db);
                break;
            case 4:
                addPhotoCommentsColumn(db);
                createMileageTable(db);
                addLocationOrderColumn(db);
                createOfflineTable(db);
                addLocationCountryColumn(db);
        }
        // These steps run only when upgrading from a version older than 6. CREATE TABLE IF NOT EXISTS
        // makes the rules table step harmless if the table already exists.
        switch (oldVersion) {
            case 5:
            case 4:
                clearForecastTables(db);
                createRulesTable(db);
        }

    }

    /**
     * Passes the index to EquipmentTable.deleteEquipment, then shows a short toast from the stored
     * context, which needs a thread with a Looper, usually the main thread.
     */
    public void deleteSavedLocation(int index) {
        EquipmentTable.deleteEquipment(getWritableDatabase(), index);
        Toast.makeText(context, ResourceIds2.delete_location_notification, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the row first so the file at photo_uri, taken as a file path, is deleted before the
     * row. Returns 0 if the database cannot be opened or no row has that id, otherwise the number
     * of rows deleted.
     */
    public int deletePhoto(long photoId) {
        SQLiteDatabase db = this.getWritableDatabaseSafe();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.rawQuery(String.format("select * from %s where %s=?", "gps_tool_photos", "photo_id"), new String[]{String.valueOf(photoId)});
        if (cursor.moveToFirst()) {
            File file = new File(cursor.getString(cursor.getColumnIndex("photo_uri")));
            if (file.exists()) {
                file.delete();
            }
            cursor.close();
        } else {
            return 0;
        }
        return db.delete("gps_tool_photos", "photo_id=?", new String[]{String.valueOf(photoId)});
    }

    /**
     * Removes only the locations row; custom_alerts and user_data rows that use that id are left
     * as they are.
     */
    public void deleteLocation(int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("locations", "location_id=?", new String[]{String.valueOf(index)});
    }

    /**
     * Passes the index to MileageStore.deleteById, then shows a toast from the stored context.
     */
    public void deleteMileageEntry(int index) {
        MileageStore.deleteById(getWritableDatabase(), index);
        Toast.makeText(context, ResourceIds2.mileage_entry_delete_notification, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the name to MileageStore.deleteByCategory, then shows a toast.
     */
    public void deleteMileageByTitle(String equipment_name) {
        MileageStore.deleteByCategory(this.getWritableDatabase(), equipment_name);
        Toast.makeText(context, ResourceIds2.mileage_entries_delete_notification, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns every alert row; the caller must close the cursor.
     */
    public Cursor getCustomAlertsCursor() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from custom_alerts", null);
    }

    /**
     * Passes the id to EquipmentTable.getByType on the writable database.
     */
    public List<Equipment> getLocationAlerts(int id) {
        return EquipmentTable.getByType(this.getWritableDatabase(), id);
    }

    /**
     * Passes the title to EquipmentTable.getByColumn on the readable database.
     */
    public List<Equipment> getNotificationsByTitle(String title) {
        return EquipmentTable.getByColumn(this.getReadableDatabase(), title);
    }

    /**
     * Returns the newest forecast saved in the last 7,200,000 ms (two hours) whose coordinates lie
     * within 5000 of the point by distanceBetween, as an open cursor positioned on that row;
     * otherwise it closes the cursor and returns null.
     */
    public Cursor getValidForecast(LatLng location) {
        long timeLimit = Calendar.getInstance().getTimeInMillis() - (1000 * 60 * 60 * 2);//Last 2 hours
        DebugLog.log("DatabaseHelper", "getForecastIfValid", "timeLimit" + String.valueOf(timeLimit));
        Cursor cursor;
        try {
            cursor = this.getReadableDatabase().rawQuery("SELECT * FROM forecasts WHERE timestamp>" + timeLimit + " ORDER BY timestamp desc", null);
        } catch (NullPointerException e) {
            DebugLog.log("DatabaseHelper", "getForecastIfValid", e.getLocalizedMessage());
            return null;
        }
        while (cursor.moveToNext()) {
            DebugLog.log("DatabaseHelper", "getForecastIfValid", "KEY_TIMESTAMP" + cursor.getString(cursor.getColumnIndex("timestamp")));
            LatLng forecastLatLng = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))),
                    Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
            if (WeatherUtilities.distanceBetween(location, forecastLatLng) < 5000) {
                return cursor;
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Returns a cursor for one photo_id that is not yet positioned, or null if the database cannot
     * be opened; the caller must move to the first row and close it.
     */
    public Cursor getPhotoCursor(long id) {
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db == null) {
            return null;
        }
        Cursor cursor = db.rawQuery(String.format("select * from %s where %s=?", "gps_tool_photos", "photo_id"), new String[]{String.valueOf(id)});
        return cursor;
    }


}
