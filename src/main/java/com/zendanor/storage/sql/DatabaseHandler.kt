/*
 * Opens one SQLite database at a fixed version 1 and leaves the schema to createTable calls made
 * at runtime. insert, update and delete return Android's row id or row count unchanged. query
 * keeps the cursor open only while the callback runs.
 */
package com.zendanor.storage.sql

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * One SQLite database whose tables are created on demand; every column is TEXT.
 */
class DatabaseHandler(context: Context, databaseName: String) :
    SQLiteOpenHelper(context, databaseName, null, 1) {

    /**
     * Left empty because callers create their tables through createTable after the database opens.
     */
    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun createTable(tableName: String, columns: Array<String>, primaryKey: String?) {
        // For columns key and value with primary key key, this yields "`key` TEXT,`value` TEXT,
        // PRIMARY KEY(`key`)".
        val definition = columns.joinToString(",") { "`$it` TEXT" } +
                (if (primaryKey != null) ", PRIMARY KEY(`$primaryKey`)" else "")
        // If a table of that name already exists, it is kept as it is, even when its columns
        // differ.
        writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS `$tableName` ($definition)")
    }

    /**
     * Android returns the new row id, or -1 when the insert fails.
     */
    fun insert(tableName: String, values: ContentValues): Long =
        writableDatabase.insert(tableName, null, values)

    fun update(tableName: String, values: ContentValues, whereClause: String, whereArgs: Array<String>): Int =
        writableDatabase.update(tableName, values, whereClause, whereArgs)

    fun delete(tableName: String, whereClause: String, whereArgs: Array<String>): Int =
        writableDatabase.delete(tableName, whereClause, whereArgs)

    fun query(tableName: String, selection: String, selectionArgs: Array<String>, callback: CursorCallback) {
        // Passing null for the columns selects all of them, and use closes the cursor once the
        // callback returns, so the EasyCursor must not be kept past it.
        readableDatabase.query(tableName, null, selection, selectionArgs, null, null, null).use {
            callback.onCursorQueried(EasyCursor(it))
        }
    }
}
