/*
 * Builds a SyncPayload from the SQLite WeatherDatabase, the Room session table and shared
 * preferences, serializes it with Gson, and writes it to a timestamped text file under the app's
 * external files folder. It also writes such a payload back into those stores. Export either
 * gathers every section (exportAll, driven by a Context) or only the sections flagged in a
 * six-entry boolean array (exportSelected, driven by the Activity), then hands the payload to the
 * matching write path. Sessions are read on the Room executor while the caller blocks, so they are
 * in the payload before serialization. Import replays each payload section into its store in a
 * fixed order, and each of the two callback fields fires at most once per assignment and is then
 * cleared.
 */
package com.pa.weatherapps.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pa.weatherapps.roomdb.MyRoomDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.backup.DayBackup;
import app.backup.DisplaySettings;
import app.backup.ForecastUnits;
import app.backup.Location2;
import app.backup.MileageRecord;
import app.backup.NotificationSettings;
import app.backup.PhotoNoteBackup;
import app.backup.Settings;
import app.backup.SyncPayload;
import app.database.WeatherDatabase;
import app.forecast.SessionDao;
import app.model.Equipment;
import app.model.Place;
import app.res.ResourceIds2;
import app.weather.Session;

/**
 * Weather data backup helper class.
 */
public class BackupHelper {

    /**
     * Log tag for every message this class writes.
     */
    public static final String TAG = "q";
    /**
     * Set by exportAll or exportSelected, and set back to null by reportError and
     * notifyExportSuccess after they fire, so each export reports at most one outcome; while it is
     * null the export paths skip writing the file.
     */
    public ExportCallback exportCallback;
    /**
     * Null when built with the no-argument constructor; importBackupFromFile, exportSelected,
     * getBackupOptionNamesList and the activity-based helpers dereference it, so only exportAll
     * and findLatestBackupFile work without it.
     */
    private Activity activity;
    /**
     * Set by importBackupFromFile and cleared by notifyImportDone after it fires once.
     */
    public ImportCallback importCallback;

    public BackupHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Leaves activity null, so only the entry points that take their own Context can be used.
     */
    public BackupHelper() {
    }

    /**
     * Exports all data from the db to text file.
     */
    public void exportAll(Context context, ExportCallback callback) {
        // Stored first so that a folder or write failure later in the run can reach the caller
        // through reportError.
        this.exportCallback = callback;

        // One database handle serves every SQLite read below and is closed after the last of them,
        // before the file write.
        WeatherDatabase db = new WeatherDatabase(context);

        SyncPayload wd = new SyncPayload();

        // Loads every section in the same order as option indexes 0 to 5 used by exportSelected.
        this.attachLocations(db.getRules(), wd);

        this.loadForecastRecords(db, wd);

        this.loadDisplayLists(db, wd);

        // Sessions are read on the Room executor and written into the payload from that thread.
        // The call waits for that read, so the sessions are in the payload before serialization.
        this.loadRoomRecordsForContext(context, wd);

        this.collectSettingsFromContext(context, wd);

        this.loadLocations(db, wd);


        // Closed before serialization because the payload now holds objects built from the rows
        // rather than open cursors.
        db.close();

        this.exportDataFromContext(context, wd);
    }

