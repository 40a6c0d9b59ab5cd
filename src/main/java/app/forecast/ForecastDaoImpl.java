/*
 * Stores weather forecast rows in the SQLite table all_forecast_table and reads them back through
 * Room, mapping each CompleteForecast to 46 columns and back again. Writes go through register,
 * which hands the object to an insertion adapter whose bind step puts scalar fields into columns
 * and turns the five list fields into JSON text with the converter fields. Reads go through
 * getForecastsById and listSince, which run one query inside a transaction, resolve every column
 * index once, then rebuild one CompleteForecast per row, decoding the same five JSON columns with
 * the same converter instances. The column order in the INSERT, the bind positions and the
 * constructor argument order in both readers must all agree for a row to come back as it was
 * stored.
 */
package app.forecast;

import app.converters.AlertsListConverter;
import app.converters.DaysListConverter;
import app.converters.HoursListConverter;
import app.converters.MinutesListConverter;
import app.converters.SummaryListConverter;
import app.data.CompleteForecast;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The unchecked suppression covers the raw List locals that the readers fill from the converters'
 * fromJson results and pass into the CompleteForecast constructor.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public final class ForecastDaoImpl implements SessionListDao {
    // The database that every operation here opens a transaction on; set once by the constructor
    // and never replaced.
    private final RoomDatabase __db;
    // Holds the INSERT text and the per-object binding used by register; built once in the
    // constructor against the same database as the readers.
    private final EntityInsertionAdapter<CompleteForecast> __insertionAdapterOfCompleteForecast;
    // Encodes the daily list with toJson2 on insert and decodes it with fromJson2 on read; the two
    // numbers must stay paired for the column to round-trip.
    private final DaysListConverter dailyConverter = new DaysListConverter();
    // Encodes the hourly list with toJson3 and decodes it with fromJson3, for the
    // forecast_hourly_hours column.
    private final HoursListConverter hourlyConverter = new HoursListConverter();
    // Handles the next-hour summary list with toJson5 and fromJson5, for the
    // forecast_next_hour_summary column.
    private final SummaryListConverter nextHourConverter = new SummaryListConverter();
    // Handles the next-hour minutes list with toJson4 and fromJson4, for the
    // forecast_next_hour_minutes column.
    private final MinutesListConverter minutesConverter = new MinutesListConverter();
    // Handles the alerts list with toJson7 and fromJson7, for the weather_alerts column.
    private final AlertsListConverter alertConverter = new AlertsListConverter();

    // Takes the database handle and builds the insertion adapter right away, so register can be
    // called as soon as construction returns.
    public ForecastDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter is an anonymous subclass; its bind method runs with this DAO as
        // ForecastDaoImpl.this, which is how it reaches the converter fields.
        this.__insertionAdapterOfCompleteForecast =
                new EntityInsertionAdapter<CompleteForecast>(__db) {
                    // Supplies the SQL that the adapter compiles; bind below fills the
                    // placeholders.
                    @Override
                    protected String createQuery() {
                        // INSERT OR REPLACE makes SQLite delete any existing row that conflicts on
                        // a unique or primary key and insert the new one, so registering a
                        // forecast with the same key overwrites instead of failing. There are 46
                        // column names and 46 placeholders, and placeholder n receives bind index
                        // n, so adding or moving a column means changing the list, the VALUES
                        // count and every bind index after it.
                        return "INSERT OR REPLACE INTO `all_forecast_table` (`locationId`,`latitude`,`longitude`,"
                                + "`timezone`,`asOf`,`cloud_cover`,`cloud_cover_low_alt_pct`,"
                                + "`cloud_cover_mid_alt_act`,`cloud_cover_high_alt_pct`,`condition_code`,"
                                + "`day_light`,`humidity`,`precipitation_intensity`,`pressure`,"
                                + "`pressure_trend`,`temperature`,`temperature_apparent`,"
                                + "`temperature_dew_point`,`uv_index`,`visibility`,`wind_direction`,"
                                + "`wind_gust`,`wind_speed`,`attribution_url_cf`,`units_cf`,"
                                + "`forecast_daily_days`,`attribution_url_df`,`units_df`,`forecast_hourly_hours`,"
                                + "`attribution_url_hf`,`units_hf`,`forecast_next_hour_start`,"
                                + "`forecast_next_hour_end`,`forecast_next_hour_summary`,`forecast_next_hour_minutes`,"
                                + "`attribution_url_nhf`,`units_nhf`,`is_forecast_next_hour`,`weather_alerts_name`,"
                                + "`weather_alerts_attribution`,`weather_alerts_expire_time`,`weather_alerts_provider_name`,"
                                + "`weather_alerts_detailsUrl`,`weather_alerts`,`weather_alerts_no`,`time`)"
                                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    }

                    // Fills the 46 placeholders from one CompleteForecast; each index is the
                    // position of its column in the INSERT list, counting from 1.
                    @Override
                    protected void bind(SupportSQLiteStatement stmt, CompleteForecast value) {
                        // Position 1 is locationId, the value getForecastsById filters on.
                        stmt.bindLong(1, value.getLocationId());
                        stmt.bindDouble(2, value.getLatitude());
                        stmt.bindDouble(3, value.getLongitude());
                        // Plain string columns like this one are bound with no null branch; only
                        // positions 39 to 43 have one.
                        stmt.bindString(4, value.getTimezone());
                        stmt.bindString(5, value.getAsOf());
                        stmt.bindDouble(6, value.getCloudCover());
                        stmt.bindDouble(7, value.getCloudCoverLowAltPct());
                        // Column 8 is named cloud_cover_mid_alt_act in the INSERT and in both
                        // readers; the three places must use the same name character for
                        // character.
                        stmt.bindDouble(8, value.getCloudCoverMidAltPct());
                        stmt.bindDouble(9, value.getCloudCoverHighAltPct());
                        stmt.bindString(10, value.getConditionCode());
                        // The boolean is stored as an integer, true as 1 and false as 0; the
                        // readers turn any nonzero value back into true.
                        final int _tmp = value.getDaylight() ? 1 : 0;
                        stmt.bindLong(11, _tmp);
                        stmt.bindDouble(12, value.getHumidity());
                        stmt.bindDouble(13, value.getPrecipitationIntensity());
                        stmt.bindDouble(14, value.getPressure());
                        stmt.bindString(15, value.getPressureTrend());
                        stmt.bindDouble(16, value.getTemperature());
                        stmt.bindDouble(17, value.getTemperatureApparent());
                        stmt.bindDouble(18, value.getTemperatureDewPoint());
                        // The UV index goes in as a 64-bit integer and the readers take it out
                        // with getLong, keeping the full range.
                        stmt.bindLong(19, value.getUvIndex());
                        stmt.bindDouble(20, value.getVisibility());
                        // Wind direction is bound as a long here but read back with getInt, so it
                        // round-trips only while the value fits in an int.
                        stmt.bindLong(21, value.getWindDirection());
                        stmt.bindDouble(22, value.getWindGust());
                        stmt.bindDouble(23, value.getWindSpeed());
                        stmt.bindString(24, value.getAttributionURLCf());
                        stmt.bindString(25, value.getUnitsCf());
                        // Serializes the daily list to one JSON string for column 26; the
                        // converter is fetched through the static accessor with the enclosing DAO
                        // because this code runs inside the anonymous adapter.
                        final String _tmp_1 = getDailyConverter(ForecastDaoImpl.this).toJson2(value.getForecastDailyDays());
                        stmt.bindString(26, _tmp_1);
                        stmt.bindString(27, value.getAttributionURLDf());
                        stmt.bindString(28, value.getUnitsDf());
                        // Same pattern for the hourly list, which lands in column 29.
                        final String _tmp_2 = getHourlyConverter(ForecastDaoImpl.this).toJson3(value.getForecastHourlyHours());
                        stmt.bindString(29, _tmp_2);
                        stmt.bindString(30, value.getAttributionURLHf());
                        stmt.bindString(31, value.getUnitsHf());
                        stmt.bindString(32, value.getForecastNextHourStart());
                        stmt.bindString(33, value.getForecastNextHourEnd());
                        // The summary list goes to column 34 with toJson5, and the minutes list
                        // right after it to column 35 with toJson4; the order follows the INSERT
                        // list, not the converter numbers.
                        final String _tmp_3 = getNextHourConverter(ForecastDaoImpl.this).toJson5(value.getForecastNextHourSummary());
                        stmt.bindString(34, _tmp_3);
                        final String _tmp_4 = getMinutesConverter(ForecastDaoImpl.this).toJson4(value.getForecastNextHourMinutes());
                        stmt.bindString(35, _tmp_4);
                        stmt.bindString(36, value.getAttributionURLNhf());
                        stmt.bindString(37, value.getUnitsNhf());
                        // This flag is a String and is stored as text, unlike day_light at
                        // position 11, which is stored as 0 or 1.
                        stmt.bindString(38, value.getIsForecastNextHour());
                        // The five alert detail fields at positions 39 to 43 may be null; bindNull
                        // stores SQL NULL, and the readers check isNull on exactly these five
                        // columns to hand null back.
                        if (value.getWeatherAlertsName() == null) {
                            stmt.bindNull(39);
                        } else {
                            stmt.bindString(39, value.getWeatherAlertsName());
                        }
                        if (value.getWeatherAlertsAttribution() == null) {
                            stmt.bindNull(40);
                        } else {
                            stmt.bindString(40, value.getWeatherAlertsAttribution());
                        }
                        if (value.getWeatherAlertsExpireTime() == null) {
                            stmt.bindNull(41);
                        } else {
                            stmt.bindString(41, value.getWeatherAlertsExpireTime());
                        }
                        if (value.getWeatherAlertsProviderName() == null) {
                            stmt.bindNull(42);
                        } else {
                            stmt.bindString(42, value.getWeatherAlertsProviderName());
                        }
                        if (value.getWeatherAlertsDetailsUrl() == null) {
                            stmt.bindNull(43);
                        } else {
                            stmt.bindString(43, value.getWeatherAlertsDetailsUrl());
                        }
                        // The alert list itself is always serialized and bound as text at position
                        // 44, with no null branch unlike the five fields above it.
                        final String _tmp_5 = getAlertConverter(ForecastDaoImpl.this).toJson7(value.getWeatherAlerts());
                        stmt.bindString(44, _tmp_5);
                        // Position 45 holds the alert count as an integer.
                        stmt.bindLong(45, value.getWeatherAlertsNo());
                        // Position 46 is time, the value both readers sort on and listSince
                        // filters on.
                        stmt.bindLong(46, value.getTime());
                    }
                };
    }

    // Returns the DAO's own converter instance, not a new one; the adapter's bind calls it with
    // ForecastDaoImpl.this.
    static DaysListConverter getDailyConverter(ForecastDaoImpl forecastDaoImpl) {
        return forecastDaoImpl.dailyConverter;
    }

    // Gives the adapter the hourly converter of the DAO passed in.
    static HoursListConverter getHourlyConverter(ForecastDaoImpl forecastDaoImpl) {
        return forecastDaoImpl.hourlyConverter;
    }

    // Gives the adapter the minutes converter of the DAO passed in.
    static MinutesListConverter getMinutesConverter(ForecastDaoImpl forecastDaoImpl) {
        return forecastDaoImpl.minutesConverter;
    }

    // Gives the adapter the next-hour summary converter of the DAO passed in.
    static SummaryListConverter getNextHourConverter(ForecastDaoImpl forecastDaoImpl) {
        return forecastDaoImpl.nextHourConverter;
    }

    // Gives the adapter the alerts converter of the DAO passed in.
    static AlertsListConverter getAlertConverter(ForecastDaoImpl forecastDaoImpl) {
        return forecastDaoImpl.alertConverter;
    }

    // Returns the shared immutable empty list from Collections, so callers that try to add to it
    // get UnsupportedOperationException; it touches no database state.
    public static List<Class<?>> emptyForecasts() {
        return Collections.emptyList();
    }

    // Writes one forecast, replacing any row it conflicts with, as a single committed transaction.
    @Override
    public void register(CompleteForecast currentForecast) {
        // Room's guard against running this blocking call inside a suspending transaction; it runs
        // before any transaction is opened.
        __db.assertNotSuspendingTransaction();
        // Opening the transaction before the insert means a failure inside bind or the insert
        // leaves no partial change behind.
        __db.beginTransaction();
        try {
            // The adapter acquires its compiled statement, runs bind with this object, then
            // executes the INSERT OR REPLACE.
            __insertionAdapterOfCompleteForecast.insert(currentForecast);
            // Only reached if the insert did not throw; without this mark endTransaction rolls
            // back instead of committing.
            __db.setTransactionSuccessful();
        } finally {
            // Runs on success and on failure alike; it commits when the transaction was marked
            // successful and rolls back otherwise, and any exception from the insert still reaches
            // the caller.
            __db.endTransaction();
        }
    }

    // Returns every stored forecast for one location, newest time first; when no row matches, the
    // result is an empty list rather than null.
    @Override
    public List<CompleteForecast> getForecastsById(int locationId) {
        // ORDER BY time DESC puts the row with the largest time first, so for times 300, 100 and
        // 200 the list comes back as 300, 200, 100.
        final String _sql = "SELECT * FROM all_forecast_table WHERE locationId = ? ORDER BY time DESC ";
        // Takes a query object from Room's pool with one argument slot; it must be released after
        // use, which the inner finally does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Argument slots count from 1; the int location id is widened to a long for binding.
        _statement.bindLong(_argIndex, locationId);
        // Same blocking-call guard as in register, checked before the transaction starts.
        __db.assertNotSuspendingTransaction();
        // The read runs inside a transaction, which the outer finally always ends.
        __db.beginTransaction();
        try {
            // The false and null arguments ask for the cursor without copying and with no
            // cancellation signal.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                // Each column index is looked up once, before the loop, and reused for every row;
                // a name missing from the result makes getColumnIndexOrThrow throw
                // IllegalArgumentException before any row is read.
                final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
                final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
                final int _cursorIndexOfAsOf = CursorUtil.getColumnIndexOrThrow(_cursor, "asOf");
                final int _cursorIndexOfCloudCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_cover");
                final int _cursorIndexOfCloudCoverLowAltPct = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_cover_low_alt_pct");
                // This name must match the one in the INSERT column list exactly, or the lookup
                // throws.
                final int _cursorIndexOfCloudCoverMidAltPct = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_cover_mid_alt_act");
                final int _cursorIndexOfCloudCoverHighAltPct = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_cover_high_alt_pct");
                final int _cursorIndexOfConditionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "condition_code");
                final int _cursorIndexOfDaylight = CursorUtil.getColumnIndexOrThrow(_cursor, "day_light");
                final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
                final int _cursorIndexOfPrecipitationIntensity = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitation_intensity");
                final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
                final int _cursorIndexOfPressureTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure_trend");
                final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
                final int _cursorIndexOfTemperatureApparent = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature_apparent");
                final int _cursorIndexOfTemperatureDewPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature_dew_point");
                final int _cursorIndexOfUvIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "uv_index");
                final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
                final int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "wind_direction");
                final int _cursorIndexOfWindGust = CursorUtil.getColumnIndexOrThrow(_cursor, "wind_gust");
                final int _cursorIndexOfWindSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "wind_speed");
                final int _cursorIndexOfAttributionURLCf = CursorUtil.getColumnIndexOrThrow(_cursor, "attribution_url_cf");
                final int _cursorIndexOfUnitsCf = CursorUtil.getColumnIndexOrThrow(_cursor, "units_cf");
                final int _cursorIndexOfForecastDailyDays = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_daily_days");
                final int _cursorIndexOfAttributionURLDf = CursorUtil.getColumnIndexOrThrow(_cursor, "attribution_url_df");
                final int _cursorIndexOfUnitsDf = CursorUtil.getColumnIndexOrThrow(_cursor, "units_df");
                final int _cursorIndexOfForecastHourlyHours = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_hourly_hours");
                final int _cursorIndexOfAttributionURLHf = CursorUtil.getColumnIndexOrThrow(_cursor, "attribution_url_hf");
                final int _cursorIndexOfUnitsHf = CursorUtil.getColumnIndexOrThrow(_cursor, "units_hf");
                final int _cursorIndexOfForecastNextHourStart = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_next_hour_start");
                final int _cursorIndexOfForecastNextHourEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_next_hour_end");
                final int _cursorIndexOfForecastNextHourSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_next_hour_summary");
                final int _cursorIndexOfForecastNextHourMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_next_hour_minutes");
                final int _cursorIndexOfAttributionURLNhf = CursorUtil.getColumnIndexOrThrow(_cursor, "attribution_url_nhf");
                final int _cursorIndexOfUnitsNhf = CursorUtil.getColumnIndexOrThrow(_cursor, "units_nhf");
                final int _cursorIndexOfIsForecastNextHour = CursorUtil.getColumnIndexOrThrow(_cursor, "is_forecast_next_hour");
                final int _cursorIndexOfWeatherAlertsName = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_name");
                final int _cursorIndexOfWeatherAlertsAttribution = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_attribution");
                final int _cursorIndexOfWeatherAlertsExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_expire_time");
                final int _cursorIndexOfWeatherAlertsProviderName = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_provider_name");
                final int _cursorIndexOfWeatherAlertsDetailsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_detailsUrl");
                final int _cursorIndexOfWeatherAlerts = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts");
                final int _cursorIndexOfWeatherAlertsNo = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_no");
                final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                // Sizing the list by the cursor's row count avoids growing it during the loop;
                // with zero rows it starts and stays empty.
                final List<CompleteForecast> _result = new ArrayList<CompleteForecast>(_cursor.getCount());
                // The cursor starts before the first row, so the first moveToNext lands on row
                // one, and the loop ends when there is no next row.
                while (_cursor.moveToNext()) {
                    final CompleteForecast _item;
                    final int _tmpLocationId;
                    // The id comes back as an int although it was bound with bindLong.
                    _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final String _tmpTimezone;
                    _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
                    final String _tmpAsOf;
                    _tmpAsOf = _cursor.getString(_cursorIndexOfAsOf);
                    final double _tmpCloudCover;
                    _tmpCloudCover = _cursor.getDouble(_cursorIndexOfCloudCover);
                    final double _tmpCloudCoverLowAltPct;
                    _tmpCloudCoverLowAltPct = _cursor.getDouble(_cursorIndexOfCloudCoverLowAltPct);
                    final double _tmpCloudCoverMidAltPct;
                    _tmpCloudCoverMidAltPct = _cursor.getDouble(_cursorIndexOfCloudCoverMidAltPct);
                    final double _tmpCloudCoverHighAltPct;
                    _tmpCloudCoverHighAltPct = _cursor.getDouble(_cursorIndexOfCloudCoverHighAltPct);
                    final String _tmpConditionCode;
                    _tmpConditionCode = _cursor.getString(_cursorIndexOfConditionCode);
                    final boolean _tmpDaylight;
                    final int _tmp;
                    // The stored integer becomes a boolean by comparing with zero, so 1 gives true
                    // and 0 gives false.
                    _tmp = _cursor.getInt(_cursorIndexOfDaylight);
                    _tmpDaylight = _tmp != 0;
                    final double _tmpHumidity;
                    _tmpHumidity = _cursor.getDouble(_cursorIndexOfHumidity);
                    final double _tmpPrecipitationIntensity;
                    _tmpPrecipitationIntensity = _cursor.getDouble(_cursorIndexOfPrecipitationIntensity);
                    final double _tmpPressure;
                    _tmpPressure = _cursor.getDouble(_cursorIndexOfPressure);
                    final String _tmpPressureTrend;
                    _tmpPressureTrend = _cursor.getString(_cursorIndexOfPressureTrend);
                    final double _tmpTemperature;
                    _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
                    final double _tmpTemperatureApparent;
                    _tmpTemperatureApparent = _cursor.getDouble(_cursorIndexOfTemperatureApparent);
                    final double _tmpTemperatureDewPoint;
                    _tmpTemperatureDewPoint = _cursor.getDouble(_cursorIndexOfTemperatureDewPoint);
                    final long _tmpUvIndex;
                    // Read as a long to match the bindLong used on insert.
                    _tmpUvIndex = _cursor.getLong(_cursorIndexOfUvIndex);
                    final double _tmpVisibility;
                    _tmpVisibility = _cursor.getDouble(_cursorIndexOfVisibility);
                    final int _tmpWindDirection;
                    _tmpWindDirection = _cursor.getInt(_cursorIndexOfWindDirection);
                    final double _tmpWindGust;
                    _tmpWindGust = _cursor.getDouble(_cursorIndexOfWindGust);
                    final double _tmpWindSpeed;
                    _tmpWindSpeed = _cursor.getDouble(_cursorIndexOfWindSpeed);
                    final String _tmpAttributionURLCf;
                    _tmpAttributionURLCf = _cursor.getString(_cursorIndexOfAttributionURLCf);
                    final String _tmpUnitsCf;
                    _tmpUnitsCf = _cursor.getString(_cursorIndexOfUnitsCf);
                    final List _tmpForecastDailyDays;
                    final String _tmp_1;
                    // The daily column holds the JSON text written by toJson2, and fromJson2 turns
                    // it back into a list.
                    _tmp_1 = _cursor.getString(_cursorIndexOfForecastDailyDays);
                    _tmpForecastDailyDays = dailyConverter.fromJson2(_tmp_1);
                    final String _tmpAttributionURLDf;
                    _tmpAttributionURLDf = _cursor.getString(_cursorIndexOfAttributionURLDf);
                    final String _tmpUnitsDf;
                    _tmpUnitsDf = _cursor.getString(_cursorIndexOfUnitsDf);
                    final List _tmpForecastHourlyHours;
                    final String _tmp_2;
                    _tmp_2 = _cursor.getString(_cursorIndexOfForecastHourlyHours);
                    // The hourly text is decoded with fromJson3, the partner of the toJson3 used
                    // on insert.
                    _tmpForecastHourlyHours = hourlyConverter.fromJson3(_tmp_2);
                    final String _tmpAttributionURLHf;
                    _tmpAttributionURLHf = _cursor.getString(_cursorIndexOfAttributionURLHf);
                    final String _tmpUnitsHf;
                    _tmpUnitsHf = _cursor.getString(_cursorIndexOfUnitsHf);
                    final String _tmpForecastNextHourStart;
                    _tmpForecastNextHourStart = _cursor.getString(_cursorIndexOfForecastNextHourStart);
                    final String _tmpForecastNextHourEnd;
                    _tmpForecastNextHourEnd = _cursor.getString(_cursorIndexOfForecastNextHourEnd);
                    final List _tmpForecastNextHourSummary;
                    final String _tmp_3;
                    _tmp_3 = _cursor.getString(_cursorIndexOfForecastNextHourSummary);
                    // Summary and minutes are decoded with fromJson5 and fromJson4, each the
                    // partner of its encoder in bind.
                    _tmpForecastNextHourSummary = nextHourConverter.fromJson5(_tmp_3);
                    final List _tmpForecastNextHourMinutes;
                    final String _tmp_4;
                    _tmp_4 = _cursor.getString(_cursorIndexOfForecastNextHourMinutes);
                    _tmpForecastNextHourMinutes = minutesConverter.fromJson4(_tmp_4);
                    final String _tmpAttributionURLNhf;
                    _tmpAttributionURLNhf = _cursor.getString(_cursorIndexOfAttributionURLNhf);
                    final String _tmpUnitsNhf;
                    _tmpUnitsNhf = _cursor.getString(_cursorIndexOfUnitsNhf);
                    final String _tmpIsForecastNextHour;
                    // Read back as text, the same way it was stored.
                    _tmpIsForecastNextHour = _cursor.getString(_cursorIndexOfIsForecastNextHour);
                    final String _tmpWeatherAlertsName;
                    // Checking isNull before reading lets these optional alert fields come back as
                    // Java null when they were stored with bindNull.
                    if (_cursor.isNull(_cursorIndexOfWeatherAlertsName)) {
                        _tmpWeatherAlertsName = null;
                    } else {
                        _tmpWeatherAlertsName = _cursor.getString(_cursorIndexOfWeatherAlertsName);
                    }
                    final String _tmpWeatherAlertsAttribution;
                    if (_cursor.isNull(_cursorIndexOfWeatherAlertsAttribution)) {
                        _tmpWeatherAlertsAttribution = null;
                    } else {
                        _tmpWeatherAlertsAttribution = _cursor.getString(_cursorIndexOfWeatherAlertsAttribution);
                    }
                    final String _tmpWeatherAlertsExpireTime;
                    if (_cursor.isNull(_cursorIndexOfWeatherAlertsExpireTime)) {
                        _tmpWeatherAlertsExpireTime = null;
                    } else {
                        _tmpWeatherAlertsExpireTime = _cursor.getString(_cursorIndexOfWeatherAlertsExpireTime);
                    }
                    final String _tmpWeatherAlertsProviderName;
                    if (_cursor.isNull(_cursorIndexOfWeatherAlertsProviderName)) {
                        _tmpWeatherAlertsProviderName = null;
                    } else {
                        _tmpWeatherAlertsProviderName = _cursor.getString(_cursorIndexOfWeatherAlertsProviderName);
                    }
                    final String _tmpWeatherAlertsDetailsUrl;
                    if (_cursor.isNull(_cursorIndexOfWeatherAlertsDetailsUrl)) {
                        _tmpWeatherAlertsDetailsUrl = null;
                    } else {
                        _tmpWeatherAlertsDetailsUrl = _cursor.getString(_cursorIndexOfWeatherAlertsDetailsUrl);
                    }
                    final List _tmpWeatherAlerts;
                    final String _tmp_5;
                    // The alert list column has no isNull check; its text is passed straight to
                    // fromJson7.
                    _tmp_5 = _cursor.getString(_cursorIndexOfWeatherAlerts);
                    _tmpWeatherAlerts = alertConverter.fromJson7(_tmp_5);
                    final int _tmpWeatherAlertsNo;
                    // The alert count is read as an int from column 45.
                    _tmpWeatherAlertsNo = _cursor.getInt(_cursorIndexOfWeatherAlertsNo);
                    final long _tmpTime;
                    _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                    // The 46 arguments follow the INSERT column order, so the object built here
                    // carries the same values that were bound.
                    _item = new CompleteForecast(_tmpLocationId, _tmpLatitude, _tmpLongitude, _tmpTimezone, _tmpAsOf, _tmpCloudCover, _tmpCloudCoverLowAltPct, _tmpCloudCoverMidAltPct, _tmpCloudCoverHighAltPct, _tmpConditionCode, _tmpDaylight, _tmpHumidity, _tmpPrecipitationIntensity, _tmpPressure, _tmpPressureTrend, _tmpTemperature, _tmpTemperatureApparent, _tmpTemperatureDewPoint, _tmpUvIndex, _tmpVisibility, _tmpWindDirection, _tmpWindGust, _tmpWindSpeed, _tmpAttributionURLCf, _tmpUnitsCf, _tmpForecastDailyDays, _tmpAttributionURLDf, _tmpUnitsDf, _tmpForecastHourlyHours, _tmpAttributionURLHf, _tmpUnitsHf, _tmpForecastNextHourStart, _tmpForecastNextHourEnd, _tmpForecastNextHourSummary, _tmpForecastNextHourMinutes, _tmpAttributionURLNhf, _tmpUnitsNhf, _tmpIsForecastNextHour, _tmpWeatherAlertsName, _tmpWeatherAlertsAttribution, _tmpWeatherAlertsExpireTime, _tmpWeatherAlertsProviderName, _tmpWeatherAlertsDetailsUrl, _tmpWeatherAlerts, _tmpWeatherAlertsNo, _tmpTime);
                    _result.add(_item);
                }
                // Marks the read transaction successful before returning; the actual commit
                // happens when the outer finally calls endTransaction.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                // The inner finally runs before the outer one, so the cursor is closed and the
                // query goes back to the pool before the transaction ends, even when a column
                // lookup or converter throws.
                _cursor.close();
                // After release the pooled query may be handed to another caller, so nothing may
                // use it past this line.
                _statement.release();
            }
        } finally {
            // Ends the transaction in every case; if an exception skipped
            // setTransactionSuccessful, the transaction is rolled back and the exception
            // propagates.
            __db.endTransaction();
        }
    }

    // Returns forecasts for all locations whose time is at or after the given value, newest first;
    // with a bound of 1000, rows at 1000 and 1500 are returned and a row at 999 is not.
    @Override
    public List<CompleteForecast> listSince(long time) {
        // The >= comparison makes the bound inclusive, and no locationId filter is applied, so
        // rows from every location are mixed in one list sorted only by time.
        final String _sql = "SELECT * FROM all_forecast_table WHERE time >= ? ORDER BY time DESC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The long bound is placed in the query's single argument slot.
        _statement.bindLong(_argIndex, time);
        // The same blocking-call guard as the other two operations.
        __db.assertNotSuspendingTransaction();
        // Uses the same transaction and cursor handling as getForecastsById. A change to one reader's
        // column mapping must be repeated in the other.
        __db.beginTransaction();
        try {
            // The cursor is opened the same way as in getForecastsById, without copying and with
            // no cancellation signal.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                // As in the other reader, all indices are resolved before any row is read, so a
                // schema mismatch fails early with no partial result.
                final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
                final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
                final int _cursorIndexOfAsOf = CursorUtil.getColumnIndexOrThrow(_cursor, "asOf");
                final int _cursorIndexOfCloudCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_cover");
                final int _cursorIndexOfCloudCoverLowAltPct = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_cover_low_alt_pct");
                final int _cursorIndexOfCloudCoverMidAltPct = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_cover_mid_alt_act");
                final int _cursorIndexOfCloudCoverHighAltPct = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_cover_high_alt_pct");
                final int _cursorIndexOfConditionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "condition_code");
                final int _cursorIndexOfDaylight = CursorUtil.getColumnIndexOrThrow(_cursor, "day_light");
                final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
                final int _cursorIndexOfPrecipitationIntensity = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitation_intensity");
                final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
                final int _cursorIndexOfPressureTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure_trend");
                final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
                final int _cursorIndexOfTemperatureApparent = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature_apparent");
                final int _cursorIndexOfTemperatureDewPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature_dew_point");
                final int _cursorIndexOfUvIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "uv_index");
                final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
                final int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "wind_direction");
                final int _cursorIndexOfWindGust = CursorUtil.getColumnIndexOrThrow(_cursor, "wind_gust");
                final int _cursorIndexOfWindSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "wind_speed");
                final int _cursorIndexOfAttributionURLCf = CursorUtil.getColumnIndexOrThrow(_cursor, "attribution_url_cf");
                final int _cursorIndexOfUnitsCf = CursorUtil.getColumnIndexOrThrow(_cursor, "units_cf");
                final int _cursorIndexOfForecastDailyDays = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_daily_days");
                final int _cursorIndexOfAttributionURLDf = CursorUtil.getColumnIndexOrThrow(_cursor, "attribution_url_df");
                final int _cursorIndexOfUnitsDf = CursorUtil.getColumnIndexOrThrow(_cursor, "units_df");
                final int _cursorIndexOfForecastHourlyHours = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_hourly_hours");
                final int _cursorIndexOfAttributionURLHf = CursorUtil.getColumnIndexOrThrow(_cursor, "attribution_url_hf");
                final int _cursorIndexOfUnitsHf = CursorUtil.getColumnIndexOrThrow(_cursor, "units_hf");
                final int _cursorIndexOfForecastNextHourStart = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_next_hour_start");
                final int _cursorIndexOfForecastNextHourEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_next_hour_end");
                final int _cursorIndexOfForecastNextHourSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_next_hour_summary");
                final int _cursorIndexOfForecastNextHourMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "forecast_next_hour_minutes");
                final int _cursorIndexOfAttributionURLNhf = CursorUtil.getColumnIndexOrThrow(_cursor, "attribution_url_nhf");
                final int _cursorIndexOfUnitsNhf = CursorUtil.getColumnIndexOrThrow(_cursor, "units_nhf");
                final int _cursorIndexOfIsForecastNextHour = CursorUtil.getColumnIndexOrThrow(_cursor, "is_forecast_next_hour");
                final int _cursorIndexOfWeatherAlertsName = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_name");
                final int _cursorIndexOfWeatherAlertsAttribution = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_attribution");
                final int _cursorIndexOfWeatherAlertsExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_expire_time");
                final int _cursorIndexOfWeatherAlertsProviderName = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_provider_name");
                final int _cursorIndexOfWeatherAlertsDetailsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_detailsUrl");
                final int _cursorIndexOfWeatherAlerts = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts");
                final int _cursorIndexOfWeatherAlertsNo = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_alerts_no");
                final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                // Presized from the row count; a bound later than every stored time yields an
                // empty list.
                final List<CompleteForecast> _result = new ArrayList<CompleteForecast>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final CompleteForecast _item;
                    final int _tmpLocationId;
                    _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final String _tmpTimezone;
                    _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
                    final String _tmpAsOf;
                    _tmpAsOf = _cursor.getString(_cursorIndexOfAsOf);
                    final double _tmpCloudCover;
                    _tmpCloudCover = _cursor.getDouble(_cursorIndexOfCloudCover);
                    final double _tmpCloudCoverLowAltPct;
                    _tmpCloudCoverLowAltPct = _cursor.getDouble(_cursorIndexOfCloudCoverLowAltPct);
                    final double _tmpCloudCoverMidAltPct;
                    _tmpCloudCoverMidAltPct = _cursor.getDouble(_cursorIndexOfCloudCoverMidAltPct);
                    final double _tmpCloudCoverHighAltPct;
                    _tmpCloudCoverHighAltPct = _cursor.getDouble(_cursorIndexOfCloudCoverHighAltPct);
                    final String _tmpConditionCode;
                    _tmpConditionCode = _cursor.getString(_cursorIndexOfConditionCode);
                    final boolean _tmpDaylight;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfDaylight);
                    // Any nonzero stored value reads as true, matching the 1 or 0 that bind
                    // writes.
                    _tmpDaylight = _tmp != 0;
                    final double _tmpHumidity;
                    _tmpHumidity = _cursor.getDouble(_cursorIndexOfHumidity);
                    final double _tmpPrecipitationIntensity;
                    _tmpPrecipitationIntensity = _cursor.getDouble(_cursorIndexOfPrecipitationIntensity);
                    final double _tmpPressure;
                    _tmpPressure = _cursor.getDouble(_cursorIndexOfPressure);
                    final String _tmpPressureTrend;
                    _tmpPressureTrend = _cursor.getString(_cursorIndexOfPressureTrend);
                    final double _tmpTemperature;
                    _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
                    final double _tmpTemperatureApparent;
                    _tmpTemperatureApparent = _cursor.getDouble(_cursorIndexOfTemperatureApparent);
                    final double _tmpTemperatureDewPoint;
                    _tmpTemperatureDewPoint = _cursor.getDouble(_cursorIndexOfTemperatureDewPoint);
                    final long _tmpUvIndex;
                    _tmpUvIndex = _cursor.getLong(_cursorIndexOfUvIndex);
                    final double _tmpVisibility;
                    _tmpVisibility = _cursor.getDouble(_cursorIndexOfVisibility);
                    final int _tmpWindDirection;
                    _tmpWindDirection = _cursor.getInt(_cursorIndexOfWindDirection);
                    final double _tmpWindGust;
                    _tmpWindGust = _cursor.getDouble(_cursorIndexOfWindGust);
                    final double _tmpWindSpeed;
                    _tmpWindSpeed = _cursor.getDouble(_cursorIndexOfWindSpeed);
                    final String _tmpAttributionURLCf;
                    _tmpAttributionURLCf = _cursor.getString(_cursorIndexOfAttributionURLCf);
                    final String _tmpUnitsCf;
                    _tmpUnitsCf = _cursor.getString(_cursorIndexOfUnitsCf);
                    final List _tmpForecastDailyDays;
                    final String _tmp_1;
                    _tmp_1 = _cursor.getString(_cursorIndexOfForecastDailyDays);
                    // Decoding uses the same converter instance that encoded the value on insert.
                    _tmpForecastDailyDays = dailyConverter.fromJson2(_tmp_1);
                    final String _tmpAttributionURLDf;
                    _tmpAttributionURLDf = _cursor.getString(_cursorIndexOfAttributionURLDf);
                    final String _tmpUnitsDf;
                    _tmpUnitsDf = _cursor.getString(_cursorIndexOfUnitsDf);
                    final List _tmpForecastHourlyHours;
                    final String _tmp_2;
                    _tmp_2 = _cursor.getString(_cursorIndexOfForecastHourlyHours);
                    _tmpForecastHourlyHours = hourlyConverter.fromJson3(_tmp_2);
                    final String _tmpAttributionURLHf;
                    _tmpAttributionURLHf = _cursor.getString(_cursorIndexOfAttributionURLHf);
                    final String _tmpUnitsHf;
                    _tmpUnitsHf = _cursor.getString(_cursorIndexOfUnitsHf);
                    final String _tmpForecastNextHourStart;
                    _tmpForecastNextHourStart = _cursor.getString(_cursorIndexOfForecastNextHourStart);
                    final String _tmpForecastNextHourEnd;
                    _tmpForecastNextHourEnd = _cursor.getString(_cursorIndexOfForecastNextHourEnd);
                    final List _tmpForecastNextHourSummary;
                    final String _tmp_3;
                    _tmp_3 = _cursor.getString(_cursorIndexOfForecastNextHourSummary);
                    _tmpForecastNextHourSummary = nextHourConverter.fromJson5(_tmp_3);
                    final List _tmpForecastNextHourMinutes;
                    final String _tmp_4;
                    _tmp_4 = _cursor.getString(_cursorIndexOfForecastNextHourMinutes);
                    // The minutes list comes from column 35, just after the summary list decoded
                    // above it.
                    _tmpForecastNextHourMinutes = minutesConverter.fromJson4(_tmp_4);
                    final String _tmpAttributionURLNhf;
                    _tmpAttributionURLNhf = _cursor.getString(_cursorIndexOfAttributionURLNhf);
                    final String _tmpUnitsNhf;
                    _tmpUnitsNhf = _cursor.getString(_cursorIndexOfUnitsNhf);
                    final String _tmpIsForecastNextHour;
                    _tmpIsForecastNextHour = _cursor.getString(_cursorIndexOfIsForecastNextHour);
                    final String _tmpWeatherAlertsName;
                    // Only the five optional alert fields get this null check; the other string
                    // columns are read directly.
                    if (_cursor.isNull(_cursorIndexOfWeatherAlertsName)) {
                        _tmpWeatherAlertsName = null;
                    } else {
                        _tmpWeatherAlertsName = _cursor.getString(_cursorIndexOfWeatherAlertsName);
                    }
                    final String _tmpWeatherAlertsAttribution;
                    if (_cursor.isNull(_cursorIndexOfWeatherAlertsAttribution)) {
                        _tmpWeatherAlertsAttribution = null;
                    } else {
                        _tmpWeatherAlertsAttribution = _cursor.getString(_cursorIndexOfWeatherAlertsAttribution);
                    }
                    final String _tmpWeatherAlertsExpireTime;
                    if (_cursor.isNull(_cursorIndexOfWeatherAlertsExpireTime)) {
                        _tmpWeatherAlertsExpireTime = null;
                    } else {
                        _tmpWeatherAlertsExpireTime = _cursor.getString(_cursorIndexOfWeatherAlertsExpireTime);
                    }
                    final String _tmpWeatherAlertsProviderName;
                    if (_cursor.isNull(_cursorIndexOfWeatherAlertsProviderName)) {
                        _tmpWeatherAlertsProviderName = null;
                    } else {
                        _tmpWeatherAlertsProviderName = _cursor.getString(_cursorIndexOfWeatherAlertsProviderName);
                    }
                    final String _tmpWeatherAlertsDetailsUrl;
                    if (_cursor.isNull(_cursorIndexOfWeatherAlertsDetailsUrl)) {
                        _tmpWeatherAlertsDetailsUrl = null;
                    } else {
                        _tmpWeatherAlertsDetailsUrl = _cursor.getString(_cursorIndexOfWeatherAlertsDetailsUrl);
                    }
                    final List _tmpWeatherAlerts;
                    final String _tmp_5;
                    _tmp_5 = _cursor.getString(_cursorIndexOfWeatherAlerts);
                    // The alert list text is passed to fromJson7 without an isNull check, as in
                    // the other reader.
                    _tmpWeatherAlerts = alertConverter.fromJson7(_tmp_5);
                    final int _tmpWeatherAlertsNo;
                    _tmpWeatherAlertsNo = _cursor.getInt(_cursorIndexOfWeatherAlertsNo);
                    final long _tmpTime;
                    // The time read here is the value the ORDER BY and the >= filter worked on.
                    _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                    // Must stay in the same argument order as the constructor call in getForecastsById
                    // and the column order in the INSERT.
                    _item = new CompleteForecast(_tmpLocationId, _tmpLatitude, _tmpLongitude, _tmpTimezone, _tmpAsOf, _tmpCloudCover, _tmpCloudCoverLowAltPct, _tmpCloudCoverMidAltPct, _tmpCloudCoverHighAltPct, _tmpConditionCode, _tmpDaylight, _tmpHumidity, _tmpPrecipitationIntensity, _tmpPressure, _tmpPressureTrend, _tmpTemperature, _tmpTemperatureApparent, _tmpTemperatureDewPoint, _tmpUvIndex, _tmpVisibility, _tmpWindDirection, _tmpWindGust, _tmpWindSpeed, _tmpAttributionURLCf, _tmpUnitsCf, _tmpForecastDailyDays, _tmpAttributionURLDf, _tmpUnitsDf, _tmpForecastHourlyHours, _tmpAttributionURLHf, _tmpUnitsHf, _tmpForecastNextHourStart, _tmpForecastNextHourEnd, _tmpForecastNextHourSummary, _tmpForecastNextHourMinutes, _tmpAttributionURLNhf, _tmpUnitsNhf, _tmpIsForecastNextHour, _tmpWeatherAlertsName, _tmpWeatherAlertsAttribution, _tmpWeatherAlertsExpireTime, _tmpWeatherAlertsProviderName, _tmpWeatherAlertsDetailsUrl, _tmpWeatherAlerts, _tmpWeatherAlertsNo, _tmpTime);
                    // Rows are appended in cursor order, so the list keeps the newest-first order
                    // set by the query.
                    _result.add(_item);
                }
                // Marks the read successful; the commit itself happens in endTransaction below.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                // Closing the cursor and releasing the pooled query here happens before the
                // transaction ends, on success and on failure.
                _cursor.close();
                _statement.release();
            }
        } finally {
            // Commits when the read was marked successful and rolls back otherwise, letting any
            // exception from the loop reach the caller.
            __db.endTransaction();
        }
    }
}
