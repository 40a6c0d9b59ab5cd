/*
 * Performs the scheduled automatic backup of app data to the user's Google Drive when auto-export
 * is enabled and the user is premium, and keeps the alarm that triggers it armed or cancelled.
 * doWork checks preferences and connectivity, then checkIfUserHasLoggedIn picks between exporting
 * and a prompt notification and re-arms the alarm. The export path runs startExport,
 * BackupHelper.exportAll, exportToGoogleDrive and uploadToDrive in turn. Each step continues from
 * the previous step's success callback and falls back to the default notification on failure.
 * DriveUploader's completion callback posts the done notification through showNotification.
 */
package com.pa.weatherapps.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import app.res.ColorRes
import app.res.DrawableRes
import app.res.ResourceIds2
import com.pa.weatherapps.activity.ExportDataToGDriveActivity
import com.pa.weatherapps.helpers.BackupHelper
import com.pa.weatherapps.helpers.DriveUploader
import com.pa.weatherapps.helpers.FileEntry
import com.pa.weatherapps.helpers.PermissionHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import java.io.File
import java.util.Objects

class DataExportToGDriveWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private const val TAG = "DataExGDri1"
    }

    /**
     * Read once when the worker is constructed, so a sign-in made later is not seen during this
     * run.
     */
    private val signedInAccount: GoogleSignInAccount?
    private var cachedItems = arrayOf<String>()

    init {
        signedInAccount = GoogleSignIn.getLastSignedInAccount(context)
    }

    /**
     * With callAgain true the export alarm is re-armed with interval; with false it is cancelled
     * and interval is ignored.
     */
    private fun setDataExportServiceAlarm(callAgain: Boolean, interval: Long) {
        if (callAgain) {
            ServicesAlarmBroadcastReceiverT.setDataExportServiceAlarm(context.applicationContext, interval)
        } else {
            ServicesAlarmBroadcastReceiverT.cancelDataExportServiceAlarm(context)
        }
    }

    private fun checkIfUserHasLoggedIn() {
        Log.e(TAG, "checkIfUserHasLoggedIn:" + signedInAccount)
        if (signedInAccount != null) {
            startExport()
        } else {
            showNotification(
                context.resources.getString(ResourceIds2.defaultExportTitle),
                context.resources.getString(ResourceIds2.defaultExportText)
            )
        }
        // Runs after either branch, so the alarm is re-armed with an interval of 0 whether or not
        // an export was started.
        setDataExportServiceAlarm(true, 0L)
    }

    /**
     * Posts under the fixed id 1010, so each call replaces the previous export notification
     * instead of stacking. Tapping it opens ExportDataToGDriveActivity through a back stack built
     * by TaskStackBuilder.
     */
    private fun showNotification(
        title: String,
        content: String
    ) {
        val systemService = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. Creating a channel again with the same id on each
        // call is allowed and keeps the user's settings for the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "export_g_drive",
                "Data export to G Drive",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Automatic Data backup to G drive "
            channel.enableLights(true)
            channel.lightColor = -0x10000
            channel.vibrationPattern =
                longArrayOf(0, 1000, 500, 1000)
            channel.enableVibration(true)
            systemService.createNotificationChannel(channel)
        }
        val intent = Intent(context, ExportDataToGDriveActivity::class.java)
        val create = TaskStackBuilder.create(context)
        create.addNextIntent(intent)
        val pendingIntent: PendingIntent? =
            create.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val decodeResource: Bitmap? = BitmapFactory.decodeResource(
            context.resources,
            DrawableRes.notificationLargeIcon
        )
        val build: Notification = NotificationCompat.Builder(context, "export_g_drive")
            .setColor(ContextCompat.getColor(context, ColorRes.notificationColor))
            .setSmallIcon(DrawableRes.notificationSmallIcon)
            .setLargeIcon(decodeResource)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(title))
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setContentIntent(pendingIntent)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setPriority(Notification.PRIORITY_MAX)
            .build()
        systemService.notify(1010, build)
    }

    /**
     * Loads the permission list if needed. An empty list lets the export run, while a non-empty
     * one only shows the default notification; for example, if storagePermissions returns two
     * names, no backup is made.
     */
    private fun startExport() {
        if (cachedItems.isEmpty()) {
            loadPermissions()
        }
        if (cachedItems.isEmpty()) {
            checkDriveAccess()
        } else {
            showDefaultNotification()
        }
    }

    private fun isPlayServicesAvailable(): Boolean {
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    private fun loadPermissions() {
        if (cachedItems.isEmpty()) {
            cachedItems = PermissionHelper().storagePermissions
        }
    }

    private fun showDefaultNotification() {
        showNotification(
            context.resources.getString(ResourceIds2.defaultExportTitle),
            context.resources.getString(ResourceIds2.defaultExportText)
        )
    }

    /**
     * Writes a local backup first; its success callback continues to the Drive upload, which then
     * looks up the latest backup file.
     */
    private fun checkDriveAccess() {
        BackupHelper().exportAll(context, object : BackupHelper.ExportCallback {
            override fun onSuccess() {
                exportToGoogleDrive()
            }

            override fun onError(str: String) {
                showDefaultNotification()
            }
        })
    }

    /**
     * Uploads only the newest backup file. requireNonNull throws NullPointerException when no
     * backup is found, so that case ends in an exception rather than the default notification. A
     * found path that no longer exists leaves the list empty and falls through to the default
     * notification.
     */
    private fun uploadToDrive(googleSignInAccount: GoogleSignInAccount?) {
        if (googleSignInAccount == null) {
            showDefaultNotification()
            return
        }
        val arrayList = ArrayList<FileEntry>()
        val latestBackup = BackupHelper().findLatestBackupFile(context)
        Objects.requireNonNull<Any?>(latestBackup)
        val absolutePath = latestBackup.absolutePath
        if (File(absolutePath).exists()) {
            arrayList.add(FileEntry(absolutePath, 0))
        }
        if (arrayList.size > 0) {
            // DRIVE_FILE limits access to files this app creates or opens.
            val singleton = DriveScopes.DRIVE_FILE
            val usingOAuth2 = GoogleAccountCredential.usingOAuth2(
                context,
                setOf(singleton)
            )
            usingOAuth2.selectedAccount = googleSignInAccount.account
            // Gives the uploader the Drive client and the file list; its completion lambda posts
            // the export-done notification.
            DriveUploader(
                Drive.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    GsonFactory(),
                    usingOAuth2
                ).setApplicationName("Drive API Migration").build(),
                arrayList
            ) { showExportResult() }.start()
            return
        }
        showDefaultNotification()
    }

    /**
     * Picks the monthly title when the frequency preference equals Monthly, ignoring case. Any
     * other value, including a null stored value, gets the other title.
     */
    private fun showExportResult() {
        showNotification(
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(
                        context.resources.getString(ResourceIds2.exportFrequencyPrefKey),
                        context.resources.getString(ResourceIds2.defaultExportFrequency)
                    ).equals(
                        "Monthly",
                        ignoreCase = true
                    )
            ) context.resources.getString(ResourceIds2.monthlyExportTitle) else context.resources.getString(
                ResourceIds2.otherExportTitle
            ),
            context.resources.getString(ResourceIds2.exportDoneText)
        )
    }

    /**
     * Every path returns success; the timing of later runs is set through the alarm.
     */
    override fun doWork(): ListenableWorker.Result {
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.resources.getString(ResourceIds2.autoExportPrefKey), false) &&
            WeatherUtilities.isPremium(context)
        ) {
            if (!WeatherUtilities.isNetworkAvailable(context)) {
                // Re-arms the alarm so the export is retried in 300000 ms.
                setDataExportServiceAlarm(true, 300000L)
                return ListenableWorker.Result.success()
            }

            checkIfUserHasLoggedIn()
        } else {
            // With auto-export off or no premium, the alarm is cancelled so it stops triggering
            // this worker.
            setDataExportServiceAlarm(false, 0L)
        }
        return ListenableWorker.Result.success()
    }

    /**
     * Called from the backup success callback in checkDriveAccess. It uploads only when Google
     * Play services report SUCCESS, and otherwise shows the default notification.
     */
    fun exportToGoogleDrive() {
        if (isPlayServicesAvailable()) {
            Log.d(
                TAG,
                "exportToGoogleDriveClicked: google play services available"
            )
            uploadToDrive(signedInAccount)
        } else {
            showDefaultNotification()
        }
    }
}
