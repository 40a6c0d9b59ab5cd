/*
 * Stores and reads Session rows in the new_session_table SQLite table through a Room database. The
 * constructor builds three statement adapters whose bind methods copy a Session's fields into
 * numbered parameters, turning the metadata list into JSON text with the shared converter. Each
 * write and each read runs in its own transaction that is marked successful only after the work
 * finishes, so endTransaction in the finally block commits on success and rolls back on an
 * exception. The queries resolve column positions by name, rebuild each Session from a row, and
 * turn non-null metadata text back into a list with the same converter.
 */
package app.forecast;

import app.weather.Session;

import app.converters.ModelListConverter;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SessionDaoImpl implements SessionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSession;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSession;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSession;

  /**
   * Shared by the insert and update binds (toJson6) and by every read (fromJson6), so the stored
   * text format and the parsed format stay paired.
   */
  private final ModelListConverter converter;

  public SessionDaoImpl(RoomDatabase __db) {
    this.converter = new ModelListConverter();
    this.__db = __db;
    this.__insertionAdapterOfSession = new EntityInsertionAdapter<Session>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes an insert whose sessionId already exists overwrite that row instead of
        // failing; nullif(?, 0) sends NULL rather than 0 for the id column.
        return "INSERT OR REPLACE INTO `new_session_table` (`sessionId`,`sessionTitle`,`sessionTime`,`timezoneId`,`sessionMetaData`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Session value) {
        // Parameter positions must follow the column order in createQuery: 1 id, 2 title, 3 time,
        // 4 timezone, 5 metadata.
        stmt.bindLong(1, value.getSessionId());
        stmt.bindString(2, value.getSessionTitle());
        stmt.bindLong(3, value.getSessionTime());
        stmt.bindString(4, value.getTimezoneId());
        final String _tmp;
        _tmp = converter.toJson6(value.getSessionMetaData());
        // A null JSON result is bound as SQL NULL explicitly, so the column reads back as NULL and
        // the queries skip fromJson6 for it.
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      protected String createQuery() {
        // Only the id is bound, so a Session with matching sessionId but different other fields is
        // still deleted.
        return "DELETE FROM `new_session_table` WHERE `sessionId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Session value) {
        stmt.bindLong(1, value.getSessionId());
      }
    };
    this.__updateAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint failure abort this statement with an error; a sessionId with
        // no matching row changes nothing.
        return "UPDATE OR ABORT `new_session_table` SET `sessionId` = ?,`sessionTitle` = ?,`sessionTime` = ?,`timezoneId` = ?,`sessionMetaData` = ? WHERE `sessionId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Session value) {
        stmt.bindLong(1, value.getSessionId());
        stmt.bindString(2, value.getSessionTitle());
        stmt.bindLong(3, value.getSessionTime());
        stmt.bindString(4, value.getTimezoneId());
        final String _tmp;
        _tmp = converter.toJson6(value.getSessionMetaData());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // Parameter 6 is the WHERE key and repeats the id bound at 1, so the row is found and
        // rewritten under the same key.
        stmt.bindLong(6, value.getSessionId());
      }
    };
  }

  /**
   * Collections.emptyList returns a shared immutable list, so callers cannot add to the result.
   */
  public static List emptySessions(){
    return Collections.emptyList();
  }
  @Override
  public long insert(final Session session) {
    // Room's guard that throws if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the row just written; on a replace this is the id of the new row.
      long _result = __insertionAdapterOfSession.insertAndReturnId(session);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs even when the insert throws; without setTransactionSuccessful having been reached,
      // the transaction is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Session session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the session's id and runs the delete; no matching row deletes nothing and raises no
      // error.
      __deletionAdapterOfSession.handle(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Session session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so callers cannot tell whether any row matched.
      __updateAdapterOfSession.handle(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Session findById(final long id) {
    final String _sql = "SELECT * FROM new_session_table WHERE sessionId = ? ";
    // Takes a pooled statement with one argument slot; it must be released, which the inner
    // finally does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Argument indices start at 1, matching the single ? in the query.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // false means the cursor is not copied into memory first, and null means no cancellation
      // signal.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Column positions are looked up once by name before reading rows; a missing column throws
        // rather than reading the wrong field.
        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
        final int _cursorIndexOfSessionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTitle");
        final int _cursorIndexOfSessionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTime");
        final int _cursorIndexOfTimezoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "timezoneId");
        final int _cursorIndexOfSessionMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionMetaData");
        final Session _result;
        // Only the first row is read; an empty result makes the method return null.
        if(_cursor.moveToFirst()) {
          final int _tmpSessionId;
          _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
          final String _tmpSessionTitle;
          _tmpSessionTitle = _cursor.getString(_cursorIndexOfSessionTitle);
          final long _tmpSessionTime;
          _tmpSessionTime = _cursor.getLong(_cursorIndexOfSessionTime);
          final String _tmpTimezoneId;
          _tmpTimezoneId = _cursor.getString(_cursorIndexOfTimezoneId);
          final List _tmpSessionMetaData;
          final String _tmp;
          // A SQL NULL metadata column stays null here instead of being passed to fromJson6.
          if (_cursor.isNull(_cursorIndexOfSessionMetaData)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfSessionMetaData);
          }
          if(_tmp!=null){
            _tmpSessionMetaData = converter.fromJson6(_tmp);
          } else {
            _tmpSessionMetaData = null;
          }
          // Arguments follow the constructor order id, title, time, timezone, metadata.
          _result = new Session(_tmpSessionId,_tmpSessionTitle,_tmpSessionTime,_tmpTimezoneId,_tmpSessionMetaData);
        } else {
          _result = null;
        }
        // Marked successful only after the row is mapped, so an exception during mapping ends the
        // transaction without committing.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Closes the cursor and returns the statement to the pool even on an exception, before the
        // outer finally ends the transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Session findByTitle(final String t) {
    // Matches the title exactly; if several rows share it, the first row SQLite returns is used,
    // and without ORDER BY that order is not defined.
    final String _sql = "SELECT * FROM new_session_table WHERE sessionTitle = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, t);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
        final int _cursorIndexOfSessionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTitle");
        final int _cursorIndexOfSessionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTime");
        final int _cursorIndexOfTimezoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "timezoneId");
        final int _cursorIndexOfSessionMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionMetaData");
        final Session _result;
        // As in findById, no matching row returns null rather than throwing.
        if(_cursor.moveToFirst()) {
          final int _tmpSessionId;
          _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
          final String _tmpSessionTitle;
          _tmpSessionTitle = _cursor.getString(_cursorIndexOfSessionTitle);
          final long _tmpSessionTime;
          _tmpSessionTime = _cursor.getLong(_cursorIndexOfSessionTime);
          final String _tmpTimezoneId;
          _tmpTimezoneId = _cursor.getString(_cursorIndexOfTimezoneId);
          final List _tmpSessionMetaData;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfSessionMetaData)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfSessionMetaData);
          }
          if(_tmp!=null){
            _tmpSessionMetaData = converter.fromJson6(_tmp);
          } else {
            _tmpSessionMetaData = null;
          }
          _result = new Session(_tmpSessionId,_tmpSessionTitle,_tmpSessionTime,_tmpTimezoneId,_tmpSessionMetaData);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Session> getAll() {
    final String _sql = "SELECT * FROM new_session_table";
    // Acquired with zero argument slots because the query has no ? placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
        final int _cursorIndexOfSessionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTitle");
        final int _cursorIndexOfSessionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTime");
        final int _cursorIndexOfTimezoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "timezoneId");
        final int _cursorIndexOfSessionMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionMetaData");
        // Presized to the row count; an empty table yields an empty list, never null.
        final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
        // The cursor starts before the first row, so moveToNext visits each row exactly once, in
        // the order SQLite returns them.
        while(_cursor.moveToNext()) {
          final Session _item;
          final int _tmpSessionId;
          _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
          final String _tmpSessionTitle;
          _tmpSessionTitle = _cursor.getString(_cursorIndexOfSessionTitle);
          final long _tmpSessionTime;
          _tmpSessionTime = _cursor.getLong(_cursorIndexOfSessionTime);
          final String _tmpTimezoneId;
          _tmpTimezoneId = _cursor.getString(_cursorIndexOfTimezoneId);
          final List _tmpSessionMetaData;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfSessionMetaData)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfSessionMetaData);
          }

          // Rows whose metadata column is NULL produce a Session with null metadata rather than an
          // empty list.
          if(_tmp!=null){
            _tmpSessionMetaData = converter.fromJson6(_tmp);
          } else {
            _tmpSessionMetaData = null;
          }
          _item = new Session(_tmpSessionId,_tmpSessionTitle,_tmpSessionTime,_tmpTimezoneId,_tmpSessionMetaData);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        // The list is only returned after all rows are mapped; an exception mid-loop discards it
        // and rolls back.
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