    /**
     * Writes the backed-up settings into default shared preferences. The display, notification and
     * unit groups are each written only when present, so a missing group leaves those keys
     * untouched, and a null settings object returns before any editor is opened.
     */
    private void importSettings(SyncPayload wd) {
        if (wd.getSettings() == null) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        if (wd.getSettings().getDisplay() != null) {
            DisplaySettings ds = wd.getSettings().getDisplay();
            // Gson here only turns the display group into text for the debug log.
            Gson gson = new Gson();
            String ddsd = gson.toJson(wd.getSettings().getDisplay());
            Log.d(TAG, "importSettings:" + ddsd);
            Log.d(TAG, "importSettingsCP:" + ds.getPrimaryColor());
            Log.d(TAG, "importSettingsCA:" + ds.getAccentColor());
            // Colors are written crosswise: the payload's primary color goes to the secondary
            // color pref and its accent to the primary pref, mirroring how collectSettings reads
            // them, so each value returns to the pref it came from.
            ColorPrefs.setSecondaryColor(activity, ds.getPrimaryColor());
            ColorPrefs.setPrimaryColor(activity, ds.getAccentColor());
            // Export reads this key as a JSON string array, so the text from getTabsText must be
            // in that format for a later export to parse it.
            editor.putString(activity.getString(ResourceIds2.pref_tabs_list_key), ds.getTabsText());
            editor.putString(activity.getString(ResourceIds2.pref_font_key), ds.getFont());
            editor.putStringSet(activity.getString(ResourceIds2.pref_tabs_key), ds.getNewTabs());
        }
        if (wd.getSettings().getNotifications() != null) {
            NotificationSettings ns = wd.getSettings().getNotifications();
            editor.putBoolean(activity.getString(ResourceIds2.pref_alert_key), ns.isAlert());
            editor.putBoolean(activity.getString(ResourceIds2.pref_weather_monitor_key), ns.isWeatherMonitor());
            editor.putBoolean(activity.getString(ResourceIds2.pref_warnings_key), ns.isWarnings());
            editor.putBoolean(activity.getString(ResourceIds2.pref_sessions_notifications_key), ns.isSessionsNotifications());
            editor.putBoolean(activity.getString(ResourceIds2.pref_custom_notifications_key), ns.isCustomNotifications());
            editor.putBoolean(activity.getString(ResourceIds2.pref_next_day_notification_key), ns.isNextDayNotification());
        }
        if (wd.getSettings().getForecastUnits() != null) {
            ForecastUnits f = wd.getSettings().getForecastUnits();
            editor.putString(activity.getString(ResourceIds2.pref_temperature_unit_key), f.getTemperature());
            editor.putString(activity.getString(ResourceIds2.pref_precipitation_unit_key), f.getPrecipitation());
            editor.putString(activity.getString(ResourceIds2.pref_wind_unit_key), f.getWind());
            editor.putString(activity.getString(ResourceIds2.pref_visibility_unit_key), f.getVisibility());
            editor.putString(activity.getString(ResourceIds2.pref_cloud_height_unit_key), f.getCloudHeight());
        }
        // apply updates the in-memory preferences at once but may reach disk after this method
        // returns.
        editor.apply();
    }

    /**
     * Rebuilds Place rows from mileage records and saves each one through saveMileage; a null or
     * empty list does nothing. Fields map category to description, date to address, startReading
     * to latitude, title to name, traveled to longitude and unit to type.
     */
    private void importLocations(WeatherDatabase db, List<MileageRecord> wd) {
        if (wd != null && !wd.isEmpty()) {
            Place dateDb;

            // The update clause of the for loop calls saveMileage after each body run, so every
            // record is saved once, after all its fields are set.
            for (Iterator<MileageRecord> it = wd.iterator(); it.hasNext(); db.saveMileage(dateDb)) {
                MileageRecord backupDate = it.next();
                dateDb = new Place();
                dateDb.setDescription(backupDate.getCategory());
                dateDb.setAddress(backupDate.getDate());
                dateDb.setLatitude(backupDate.getStartReading());
                dateDb.setName(backupDate.getTitle());
                dateDb.setLongitude(backupDate.getTraveled());
                dateDb.setType(backupDate.getUnit());
            }
        }
    }

    /**
     * Checks if any backup option is selected.
     *
     * @return True if any option is selected.
     */
    private boolean anySelected(boolean[] selected) {
        // Stops at the first true entry; an empty array yields false, which exportSelected reports
        // as nothing selected.
        boolean isChecked = false;
        boolean[] options = selected;
        int length = options.length;

        for (int i = 0; i < length; ++i) {
            boolean select = options[i];

            if (select) {
                isChecked = true;
                break;
            }
        }

        return isChecked;
    }

