/*
 * Wraps a Cursor so string columns are read by name, and walks the rows, giving the listener this
 * same wrapper each time.
 */
package com.zendanor.storage.sql

import android.database.Cursor

/**
 * A query result read by column name.
 */
class EasyCursor(val cursor: Cursor) {

    fun getString(column: String): String? = cursor.getString(cursor.getColumnIndexOrThrow(column))

    fun iterate(listener: IterateListener) {
        while (cursor.moveToNext()) {
            listener.onNext(this)
        }
    }
}
