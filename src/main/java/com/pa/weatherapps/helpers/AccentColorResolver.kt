/*
 * Keeps a counter in the private "FOTOCAST_PREF" preferences file, reading 3 when nothing is
 * stored, and lets callers reset it to 3 or add to it.
 */
package com.pa.weatherapps.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the remaining premium custom notification count in shared preferences.
 */
class AccentColorResolver(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_CLOUD_KEY, Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor = prefs.edit()

    val notificationCount: Int
        get() = prefs.getInt(PREF_PREMIUM_CUSTOM_NOTICOUNT, 3)

    @SuppressLint("CommitPrefEdits")
    fun resetNotificationCount() {
        editor.putInt(PREF_PREMIUM_CUSTOM_NOTICOUNT, 3)
        editor.commit()
    }

    @SuppressLint("CommitPrefEdits")
    fun addNotificationCount(count: Int) {
        // Reads the current value and writes the sum, so 3 plus 2 stores 5 and a negative count
        // lowers it; commit writes synchronously through the shared editor.
        editor.putInt(PREF_PREMIUM_CUSTOM_NOTICOUNT, notificationCount + count)
        editor.commit()
    }

    companion object {
        private const val PREF_CLOUD_KEY = "FOTOCAST_PREF"
        private const val PREF_PREMIUM_CUSTOM_NOTICOUNT = "pref_premium_custom_noti_count"
    }
}