    /**
     * Replaces the payload's sessions with every row from the DAO; loadRoomRecordsFromActivity
     * runs it on the Room executor.
     */
    private static void restoreSavedRecords(SessionDao sessionDao, SyncPayload wd) {
        wd.setSessions(sessionDao.getAll());
    }

    /**
     * Same read as restoreSavedRecords, used by the Context-based export path.
     */
    private static void restoreSavedRecordsAsync(SessionDao sessionDao, SyncPayload wd) {
        wd.setSessions(sessionDao.getAll());
    }

    /**
     * Merges sessions by title. A session whose title already exists takes the stored id and
     * updates that row, and any other is inserted with its id reset to 0. If two backed-up
     * sessions share a title, the first is inserted and the second then finds it by title and
     * updates it, so the later one wins.
     */
    private static void mergeSavedRecords(List<Session> sl, SessionDao sessionDao) {
        for (Session session : sl) {
            Session exist = sessionDao.findByTitle(session.getSessionTitle());
            if (exist == null) {
                session.setSessionId(0);
                sessionDao.insert(session);
                continue;
            }
            session.setSessionId(exist.getSessionId());
            sessionDao.update(session);
        }
    }

    /**
     * Fires onError once and clears the callback, so a second report for the same export is
     * dropped. For example, a failed folder creation reports its own message and the generic save
     * error that follows is ignored.
     */
    private void reportError(String message) {
        if (exportCallback == null) {
            return;
        }
        exportCallback.onError(message);
        exportCallback = null;
    }

    /**
     * Fires onSuccess once and clears the callback, so no error can follow it.
     */
    private void notifyExportSuccess() {
        if (exportCallback == null) {
            return;
        }
        exportCallback.onSuccess();
        exportCallback = null;
    }

    /**
     * Fires onImportDone once and clears the callback; without a callback it does nothing.
     */
    private void notifyImportDone() {
        if (importCallback == null) {
            return;
        }
        importCallback.onImportDone();
        importCallback = null;
    }

