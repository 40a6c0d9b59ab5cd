/*
 * Opens a private SharedPreferences file by name and keeps it alongside one editor, created once
 * here, for reading and writing values.
 */
package com.zendanor.storage.prefs

import android.content.Context
import android.content.SharedPreferences
import com.zendanor.storage.exceptions.InvalidPrefNameException

class BasePrefs @Throws(InvalidPrefNameException::class)
constructor(context: Context, sharedPreferenceName: String) {
    var prefs: SharedPreferences
    var editor: SharedPreferences.Editor

    init {
        // Rejects only an empty name; a blank name such as spaces passes this check.
        if (sharedPreferenceName.length <= 0) {
            throw InvalidPrefNameException("empty preference name of length " + sharedPreferenceName.length)
        }

        prefs = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE)
        editor = prefs.edit()
    }
}
