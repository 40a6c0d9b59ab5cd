/*
 * Runs MyLocationWorker2 as unique background work and reacts to its final state for one widget.
 * On success, the coordinates, name and country code from the worker's output data are saved as
 * location 0 in WeatherDatabase along with a looked-up time zone. The alerts worker is then
 * enqueued and notification 1 is cancelled. On failure, an error code is read and the widget is
 * refreshed with a location message. Two requests are enqueued but only the first is observed, and
 * the database and widget work runs on new threads.
 */
package com.pa.weatherapps.helpers

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.astro.TimeZoneLookup
import app.database.WeatherDatabase
import app.res.ResourceIds2
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import com.pa.weatherapps.service.MyLocationWorker2
import java.util.concurrent.TimeUnit
import widget.FreeWidgetUpdater

/**
 * Runs [MyLocationWorker2] and stores the found location for the widget,
 * or shows the location error on the widget.
 */
class LiveLocationFetcher(private val context: Context, private val widgetID: Int) {
    /**
     * REPLACE cancels any unfinished work already queued under the same unique name, so repeated
     * calls leave one pending request per name.
     */
    fun scheduleLocationWork() {
        val myLocationWorker: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(MyLocationWorker2::class.java)
                .addTag("MyLocationWorker2_TAG")
                .build()
        val workManager = WorkManager.getInstance(context.applicationContext)
        workManager.enqueueUniqueWork(
            "My_Location_Worker",
            ExistingWorkPolicy.REPLACE,
            myLocationWorker
        )
        // The second request has its own unique name and tag, is not observed here, and its delay
        // is given in seconds.
        val myLocationWorker2: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(MyLocationWorker2::class.java)
                .addTag("MyLocationWorker2_TAG2")
                .setInitialDelay(86400000000L, TimeUnit.SECONDS)
                .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            "My_Location_Worker2",
            ExistingWorkPolicy.REPLACE,
            myLocationWorker2
        )
        // observeForever needs no lifecycle owner, so this plain class can watch the request;
        // LiveData calls the observer on the main thread for each state change.
        workManager.getWorkInfoByIdLiveData(myLocationWorker.id)
            .observeForever(Observer<WorkInfo?> { workInfo ->
                if (workInfo != null && workInfo.state != null) {
                    // isFinished is also true for FAILED and CANCELLED, so the SUCCEEDED test
                    // picks out success; CANCELLED ends up in the final logging branch.
                    if (workInfo.state.isFinished && workInfo.state == WorkInfo.State.SUCCEEDED) {
                        Log.d(
                            TAG,
                            "Worker: Result:SUCCEEDED"
                        )
                        // 200.0 lies outside every valid latitude and longitude, so a missing
                        // output key yields an impossible coordinate rather than 0.0.
                        val latitude = workInfo.outputData.getDouble(
                            "LOCATION_LATITUDE",
                            200.0
                        )
                        val longitude = workInfo.outputData.getDouble(
                            "LOCATION_LONGITUDE",
                            200.0
                        )
                        val name = workInfo.outputData.getString(
                            "LOCATION_NAME"
                        )
                        val countryCode = workInfo.outputData.getString(
                            "LOCATION_COUNTRY_CODE"
                        )
                        Log.d(TAG, "latitude - $latitude")
                        Log.d(TAG, "latitude - $longitude")
                        Log.d(TAG, "name - $name")
                        Log.d(TAG, "countryCode - $countryCode")
                        updateWidgetWithLocation(
                            latitude, longitude, name ?: "", countryCode ?: ""
                        )
                    } else if (workInfo.state == WorkInfo.State.FAILED) {
                        // When the worker set no code, -104 is used; it matches none of the cases
                        // in showLocationError and so gets the generic error text.
                        val responseCode = workInfo.outputData.getInt(
                            "LOCATION_ISSUE",
                            -104
                        )
                        Log.d(
                            TAG,
                            "Worker: Result:FAILED - $responseCode"
                        )
                        showLocationError(responseCode)
                    } else {
                        Log.d(
                            TAG,
                            "Worker: Result:" + workInfo.state
                        )
                    }
                }
            })
    }

    private fun updateWidgetWithLocation(
        latitude: Double,
        longitude: Double,
        name: String,
        countryCode: String
    ) {
        // The try only covers creating and starting the thread; an exception thrown inside the
        // thread body is not caught here.
        try {
            Thread {
                Log.e(TAG, "updateWidget:")
                val mTimeZone = TimeZoneLookup.getTimeZoneId(latitude, longitude)
                val weatherDatabase = WeatherDatabase(context)
                weatherDatabase.saveLocation(
                    0, latitude, longitude,
                    name, mTimeZone
                )
                weatherDatabase.updateLocationName(0, countryCode, "")
                weatherDatabase.close()
                ServicesAlarmBroadcastReceiverT.enqueueAppAlertsWorker(
                    context,
                    0, widgetID,
                    200.0, 200.0
                )
                cancelNotification()
            }.start()
        } catch (e: Exception) {
            Log.e(TAG, "updateWidget:error" + e.localizedMessage)
        }
    }

    private fun showLocationError(responseCode: Int) {
        try {
            Thread {
                // Maps the worker's code to a string resource, for example -102 to
                // locationError102 and any unlisted code to genericError.
                val response: String = when (responseCode) {
                    -103 -> context.resources.getString(ResourceIds2.locationError103)
                    -101 -> context.resources.getString(ResourceIds2.locationError101)
                    -102 -> context.resources.getString(ResourceIds2.locationError102)
                    else -> context.resources.getString(ResourceIds2.genericError)
                }
                Log.e(TAG, "updateWidget:$response")
                val applicationContext =
                    context.applicationContext
                val message = context.resources.getString(ResourceIds2.locationWidgetMessage)
                FreeWidgetUpdater(applicationContext, message).updateWidgetsForCode(widgetID)
            }.start()
        } catch (e: Exception) {
            Log.e(TAG, "updateWidget:error" + e.localizedMessage)
        }
    }

    /**
     * Cancels the notification with id 1 once the location has been saved; it runs on the thread
     * started in updateWidgetWithLocation.
     */
    private fun cancelNotification() {
        Log.e(TAG, "cancelNotification:")
        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(1)
    }

    companion object {
        private const val TAG = "MyLocWorkerH2"
    }
}