    /**
     * Creates the backup folder if needed, then writes data to a new file named with the current
     * timestamp. It returns false without writing when the folder can't be made, when a file of
     * that name already exists, or on an I/O error; only the folder case calls reportError itself.
     */
    private boolean writeExportFileFromActivity(Activity activity, String data) {
        String path = this.getBackupFolder(activity);
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                this.reportError("Error while creating export folder.");
                return false;
            }
        } else {
            Log.i(TAG, "Export Directory Exist Trying to Dump Logs");
        }

        file = new File(path, "fotocast_exported_data_" + this.timestampSuffix() + ".txt");

        try {
            // createNewFile returns false when an earlier export produced the same timestamp
            // suffix, and that case counts as failure instead of overwriting the file.
            boolean exist = file.createNewFile();
            if (exist) {
                FileOutputStream fOut = new FileOutputStream(file);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                // The writer uses the platform default charset, which is UTF-8 on Android.
                myOutWriter.append(data);
                myOutWriter.close();
                fOut.flush();
                fOut.close();
            } else {
                Log.e(TAG, "Error: Failed to Create Export File");
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Same steps as writeExportFileFromActivity, with the folder resolved from the given Context.
     */
    private boolean writeExportFileFromContext(Context context, String data) {
        String path = this.getBackupFolder(context);
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                this.reportError("Error while creating export folder.");
                return false;
            }
        } else {
            Log.i(TAG, "Export Directory Exist Trying to Dump Logs");
        }

        file = new File(path, "fotocast_exported_data_" + this.timestampSuffix() + ".txt");

        try {
            boolean exist = file.createNewFile();
            if (exist) {
                FileOutputStream fOut = new FileOutputStream(file);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append(data);
                myOutWriter.close();
                fOut.flush();
                fOut.close();
            } else {
                Log.e(TAG, "Error: Failed to Create Export File");
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Serializes the whole payload to JSON. Sections that were not loaded stay null, and Gson
     * leaves out null fields by default, so a partial export holds only the chosen sections.
     */
    private void exportDataFromContext(Context context, SyncPayload wd) {
        Gson gson = new Gson();
        String data = gson.toJson(wd);
        Log.d(TAG, "exportData: " + data);
        // With no callback set, no file is written at all.
        if (exportCallback != null) {
            boolean write = this.writeExportFileFromContext(context, data);
            if (write) {
                this.notifyExportSuccess();
            } else {
                String message = "Error while saving data to file.";
                this.reportError(message);
            }
        } else {
            Log.d(TAG, "Export exportCallback not defined");
        }
    }

    /**
     * Activity-based counterpart used by exportSelected, with the same callback rules.
     */
    private void exportDataFromActivity(SyncPayload wd) {
        Gson gson = new Gson();
        String data = gson.toJson(wd);
        Log.d(TAG, "exportData: " + data);
        if (exportCallback != null) {
            boolean write = this.writeExportFileFromActivity(activity, data);
            if (write) {
                this.notifyExportSuccess();
            } else {
                String message = "Error while saving data to file.";
                this.reportError(message);
            }
        } else {
            Log.d(TAG, "Export exportCallback not defined");
        }
    }


    /**
     * Exports the equipment lists of all four types.
     */
    private void loadDisplayLists(WeatherDatabase db, SyncPayload wd) {
        // Equipment type codes 0 to 3 go to bodies, lenses, lights and misc; restore re-inserts
        // each entry with the type stored on the entry itself, not by which list held it.
        wd.setGearBodies(this.loadEntries(db, 0));
        wd.setGearLenses(this.loadEntries(db, 1));
        wd.setGearLights(this.loadEntries(db, 2));
        wd.setGearMisc(this.loadEntries(db, 3));
    }

    /**
     * Exports all locations
     */
    private void loadLocations(WeatherDatabase db, SyncPayload wd) {
        // Latitude and longitude are read as doubles here, while the photo rows keep them as
        // strings.
        Cursor c = db.getLocationsCursor();

        ArrayList<Location2> backupLocations = new ArrayList<Location2>();
        Location2 backupLocation;

        while (c.moveToNext()) {
            double lat = c.getDouble(c.getColumnIndex("latitude"));
            double lon = c.getDouble(c.getColumnIndex("longitude"));
            String name = c.getString(c.getColumnIndex("location_name"));
            String timezone = c.getString(c.getColumnIndex("timezone"));
            String countryCode = c.getString(c.getColumnIndex("country_code"));
            backupLocation = new Location2();
            backupLocation.setLatitude(lat);
            backupLocation.setLongitude(lon);
            backupLocation.setName(name);
            backupLocation.setTimezone(timezone);
            backupLocation.setCountryCode(countryCode);
            backupLocations.add(backupLocation);
        }
        wd.setLocations(backupLocations);
    }

    private void loadForecastRecords(WeatherDatabase db, SyncPayload wd) {
        // Each photo row becomes a PhotoNoteBackup with all six columns read as strings; restore
        // passes these objects straight to savePhoto.
        Cursor c = db.getPhotosCursor();
        PhotoNoteBackup backupPhoto;
        ArrayList<PhotoNoteBackup> backupPhotoList = new ArrayList<PhotoNoteBackup>();
        while (c.moveToNext()) {
            String latitude = c.getString(c.getColumnIndex("latitude"));
            String longitude = c.getString(c.getColumnIndex("longitude"));
            String location_name = c.getString(c.getColumnIndex("location_name"));
            String timestamp = c.getString(c.getColumnIndex("timestamp"));
            String comments_text = c.getString(c.getColumnIndex("comments_text"));
            String photo_uri = c.getString(c.getColumnIndex("photo_uri"));
            backupPhoto = new PhotoNoteBackup();
            backupPhoto.setLatitude(latitude);
            backupPhoto.setLongitude(longitude);
            backupPhoto.setLocationName(location_name);
            backupPhoto.setTimestamp(timestamp);
            backupPhoto.setCommentsText(comments_text);
            backupPhoto.setPhotoUri(photo_uri);
            backupPhotoList.add(backupPhoto);
        }
        c.close();
        wd.setPhotoSpots(backupPhotoList);
    }

    /**
     * Blocks until the session read on the Room executor has filled wd.
     */
    private void loadRoomRecordsForContext(Context context, SyncPayload wd) {
        MyRoomDb db = MyRoomDb.getDatabase(context.getApplicationContext());
        SessionDao sessionDao = db.getSetDao();
        runOnRoomExecutorAndWait(() -> restoreSavedRecordsAsync(sessionDao, wd));
    }

    /**
     * Runs read on the Room executor and blocks the caller on a one-count latch until it finishes.
     * countDown sits in finally, so a read that throws still releases the caller and leaves the
     * sessions unset. If the waiting thread is interrupted, the interrupt flag is restored and the
     * method returns without waiting, so the sessions may be missing from the payload.
     */
    private static void runOnRoomExecutorAndWait(Runnable read) {
        CountDownLatch latch = new CountDownLatch(1);
        MyRoomDb.Companion.getExecutor()
                .execute(() -> {
                    try {
                        read.run();
                    } finally {
                        latch.countDown();
                    }
                });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Same session read on the Room executor as loadRoomRecordsForContext, waiting for it to
     * finish before the file write.
     */
    private void loadRoomRecordsFromActivity(SyncPayload wd) {
        MyRoomDb db = MyRoomDb.getDatabase(activity.getApplicationContext());
        SessionDao sessionDao = db.getSetDao();
        runOnRoomExecutorAndWait(() -> restoreSavedRecords(sessionDao, wd));
    }

    /**
     * Snapshots the display, notification and unit prefs into a Settings object. Absent keys
     * become false for the notification flags and null for the strings and the tab set.
     */
    private void collectSettingsFromContext(Context context, SyncPayload wd) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        DisplaySettings display = new DisplaySettings();
        // The payload's primary color takes the secondary color pref and its accent takes the
        // primary pref; importSettings reverses the same swap.
        display.setPrimaryColor(ColorPrefs.getSecondaryColor(context));
        Log.d(TAG, "exportSettings" + "getColorAccent::" + ColorPrefs.getPrimaryColor(context));
        display.setAccentColor(ColorPrefs.getPrimaryColor(context));
        // The tab list is stored as a JSON string array; it is parsed into a list and copied into
        // a HashSet, so ["a","b","a"] becomes {"a","b"} and the order is lost. A missing key
        // leaves tabs unset.
        String json = prefs.getString(context.getString(ResourceIds2.pref_tabs_list_key), null);
        Type type = new TypeToken<List<String>>() {
        }.getType();
        if (json != null) {
            ArrayList<String> tontv = new Gson().fromJson(json, type);
            display.setTabs(new HashSet<>(tontv));
        }
        display.setFont(prefs.getString(context.getString(ResourceIds2.pref_font_key), null));
        display.setNewTabs(prefs.getStringSet(context.getString(ResourceIds2.pref_tabs_key), null));
        Log.d(TAG, "exportSettings" + "prefTabsKey::" + prefs.getStringSet(context.getString(ResourceIds2.pref_tabs_key), null));

        NotificationSettings n = new NotificationSettings();
        n.setAlert(prefs.getBoolean(context.getString(ResourceIds2.pref_alert_key), false));
        n.setWeatherMonitor(prefs.getBoolean(context.getString(ResourceIds2.pref_weather_monitor_key), false));
        n.setWarnings(prefs.getBoolean(context.getString(ResourceIds2.pref_warnings_key), false));
        n.setSessionsNotifications(prefs.getBoolean(context.getString(ResourceIds2.pref_sessions_notifications_key), false));
        n.setCustomNotifications(prefs.getBoolean(context.getString(ResourceIds2.pref_custom_notifications_key), false));
        n.setNextDayNotification(prefs.getBoolean(context.getString(ResourceIds2.pref_next_day_notification_key), false));

        ForecastUnits u = new ForecastUnits();
        u.setTemperature(prefs.getString(context.getString(ResourceIds2.pref_temperature_unit_key), null));
        u.setPrecipitation(prefs.getString(context.getString(ResourceIds2.pref_precipitation_unit_key), null));
        u.setWind(prefs.getString(context.getString(ResourceIds2.pref_wind_unit_key), null));
        u.setVisibility(prefs.getString(context.getString(ResourceIds2.pref_visibility_unit_key), null));
        u.setCloudHeight(prefs.getString(context.getString(ResourceIds2.pref_cloud_height_unit_key), null));

        Settings s = new Settings(display, u, n);
        wd.setSettings(s);
        Log.d(TAG, "exportSettings: ");
    }

    /**
     * Activity-based copy of collectSettingsFromContext, used by exportSelected.
     */
    private void collectSettingsFromActivity(SyncPayload wd) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        DisplaySettings display = new DisplaySettings();
        display.setPrimaryColor(ColorPrefs.getSecondaryColor(activity));
        Log.d(TAG, "exportSettings" + "getColorAccent::" + ColorPrefs.getPrimaryColor(activity));
        display.setAccentColor(ColorPrefs.getPrimaryColor(activity));
        String json = prefs.getString(activity.getString(ResourceIds2.pref_tabs_list_key), null);
        Type type = new TypeToken<List<String>>() {
        }.getType();
        if (json != null) {
            ArrayList<String> tontv = new Gson().fromJson(json, type);
            display.setTabs(new HashSet<>(tontv));
        }
        display.setFont(prefs.getString(activity.getString(ResourceIds2.pref_font_key), null));
        display.setNewTabs(prefs.getStringSet(activity.getString(ResourceIds2.pref_tabs_key), null));
        Log.d(TAG, "exportSettings" + "prefTabsKey::" + prefs.getStringSet(activity.getString(ResourceIds2.pref_tabs_key), null));

        NotificationSettings n = new NotificationSettings();
        n.setAlert(prefs.getBoolean(activity.getString(ResourceIds2.pref_alert_key), false));
        n.setWeatherMonitor(prefs.getBoolean(activity.getString(ResourceIds2.pref_weather_monitor_key), false));
        n.setWarnings(prefs.getBoolean(activity.getString(ResourceIds2.pref_warnings_key), false));
        n.setSessionsNotifications(prefs.getBoolean(activity.getString(ResourceIds2.pref_sessions_notifications_key), false));
        n.setCustomNotifications(prefs.getBoolean(activity.getString(ResourceIds2.pref_custom_notifications_key), false));
        n.setNextDayNotification(prefs.getBoolean(activity.getString(ResourceIds2.pref_next_day_notification_key), false));

        ForecastUnits u = new ForecastUnits();
        u.setTemperature(prefs.getString(activity.getString(ResourceIds2.pref_temperature_unit_key), null));
        u.setPrecipitation(prefs.getString(activity.getString(ResourceIds2.pref_precipitation_unit_key), null));
        u.setWind(prefs.getString(activity.getString(ResourceIds2.pref_wind_unit_key), null));
        u.setVisibility(prefs.getString(activity.getString(ResourceIds2.pref_visibility_unit_key), null));
        u.setCloudHeight(prefs.getString(activity.getString(ResourceIds2.pref_cloud_height_unit_key), null));

        Settings s = new Settings(display, u, n);
        wd.setSettings(s);
        Log.d(TAG, "exportSettings: ");
    }


    /**
     * Wraps each Place from getRules in a MileageRecord. A null or empty list leaves the payload's
     * mileage unset, which importLocations treats as nothing to restore.
     */
    private void attachLocations(List<Place> locationList, SyncPayload wd) {
        if (locationList == null || locationList.isEmpty()) {
            return;
        }
        ArrayList<MileageRecord> mileage = new ArrayList<MileageRecord>(locationList.size());

        for (Place dbPlace : locationList) {
            mileage.add(new MileageRecord(dbPlace));
        }

        wd.setMileage(mileage);
    }

    /**
     * Resolves to a WeatherDataBackup subfolder of the app-specific external files directory, with
     * a trailing separator; export writes there and findLatestBackupFile reads from it.
     */
    private String getBackupFolder(Context context) {
        return context.getExternalFilesDir(null)
                + File.separator
                + "WeatherDataBackup"
                + File.separator;
    }

    /**
     * Suffix for export file names, formatted with DateFormats.clockDateFormat at the current
     * time.
     */
    private String timestampSuffix() {
        DateFormat sdf = DateFormats.clockDateFormat();
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Converts the equipment list for one type code into DayBackup entries in the same order.
     */
    private List<DayBackup> loadEntries(WeatherDatabase db, int type) {
        List<Equipment> results = db.getLocationAlerts(type);
        List<DayBackup> backups = new ArrayList<DayBackup>(results.size());

        for (Equipment notif : results) {
            backups.add(new DayBackup(notif));
        }

        return backups;
    }

    /**
     * Export outcome; at most one of these fires per export that has a callback set.
     */
    public interface ExportCallback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * Called once, after importBackupFromFile has finished its synchronous steps.
     */
    public interface ImportCallback {
        void onImportDone();
    }

    /**
     * Inserts one Equipment row per entry, copying the name, description, purchase date, serial
     * number, type and the five weather flags; null or empty lists are skipped.
     */
    private void restoreEntries(WeatherDatabase db, List<DayBackup> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }

        Equipment locA;

        for (DayBackup loc : entries) {
            locA = new Equipment();

            locA.setDescription(loc.getDescription());
            locA.setName(loc.getName());
            locA.setPurchaseDate(loc.getPurchaseDate());
            locA.setSerialNumber(loc.getSerialNumber());
            locA.setType(loc.getType());
            locA.setClear(loc.isClear());
            locA.setCloudy(loc.isCloudy());
            locA.setRain(loc.isRain());
            locA.setSnow(loc.isSnow());
            locA.setWind(loc.isWind());
            db.insertNotification(locA);
        }
    }

    /**
     * Restores the four equipment lists in turn; a null payload does nothing.
     */
    private void restoreAllEntries(WeatherDatabase db, SyncPayload wd) {
        if (wd == null) {
            return;
        }

        this.restoreEntries(db, wd.getGearBodies());
        this.restoreEntries(db, wd.getGearLenses());
        this.restoreEntries(db, wd.getGearLights());
        this.restoreEntries(db, wd.getGearMisc());
    }

    /**
     * Saves each location; a null country code is stored as an empty string.
     */
    private void restoreLocationRows(WeatherDatabase db, List<Location2> locList) {
        if (locList == null || locList.isEmpty()) {
            return;
        }

        String countryCode;
        for (Location2 loc : locList) {
            countryCode = loc.getCountryCode() != null ? loc.getCountryCode() : "";
            db.saveLocationWithCountry(
                    loc.getLatitude(),
                    loc.getLongitude(),
                    loc.getName(),
                    loc.getTimezone(),
                    countryCode
            );
        }
    }

    /**
     * Hands each photo entry to savePhoto as it is; null or empty lists are skipped.
     */
    private void restoreForecastRows(WeatherDatabase db, List<PhotoNoteBackup> photoList) {
        if (photoList == null || photoList.isEmpty()) {
            return;
        }

        for (PhotoNoteBackup bp : photoList) {
            db.savePhoto(bp);
        }
    }

    /**
     * Queues the session merge on the Room executor and returns without waiting, so
     * notifyImportDone can fire before the sessions are written. Null and empty lists return early
     * without opening the database.
     */
    private void restoreRoomRecords(List<Session> sl) {
        if (sl == null) {
            return;
        } else if (sl.isEmpty()) {
            return;
        }
        MyRoomDb db = MyRoomDb.getDatabase(activity.getApplicationContext());
        SessionDao sessionDAO = db.getSetDao();
        MyRoomDb.Companion.getExecutor()
                .execute(() -> mergeSavedRecords(sl, sessionDAO));
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when position is past the end, so exportSelected needs
     * at least six entries once any entry is true.
     */
    public boolean isSelected(int position, boolean[] isSelected) {
        return isSelected[position];
    }

    /**
     * Exports only the sections whose flags are true, with indexes matching
     * getBackupOptionNamesList. With no flag set it reports backup_nothing_selected and writes
     * nothing. For example, {false, true, false, false, true, false} exports photos and settings
     * only.
     */
    public void exportSelected(boolean[] isSelected, ExportCallback callback) {

        this.exportCallback = callback;

        if (!this.anySelected(isSelected)) {
            this.reportError(activity.getString(ResourceIds2.backup_nothing_selected));
            return;
        }

        WeatherDatabase db = new WeatherDatabase(activity);

        SyncPayload wd = new SyncPayload();

        if (this.isSelected(0, isSelected)) {
            this.attachLocations(db.getRules(), wd);
        }

        if (this.isSelected(1, isSelected)) {
            this.loadForecastRecords(db, wd);
        }

        if (this.isSelected(2, isSelected)) {
            this.loadDisplayLists(db, wd);
        }

        if (this.isSelected(3, isSelected)) {
            // Blocks until the Room read finishes, the same as in the full export.
            this.loadRoomRecordsFromActivity(wd);
        }
        if (this.isSelected(4, isSelected)) {
            this.collectSettingsFromActivity(wd);
        }
        if (this.isSelected(5, isSelected)) {
            this.loadLocations(db, wd);
        }

        db.close();

        this.exportDataFromActivity(wd);
    }

    /**
     * Labels in option-index order 0 to 5, matching the flags exportSelected reads.
     */
    public String[] getBackupOptionNamesList() {
        Resources res = activity.getResources();
        String[] optionList = new String[6];
        optionList[0] = res.getString(ResourceIds2.backup_option_places);
        optionList[1] = res.getString(ResourceIds2.backup_option_photos);
        optionList[2] = res.getString(ResourceIds2.backup_option_equipment);
        optionList[3] = res.getString(ResourceIds2.backup_option_sessions);
        optionList[4] = res.getString(ResourceIds2.backup_option_settings);
        optionList[5] = res.getString(ResourceIds2.backup_option_locations);
        return optionList;
    }

    /**
     * Returns the most recently modified .txt file in the backup folder, or null.
     */
    public File findLatestBackupFile(Context context) {
        String path = this.getBackupFolder(context);
        File[] files = new File(path).listFiles();
        // A missing folder makes listFiles return null, which is handled the same way as an empty
        // folder.
        if (files == null || (long) files.length == 0L) {
            return null;
        }

        File found = null;

        File file;
        for (File similarFile : files) {
            file = similarFile;

            // The first .txt file starts the search, and later .txt files replace it only when
            // strictly newer, so on equal times the earlier entry in listFiles order wins; files
            // with other extensions are ignored.
            if (found == null) {
                if (file.getName().endsWith(".txt")) {
                    found = file;
                }
            } else if (file.getName().endsWith(".txt")
                    && found.lastModified() < file.lastModified()) {
                found = file;
            }
        }

        return found;
    }

    /**
     * Restores each payload section in a fixed order: mileage places, photos, equipment, sessions,
     * settings, locations. The SQLite writes and the settings edit finish before notifyImportDone,
     * while the sessions are only queued.
     */
    public void importBackupFromFile(ImportCallback callback, SyncPayload wd) {
        this.importCallback = callback;
        WeatherDatabase db = new WeatherDatabase(activity);
        this.importLocations(db, wd.getMileage());
        this.restoreForecastRows(db, wd.getPhotoSpots());
        this.restoreAllEntries(db, wd);
        // The try covers only queuing the session merge; errors thrown inside the executor task
        // are not caught here.
        try {
            this.restoreRoomRecords(wd.getSessions());
        } catch (Exception ex) {
            Log.e(TAG, "importData:importSessions:" + ex.getLocalizedMessage());
        }

        this.importSettings(wd);
        this.restoreLocationRows(db, wd.getLocations());
        // Closed before the callback; the queued session merge uses the Room database, not this
        // handle.
        db.close();
        this.notifyImportDone();
    }

}
