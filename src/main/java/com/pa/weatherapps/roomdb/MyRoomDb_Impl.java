/*
 * Implements the Room database for two tables: a forecast table with one row per locationId, and a
 * session table whose ids are assigned by SQLite. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates, drops and validates both tables when the file is opened. On open, the delegate
 * stores the connection and starts the invalidation tracker over both tables. clearAllTables
 * empties both tables in one transaction, then checkpoints and compacts the file. The two DAO
 * getters each build one implementation bound to this database on first use and return that same
 * instance afterwards.
 */
package com.pa.weatherapps.roomdb;

import app.forecast.ForecastDaoImpl;
import app.forecast.SessionDao;
import app.forecast.SessionDaoImpl;
import app.forecast.SessionListDao;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MyRoomDb_Impl extends MyRoomDb {
  // Set only by getPhotoDao. It is volatile so a thread reading it outside the lock sees a fully
  // constructed instance once another thread has assigned it.
  private volatile SessionListDao cachedForecastDao;

  // Set only by getSetDao, and volatile for the same reason as the field above.
  private volatile SessionDao cachedSessionDao;

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread unless main-thread queries are allowed, because the
    // deletes, checkpoint and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction. If either DELETE throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back, leaving both tables unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `all_forecast_table`");
      _db.execSQL("DELETE FROM `new_session_table`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction level opened above is closed even when a delete throws.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main database file. Closing the
      // returned cursor at once releases it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If clearAllTables was called within an
      // enclosing transaction, that transaction is still open here, so the compaction is skipped
      // rather than failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views, so the tracker
    // watches exactly the two tables named below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "all_forecast_table","new_session_table");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. Identity hashes are passed after the delegate, and the first one must
    // equal the value written into room_master_table in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // locationId is the primary key, so writing the same location again targets the same row.
        // Only the five weather_alerts_* detail columns may be NULL. onValidateSchema must list
        // these same 46 columns with matching types and nullability.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `all_forecast_table` (`locationId` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `timezone` TEXT NOT NULL, `asOf` TEXT NOT NULL, `cloud_cover` REAL NOT NULL, `cloud_cover_low_alt_pct` REAL NOT NULL, `cloud_cover_mid_alt_act` REAL NOT NULL, `cloud_cover_high_alt_pct` REAL NOT NULL, `condition_code` TEXT NOT NULL, `day_light` INTEGER NOT NULL, `humidity` REAL NOT NULL, `precipitation_intensity` REAL NOT NULL, `pressure` REAL NOT NULL, `pressure_trend` TEXT NOT NULL, `temperature` REAL NOT NULL, `temperature_apparent` REAL NOT NULL, `temperature_dew_point` REAL NOT NULL, `uv_index` INTEGER NOT NULL, `visibility` REAL NOT NULL, `wind_direction` INTEGER NOT NULL, `wind_gust` REAL NOT NULL, `wind_speed` REAL NOT NULL, `attribution_url_cf` TEXT NOT NULL, `units_cf` TEXT NOT NULL, `forecast_daily_days` TEXT NOT NULL, `attribution_url_df` TEXT NOT NULL, `units_df` TEXT NOT NULL, `forecast_hourly_hours` TEXT NOT NULL, `attribution_url_hf` TEXT NOT NULL, `units_hf` TEXT NOT NULL, `forecast_next_hour_start` TEXT NOT NULL, `forecast_next_hour_end` TEXT NOT NULL, `forecast_next_hour_summary` TEXT NOT NULL, `forecast_next_hour_minutes` TEXT NOT NULL, `attribution_url_nhf` TEXT NOT NULL, `units_nhf` TEXT NOT NULL, `is_forecast_next_hour` TEXT NOT NULL, `weather_alerts_name` TEXT, `weather_alerts_attribution` TEXT, `weather_alerts_expire_time` TEXT, `weather_alerts_provider_name` TEXT, `weather_alerts_detailsUrl` TEXT, `weather_alerts` TEXT NOT NULL, `weather_alerts_no` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`locationId`))");
        // With AUTOINCREMENT, SQLite does not reuse the id of a deleted row, so sessionId values
        // keep growing across deletions.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `new_session_table` (`sessionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionTitle` TEXT NOT NULL, `sessionTime` INTEGER NOT NULL, `timezoneId` TEXT NOT NULL, `sessionMetaData` TEXT)");
        // Holds the identity hash that Room compares on later opens to detect a schema that
        // differs from this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keyed on id 42 keeps a single hash row even if this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '590d5e55c7ff0bd4de94672b0afa1628')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two data tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `all_forecast_table`");
        _db.execSQL("DROP TABLE IF EXISTS `new_session_table`");
        // After the drop, each registered callback is told that a destructive migration happened,
        // in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a newly created file, forwarding to each registered
        // callback.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker initialized before user callbacks
        // run, so their onOpen receives a database that is already tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS content-sync triggers left in the file before migrations alter tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is needed after migrating, because validation runs separately through
      // onValidateSchema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Initial capacity 46 equals the number of columns. Each Column gives the name, the type
        // affinity, notNull, the primary-key position (1 only for locationId, 0 otherwise) and no
        // default value.
        final HashMap<String, TableInfo.Column> _columnsAllForecastTable = new HashMap<String, TableInfo.Column>(46);
        _columnsAllForecastTable.put("locationId", new TableInfo.Column("locationId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("asOf", new TableInfo.Column("asOf", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("cloud_cover", new TableInfo.Column("cloud_cover", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("cloud_cover_low_alt_pct", new TableInfo.Column("cloud_cover_low_alt_pct", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("cloud_cover_mid_alt_act", new TableInfo.Column("cloud_cover_mid_alt_act", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("cloud_cover_high_alt_pct", new TableInfo.Column("cloud_cover_high_alt_pct", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("condition_code", new TableInfo.Column("condition_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("day_light", new TableInfo.Column("day_light", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("humidity", new TableInfo.Column("humidity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("precipitation_intensity", new TableInfo.Column("precipitation_intensity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("pressure", new TableInfo.Column("pressure", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("pressure_trend", new TableInfo.Column("pressure_trend", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("temperature", new TableInfo.Column("temperature", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("temperature_apparent", new TableInfo.Column("temperature_apparent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("temperature_dew_point", new TableInfo.Column("temperature_dew_point", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("uv_index", new TableInfo.Column("uv_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("visibility", new TableInfo.Column("visibility", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("wind_direction", new TableInfo.Column("wind_direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("wind_gust", new TableInfo.Column("wind_gust", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("wind_speed", new TableInfo.Column("wind_speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("attribution_url_cf", new TableInfo.Column("attribution_url_cf", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("units_cf", new TableInfo.Column("units_cf", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("forecast_daily_days", new TableInfo.Column("forecast_daily_days", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("attribution_url_df", new TableInfo.Column("attribution_url_df", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("units_df", new TableInfo.Column("units_df", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("forecast_hourly_hours", new TableInfo.Column("forecast_hourly_hours", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("attribution_url_hf", new TableInfo.Column("attribution_url_hf", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("units_hf", new TableInfo.Column("units_hf", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("forecast_next_hour_start", new TableInfo.Column("forecast_next_hour_start", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("forecast_next_hour_end", new TableInfo.Column("forecast_next_hour_end", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("forecast_next_hour_summary", new TableInfo.Column("forecast_next_hour_summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("forecast_next_hour_minutes", new TableInfo.Column("forecast_next_hour_minutes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("attribution_url_nhf", new TableInfo.Column("attribution_url_nhf", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("units_nhf", new TableInfo.Column("units_nhf", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("is_forecast_next_hour", new TableInfo.Column("is_forecast_next_hour", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("weather_alerts_name", new TableInfo.Column("weather_alerts_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("weather_alerts_attribution", new TableInfo.Column("weather_alerts_attribution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("weather_alerts_expire_time", new TableInfo.Column("weather_alerts_expire_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("weather_alerts_provider_name", new TableInfo.Column("weather_alerts_provider_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("weather_alerts_detailsUrl", new TableInfo.Column("weather_alerts_detailsUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("weather_alerts", new TableInfo.Column("weather_alerts", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("weather_alerts_no", new TableInfo.Column("weather_alerts_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllForecastTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAllForecastTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAllForecastTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAllForecastTable = new TableInfo("all_forecast_table", _columnsAllForecastTable, _foreignKeysAllForecastTable, _indicesAllForecastTable);
        // Reads the schema actually stored in the file. equals compares columns, foreign keys and
        // indices. For example, if the file declared weather_alerts_name as NOT NULL, notNull
        // would be true here but false above, and validation would fail.
        final TableInfo _existingAllForecastTable = TableInfo.read(_db, "all_forecast_table");
        if (!_infoAllForecastTable.equals(_existingAllForecastTable)) {
          // A false result makes the open fail, with this text showing the expected and found
          // schemas side by side.
          return new RoomOpenHelper.ValidationResult(false, "all_forecast_table(com.pa.weatherapps.model.my_weather_kit.MyCompleteForecast).\n"
                  + " Expected:\n" + _infoAllForecastTable + "\n"
                  + " Found:\n" + _existingAllForecastTable);
        }
        // Five columns, with sessionId as the only primary-key column (position 1).
        // sessionMetaData is the only nullable one, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsNewSessionTable = new HashMap<String, TableInfo.Column>(5);
        _columnsNewSessionTable.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewSessionTable.put("sessionTitle", new TableInfo.Column("sessionTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewSessionTable.put("sessionTime", new TableInfo.Column("sessionTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewSessionTable.put("timezoneId", new TableInfo.Column("timezoneId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewSessionTable.put("sessionMetaData", new TableInfo.Column("sessionMetaData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewSessionTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewSessionTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewSessionTable = new TableInfo("new_session_table", _columnsNewSessionTable, _foreignKeysNewSessionTable, _indicesNewSessionTable);
        final TableInfo _existingNewSessionTable = TableInfo.read(_db, "new_session_table");
        if (!_infoNewSessionTable.equals(_existingNewSessionTable)) {
          return new RoomOpenHelper.ValidationResult(false, "new_session_table(com.pa.weatherapps.model.Session).\n"
                  + " Expected:\n" + _infoNewSessionTable + "\n"
                  + " Found:\n" + _existingNewSessionTable);
        }
        // Reached only when both tables match, so the open may proceed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "590d5e55c7ff0bd4de94672b0afa1628", "c648afc7854671682fbc991e0b84b7a6");
    // The helper's file name comes from the builder configuration, and its callback is the
    // RoomOpenHelper above. The factory in the configuration decides which SQLite helper
    // implementation is created.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so the list is empty whatever specs are passed in.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set means no AutoMigrationSpec instances must be supplied when the database is
    // built.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys are the two DAO interfaces. Each value is whatever list the matching implementation's
    // static method returns.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SessionListDao.class, ForecastDaoImpl.emptyForecasts());
    _typeConvertersMap.put(SessionDao.class, SessionDaoImpl.emptySessions());
    return _typeConvertersMap;
  }

  @Override
  public SessionListDao getPhotoDao() {
    // Double-checked locking: once the field is set, callers return it without taking the lock.
    if (cachedForecastDao != null) {
      return cachedForecastDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock so two threads racing past the first check create only one
        // ForecastDaoImpl.
        if(cachedForecastDao == null) {
          cachedForecastDao = new ForecastDaoImpl(this);
        }
        return cachedForecastDao;
      }
    }
  }

  @Override
  public SessionDao getSetDao() {
    // Same lazy pattern as getPhotoDao and the same monitor (this), so the two getters never
    // initialize concurrently.
    if (cachedSessionDao != null) {
      return cachedSessionDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock so racing threads share a single SessionDaoImpl.
        if(cachedSessionDao == null) {
          cachedSessionDao = new SessionDaoImpl(this);
        }
        return cachedSessionDao;
      }
    }
  }
}
