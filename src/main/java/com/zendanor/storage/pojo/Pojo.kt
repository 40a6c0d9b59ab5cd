/*
 * Saves any object as Gson JSON text in a two-column SQLite table, keyed by a string, through
 * DatabaseHandler. The constructor makes sure the table exists before any other call.
 * insertOrUpdate tries an update and inserts only when no row matched. isExist and get both go
 * through read, which pulls the stored text for one key. Because the key column is the primary
 * key, each key holds at most one value.
 */
package com.zendanor.storage.pojo

import android.content.ContentValues
import android.content.Context
import com.google.gson.Gson
import com.zendanor.storage.exceptions.SqlDatabaseException
import com.zendanor.storage.sql.CursorCallback
import com.zendanor.storage.sql.DatabaseHandler
import com.zendanor.storage.sql.EasyCursor

/**
 * Stores objects as JSON under a string key.
 */
class Pojo(context: Context) {

    companion object {
        private const val DATABASE_NAME = "pojo_store"
        private const val TABLE = "pojos"
        private const val KEY = "key"
        private const val VALUE = "value"
    }

    private val gson = Gson()
    private val databaseHandler = DatabaseHandler(context, DATABASE_NAME)

    init {
        // CREATE TABLE IF NOT EXISTS in DatabaseHandler makes this harmless when several instances
        // open the same store.
        databaseHandler.createTable(TABLE, arrayOf(KEY, VALUE), KEY)
    }

    private fun read(key: String): String? {
        var json: String? = null
        // The key is passed as a bound argument rather than pasted into the SQL, and the backticks
        // quote the column name.
        databaseHandler.query(TABLE, "`$KEY`=?", arrayOf(key), object : CursorCallback {
            override fun onCursorQueried(cursor: EasyCursor) {
                // Only the first row is read, since the primary key allows no second row for the
                // same key.
                if (cursor.cursor.moveToFirst()) json = cursor.getString(VALUE)
            }
        })
        return json
    }

    fun isExist(key: String): Boolean = read(key) != null

    fun insertOrUpdate(key: String, value: Any) {
        val values = ContentValues()
        values.put(KEY, key)
        values.put(VALUE, gson.toJson(value))
        // update returns the number of rows it changed, so 0 means the key is new and needs an
        // insert.
        if (databaseHandler.update(TABLE, values, "`$KEY`=?", arrayOf(key)) == 0) {
            databaseHandler.insert(TABLE, values)
        }
    }

    fun delete(key: String) {
        // Deleting a key that was never stored changes no rows and raises no error.
        databaseHandler.delete(TABLE, "`$KEY`=?", arrayOf(key))
    }

    /**
     * Throws SqlDatabaseException when nothing is stored under key.
     */
    fun <T> get(key: String, type: Class<T>): T {
        val json = read(key) ?: throw SqlDatabaseException("no value for $key")
        // Gson builds a fresh instance from the stored JSON, so later changes to the returned
        // object are not saved until insertOrUpdate runs again.
        return gson.fromJson(json, type)
    }
}
