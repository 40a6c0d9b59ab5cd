/*
 * Stores and loads mileage entries in the SQLite table "mileage", using Place in memory.
 * toContentValues and toMileageEntry are the two directions of the column mapping, and every read
 * and write goes through them. The delete methods close the handle they are given, while insert,
 * update and getAll leave it open.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.model.Place;

public abstract class MileageStore {
    public static void deleteById(SQLiteDatabase db, int id) {
        db.delete("mileage", "id=?", new String[]{id + ""});
        db.close();
    }
    public static void deleteByCategory(SQLiteDatabase db, String category) {
        db.delete("mileage", "category=?", new String[]{String.valueOf(category)});
        db.close();
    }
    /**
     * The id column is not written, so insert leaves the id to the table and update never changes
     * it.
     */
    private static ContentValues toContentValues(Place mileageEntry) {
        ContentValues cv = new ContentValues();
        cv.put("title", mileageEntry.getName());
        cv.put("date", mileageEntry.getAddress());
        cv.put("unit", mileageEntry.getType());
        cv.put("category", mileageEntry.getDescription());
        cv.put("start", mileageEntry.getLatitude());
        cv.put("traveled", mileageEntry.getLongitude());
        return cv;
    }
    /**
     * Reads the row the cursor currently points at; it returns null only for a null cursor.
     */
    private static Place toMileageEntry(Cursor c) {
        Place me = null;
        if (c != null) {
            me = new Place();
            // Every named column must be in the result, because a missing one gives index -1 and
            // the read fails.
            me.setId(c.getInt(c.getColumnIndex("id")));
            me.setName(c.getString(c.getColumnIndex("title")));
            me.setType(c.getInt(c.getColumnIndex("unit")));
            me.setAddress(c.getString(c.getColumnIndex("date")));
            me.setDescription(c.getString(c.getColumnIndex("category")));
            me.setLatitude(c.getDouble(c.getColumnIndex("start")));
            me.setLongitude(c.getDouble(c.getColumnIndex("traveled")));
        }
        return me;
    }
    /**
     * Returns null for a null cursor and otherwise a list, which may be empty; the cursor is
     * closed once every row has been read.
     */
    private static List cursorToList(Cursor cursor) {
        List<Place> mileageEntries = null;
        if (cursor != null) {
            mileageEntries = new ArrayList<>();
            while (cursor.moveToNext()) {
                Place currentEntry = toMileageEntry(cursor);
                mileageEntries.add(currentEntry);
            }
            cursor.close();
        }
        return mileageEntries;
    }
    public static List getAll(SQLiteDatabase db) {
        return cursorToList(queryCursor(db));
    }
    private static Cursor queryCursor(SQLiteDatabase db) {
        return db.rawQuery("SELECT * FROM mileage", null);
    }
    public static void insert(SQLiteDatabase db, Place mileageEntry) {
        ContentValues cv = toContentValues(mileageEntry);
        db.insert("mileage", null, cv);
    }
    public static void update(SQLiteDatabase db, Place mileageEntry) {
        ContentValues cv = toContentValues(mileageEntry);
        // Rows are matched by the entry's id, so an id with no matching row updates nothing.
        String[] whereArgs = new String[]{mileageEntry.getId() + ""};
        db.update("mileage", cv, "id=?", whereArgs);
    }
}
