/*
 * Maps Equipment objects to and from rows of a SQLite table holding a type, four text fields and
 * five weather flags stored as 0/1 integers. Writes go through toContentValues. Reads run a raw
 * query whose cursor is drained by cursorToList into Equipment objects built by fromCursor, and
 * the cursor is then closed. insertEquipment and deleteEquipment close the database they were
 * given, while updateEquipment and the getters leave it open, so a caller must not reuse the
 * handle after an insert or a delete.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Equipment;

import java.util.ArrayList;
import java.util.List;

/**
 * Equipment table helper.
 */
public abstract class EquipmentTable {

  public static final String TABLE = "equipment";
  /**
   * Filled by AUTOINCREMENT on insert; toContentValues never writes it, so it is only read back by
   * fromCursor and used as the key for update and delete.
   */
  public static final String _ID = "id";
  static final String DESCRIPTION = "description";
  static final String IS_CLEAR = "isClear";
  static final String IS_CLOUDY = "isCloudy";
  static final String IS_RAIN = "isRain";
  static final String IS_SNOW = "isSnow";
  static final String IS_WIND = "isWind";
  private static final String NAME = "name";
  private static final String PURCHASE_DATE = "purchaseDate";
  private static final String SERIAL_NUMBER = "serialNumber";
  private static final String TYPE = "type";

  /**
   * SQL statement to create equipment table.
   */
  private static final String CREATE_TABLE = "CREATE TABLE "
      + TABLE
      + "("
      + _ID
      + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
      + TYPE
      + " INTEGER,"
      + NAME
      + " TEXT,"
      + PURCHASE_DATE
      + " TEXT,"
      + SERIAL_NUMBER
      + " TEXT,"
      + DESCRIPTION
      + " TEXT,"
      + IS_CLEAR
      + " INTEGER DEFAULT 0,"
      + IS_CLOUDY
      + " INTEGER DEFAULT 0,"
      + IS_RAIN
      + " INTEGER DEFAULT 0,"
      + IS_SNOW
      + " INTEGER DEFAULT 0,"
      + IS_WIND
      + " INTEGER DEFAULT 0"
      + ")";

  /**
   * The statement has no IF NOT EXISTS, so running it on a database that already has the table
   * fails.
   */
  static void createTable(SQLiteDatabase database) {
    database.execSQL(CREATE_TABLE);
  }

  public static void deleteEquipment(SQLiteDatabase database, int id) {
    // Removes at most one row because the id is the primary key; an unknown id removes nothing,
    // and the database is closed in either case.
    database.delete(TABLE, _ID + "=?", new String[]{String.valueOf(id)});
    database.close();
  }

  /**
   * Any non-zero value reads as true, e.g. 2 gives true, while boolToInt only ever writes 0 or 1.
   */
  private static boolean intToBool(int i) {
    return i != 0;
  }

  private static int boolToInt(boolean b) {
    return b ? 1 : 0;
  }

  /**
   * Leaves _ID out, so an insert gets a fresh id and an update never changes the row's id.
   */
  private static ContentValues toContentValues(Equipment equipment) {
    ContentValues values = new ContentValues();
    values.put(TYPE, equipment.getType());
    values.put(NAME, equipment.getName());
    values.put(PURCHASE_DATE, equipment.getPurchaseDate());
    values.put(SERIAL_NUMBER, equipment.getSerialNumber());
    values.put(DESCRIPTION, equipment.getDescription());
    values.put(IS_CLEAR, boolToInt(equipment.isClear()));
    values.put(IS_CLOUDY, boolToInt(equipment.isCloudy()));
    values.put(IS_RAIN, boolToInt(equipment.isRain()));
    values.put(IS_SNOW, boolToInt(equipment.isSnow()));
    values.put(IS_WIND, boolToInt(equipment.isWind()));
    return values;
  }

  /**
   * Returns a raw List of Equipment, empty when the cursor has no rows; the cursor is closed here,
   * so callers must not use it afterwards.
   */
  private static List cursorToList(Cursor cursor) {
    List list = new ArrayList<>();
    while (cursor.moveToNext()) {
      list.add(fromCursor(cursor));
    }
    cursor.close();
    return list;
  }

  /**
   * Selects the rows whose given flag column is set.
   */
  private static Cursor queryByColumn(SQLiteDatabase database, String column) {
    // Matches only a stored value of exactly 1. The column name is placed into the SQL text rather
    // than bound, so it must be one of the flag column names such as IS_RAIN.
    return database.rawQuery(String.format("SELECT * FROM %s  WHERE %s = ? ", TABLE, column),
        new String[]{String.valueOf(1)});
  }

  private static Cursor queryByType(SQLiteDatabase database, int type) {
    return database.rawQuery(String.format("SELECT * FROM %s  WHERE %s = ? ", TABLE, TYPE),
        new String[]{String.valueOf(type)});
  }

  static List getByColumn(SQLiteDatabase database, String column) {
    return cursorToList(queryByColumn(database, column));
  }

  static List getByType(SQLiteDatabase database, int type) {
    return cursorToList(queryByType(database, type));
  }

  static void insertEquipment(SQLiteDatabase database, Equipment equipment) {
    database.insert(TABLE, null, toContentValues(equipment));
    database.close();
  }

  private static Equipment fromCursor(Cursor cursor) {
    Equipment equipment = new Equipment();
    // Each column is found by name, so the column order produced by SELECT * does not matter.
    equipment.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
    equipment.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
    equipment.setName(cursor.getString(cursor.getColumnIndex(NAME)));
    equipment.setPurchaseDate(cursor.getString(cursor.getColumnIndex(PURCHASE_DATE)));
    equipment.setSerialNumber(cursor.getString(cursor.getColumnIndex(SERIAL_NUMBER)));
    equipment.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
    equipment.setClear(intToBool(cursor.getInt(cursor.getColumnIndex(IS_CLEAR))));
    equipment.setCloudy(intToBool(cursor.getInt(cursor.getColumnIndex(IS_CLOUDY))));
    equipment.setRain(intToBool(cursor.getInt(cursor.getColumnIndex(IS_RAIN))));
    equipment.setSnow(intToBool(cursor.getInt(cursor.getColumnIndex(IS_SNOW))));
    equipment.setWind(intToBool(cursor.getInt(cursor.getColumnIndex(IS_WIND))));
    return equipment;
  }

  static void updateEquipment(SQLiteDatabase database, Equipment equipment) {
    String whereClause = _ID + "=?";
    String[] whereArgs = new String[]{String.valueOf(equipment.getId())};
    // Matches by id, so an Equipment whose id was never set (0) updates no row, since
    // AUTOINCREMENT ids start at 1.
    database.update(TABLE, toContentValues(equipment), whereClause, whereArgs);
  }
}
