/*
 * Builds the runtime permission lists the app requests and checks which are granted, varying by
 * API level: storage permissions appear only below Android 10 (Q) and the notification permission
 * only from Android 13 (TIRAMISU). It also decides whether any custom alert is switched on,
 * combining boolean and string preferences, premium status and selected rows of WeatherDatabase's
 * custom alerts, and it can reset all of them. Both alert methods do nothing below TIRAMISU. The
 * class keeps no state; each check takes its context as an argument.
 */
package com.pa.weatherapps.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.database.WeatherDatabase
import app.res.ResourceIds2

class PermissionHelper {
    /**
     * Below Q, camera is requested together with external storage read and write; from Q on, only
     * the camera permission is listed.
     */
    val cameraPermissions: Array<String>
        get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        } else {
            arrayOf(Manifest.permission.CAMERA)
        }

    fun getLocationPermissions(): Array<String> {
        return arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
    }

    fun getLocationAndStoragePermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        } else {
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        }
    }

    /**
     * Before TIRAMISU the list is empty, so a request built from it asks for nothing.
     */
    val notificationPermissions: Array<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.POST_NOTIFICATIONS
            )
        } else {
            arrayOf()
        }

    /**
     * From Q on the list is empty; below Q it holds external storage read and write, the same
     * extra entries cameraPermissions adds there.
     */
    val storagePermissions: Array<String>
        get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            arrayOf()
        }

    /**
     * True when either fine or coarse location is granted, so approximate location alone passes.
     */
    fun hasLocationPermission(context: Context): Boolean {
        return (ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * True when fine or coarse is not granted, plus READ_EXTERNAL_STORAGE below Q. Example: with
     * only coarse granted, hasLocationPermission returns true while this also returns true.
     */
    fun isLocationPermissionMissing(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        context, Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Below TIRAMISU this returns true without a check, since POST_NOTIFICATIONS is a runtime
     * permission only from that level.
     */
    fun hasNotificationPermission(context: Context): Boolean {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Returns false below TIRAMISU without reading preferences or the database; otherwise any one
     * enabled source is enough.
     */
    fun hasCustomAlertsEnabled(context: Context): Boolean {
        var isEnabled = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context)

            val warnings = sharedPreferences.getBoolean(
                context.resources.getString(ResourceIds2.prefWarningsKey),
                false
            )
            val change = sharedPreferences.getBoolean(
                context.resources.getString(ResourceIds2.prefChangeKey),
                false
            )
            val windChange = sharedPreferences.getBoolean(
                context.resources.getString(ResourceIds2.prefWindChangeKey),
                false
            )

            var lightning = sharedPreferences.getBoolean(
                context.resources.getString(ResourceIds2.prefLightningKey),
                false
            )
            var presence = sharedPreferences.getBoolean(
                context.resources.getString(ResourceIds2.prefPresenceKey),
                false
            )
            var summaries = sharedPreferences.getBoolean(
                context.resources.getString(ResourceIds2.prefSummariesKey),
                false
            )
            // A missing precipitation key reads back as the off value, so only a stored different
            // choice counts as enabled.
            var precipitation = sharedPreferences.getString(
                context.resources.getString(ResourceIds2.prefPrecipitationKey),
                context.resources.getString(ResourceIds2.prefPrecipitationOff)
            )
            // these three only count for premium users
            val isPremium = WeatherUtilities.isPremium(context)
            if (!isPremium) {
                lightning = false
                presence = false
                summaries = false
            }

            //CUSTOM SELECTED ALERTS
            val database = WeatherDatabase(context)
            // Each row whose selected column is 1 adds an entry; only whether the list ends up
            // non-empty is used below.
            val apps = database.customAlertsCursor
            val selectedAlertKeys = ArrayList<Boolean>()
            while (apps.moveToNext()) {
                val isSelected =
                    apps.getInt(apps.getColumnIndex("selected"))
                if (isSelected == 1) {
                    selectedAlertKeys.add(true)
                }
            }
            // The cursor and database are closed before the decision, which uses only the values
            // already read.
            apps.close()
            database.close()
            // Example: a non-premium user with only lightning stored as true gets false, because
            // lightning was cleared above, unless some custom alert row is selected.
            if (warnings || change || windChange) {
                isEnabled = true
            } else if (lightning || presence || summaries) {
                isEnabled = true
            } else if (precipitation != context.resources.getString(ResourceIds2.prefPrecipitationOff)) {
                isEnabled = true
            } else if (selectedAlertKeys.isNotEmpty()) {
                isEnabled = true
            }
        }
        return isEnabled
    }

    /**
     * Writes false to all six alert flags and the off value for precipitation, and deletes the
     * custom alert rows, undoing every source hasCustomAlertsEnabled checks; nothing happens below
     * TIRAMISU.
     */
    fun resetPreferences(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context)
            val editor = sharedPreferences.edit()

            editor.putBoolean(context.resources.getString(ResourceIds2.prefWarningsKey), false)
            editor.putBoolean(context.resources.getString(ResourceIds2.prefChangeKey), false)
            editor.putBoolean(context.resources.getString(ResourceIds2.prefWindChangeKey), false)

            editor.putBoolean(context.resources.getString(ResourceIds2.prefLightningKey), false)
            editor.putBoolean(context.resources.getString(ResourceIds2.prefPresenceKey), false)
            editor.putBoolean(context.resources.getString(ResourceIds2.prefSummariesKey), false)
            editor.putString(
                context.resources.getString(ResourceIds2.prefPrecipitationKey),
                context.resources.getString(ResourceIds2.prefPrecipitationOff)
            )

            //DATABASE
            val database = WeatherDatabase(context)
            val count = database.deleteCustomAlerts()
            Log.e(TAG, "customAlerts:count$count")
            database.close()

            // The preference edits become visible only here, after the database rows are deleted;
            // apply writes to disk asynchronously.
            editor.apply()
        }
    }

    companion object {
        private const val TAG = "MyPerHelper1"
    }
}
