/*
 * A WorkManager coroutine worker that finds the device position and returns it, with a place name
 * and country code, as output Data. doWork first checks that GPS is on, that foreground location
 * permission is granted and, on Android 10 and later, that background permission is granted,
 * failing with a distinct LOCATION_ISSUE code for each. It then moves to the IO dispatcher and
 * tries the fused provider's last known location, falling back to a fresh balanced-power fix when
 * none is cached. Whichever fix is found is reverse-geocoded to one address, and the most specific
 * usable place name is chosen from it. If no fix can be obtained the worker fails with code -104.
 */
package com.pa.weatherapps.service

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import com.pa.weatherapps.helpers.WeatherUtilities
import app.res.ResourceIds2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import java.io.IOException
import java.util.Locale

class MyLocationWorker2(private val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams){
    private val DEBUG_TAG = "MyLocWorker2"
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val locationClient: FusedLocationProviderClient
        /**
         * The val declared just above has no initializer, so Kotlin requires it to be assigned in
         * this init block; doWork only reads it afterwards.
         */
        init {
            Log.e(DEBUG_TAG, "Init:")
            locationClient = LocationServices.getFusedLocationProviderClient(context)
        }

    /**
     * Failure codes are checked in a fixed order, so the first failing check decides the result:
     * -101 GPS off, -103 no foreground permission, -102 no background permission, -104 no fix. For
     * example, with GPS off and no permissions the output is -101.
     */
    override suspend fun doWork(): Result {
        Log.e(DEBUG_TAG, "doWork:")
        val resultData: Data
        if (!WeatherUtilities.isGpsEnabled(context)) {
            Log.e(DEBUG_TAG, "Gps:Not:Enabled")
            resultData = Data.Builder()
                .putInt("LOCATION_ISSUE", -101)
                .build()
            return Result.failure(resultData)
        }
        // The check fails only when both fine and coarse permission are denied; either one alone
        // is enough to continue.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            Log.e(DEBUG_TAG, "doWork:Permission:Issue")
            resultData = Data.Builder()
                .putInt("LOCATION_ISSUE", -103)
                .build()
            return Result.failure(resultData)
        }
        // Background location permission exists only from API 29 (Q), so on older devices this
        // check is skipped.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            Log.e(DEBUG_TAG, "doWork:Bg_Permission:Issue")
            resultData = Data.Builder()
                .putInt("LOCATION_ISSUE", -102)
                .build()
            return Result.failure(resultData)
        }
        Log.e(DEBUG_TAG, "doWork:Permission:OK")
        // The body runs on the IO dispatcher because Geocoder.getFromLocation blocks; await
        // suspends on the Play Services Task without blocking a thread. The value of this block is
        // the worker's result.
        return withContext(Dispatchers.IO) {
            val locationClient2 = locationClient
            val targetLocation: Location?
            targetLocation = locationClient2.lastLocation.await()
            if (targetLocation != null) {
                val myLocation = "lastLocation location is \nlat : ${targetLocation.latitude}" +
                    "\nlong : ${targetLocation.longitude}\nfetched at ${System.currentTimeMillis()}"
                Log.e(DEBUG_TAG, "MyLocation: $myLocation")
                val geocoder = Geocoder(context, Locale.getDefault())
                // A geocoder IOException is logged and turned into a null address, so the worker
                // still succeeds, with an empty name and country code.
                val address = try {
                    geocoder.getFromLocation(targetLocation.latitude, targetLocation.longitude, 1)
                } catch (e: IOException) {
                    Log.e(DEBUG_TAG, "Geocoder:lookup:failed", e)
                    null
                }
                var name = ""
                var country = ""
                // When there is no address, name and country stay empty strings in the output.
                if (address != null && address.isNotEmpty()) {
                    Log.e("AwkAlertHelp1", "Address:" + address[0])
                    // Fall back to ever broader place names when a name is missing or too short
                    if (address[0].subLocality == null || address[0].subLocality.length < 2) {
                        name = if (address[0].locality == null || address[0].locality.length < 2) {
                            if (address[0].subAdminArea == null || address[0].subAdminArea.length < 2) {
                                if (address[0].countryName == null || address[0].countryName.length < 2) {
                                    context.getString(ResourceIds2.fallback_location_name)
                                } else {
                                    address[0].countryName
                                }
                            } else {
                                address[0].subAdminArea
                            }
                        } else {
                            address[0].locality
                        }
                    } else {
                        name = address[0].subLocality
                    }
                    // A null country code is stored as an empty string, so the output key is
                    // always present on success.
                    country = address[0].countryCode ?: ""
                    Log.e("AwkAlertHelp1", "getCountryCode:$country")
                }
                Log.e(DEBUG_TAG, "MyLocation:name $name")
                Log.e(DEBUG_TAG, "MyLocation:country $country")
                // These four keys make up the success output; the failure paths put only
                // LOCATION_ISSUE.
                val resultData = Data.Builder()
                    .putDouble("LOCATION_LATITUDE", targetLocation.latitude)
                    .putDouble("LOCATION_LONGITUDE", targetLocation.longitude)
                    .putString("LOCATION_NAME", name)
                    .putString("LOCATION_COUNTRY_CODE", country)
                    .build()
                // The labelled return leaves the withContext lambda with this value rather than
                // returning from doWork directly.
                return@withContext Result.success(resultData)
            } else {
                // The CancellationTokenSource is not kept, so nothing in this worker cancels the
                // request; await waits until the provider returns a fix or null.
                val currentLocationInfo = locationClient2.getCurrentLocation(
                    LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
                    CancellationTokenSource().token
                ).await()
                // A null current location means the provider could not produce a fix, which leads
                // to the -104 failure.
                if (currentLocationInfo != null) {
                    val myLocation = "currentLocationInfo location is \nlat : ${currentLocationInfo.latitude}" +
                        "\nlong : ${currentLocationInfo.longitude}\nfetched at ${System.currentTimeMillis()}"
                    Log.e(DEBUG_TAG, "MyLocation: $myLocation")
                    val geocoder = Geocoder(context, Locale.getDefault())
                    val address = try {
                        geocoder.getFromLocation(
                            currentLocationInfo.latitude,
                            currentLocationInfo.longitude,
                            1
                        )
                    } catch (e: IOException) {
                        Log.e(DEBUG_TAG, "Geocoder:lookup:failed", e)
                        null
                    }
                    var name = ""
                    var country = ""
                    if (address != null && address.isNotEmpty()) {
                        Log.e("AwkAlertHelp1", "Address:" + address[0])
                        // Fall back to ever broader place names when a name is missing or too short
                        if (address[0].subLocality == null || address[0].subLocality.length < 2) {
                            name =
                                if (address[0].locality == null || address[0].locality.length < 2
                                ) {
                                    if (address[0].subAdminArea == null || address[0].subAdminArea.length < 2) {
                                        if (address[0].countryName == null || address[0].countryName.length < 2) {
                                            context.getString(ResourceIds2.fallback_location_name)
                                        } else {
                                            address[0].countryName
                                        }
                                    } else {
                                        address[0].subAdminArea
                                    }
                                } else {
                                    address[0].locality
                                }
                        } else {
                            name = address[0].subLocality
                        }
                        country = address[0].countryCode ?: ""
                        Log.e("AwkAlertHelp1", "getCountryCode:$country")
                    }
                    Log.e(DEBUG_TAG, "MyLocation:name $name")
                    Log.e(DEBUG_TAG, "MyLocation:country $country")
                    val resultData = Data.Builder()
                        .putDouble("LOCATION_LATITUDE", currentLocationInfo.latitude)
                        .putDouble("LOCATION_LONGITUDE", currentLocationInfo.longitude)
                        .putString("LOCATION_NAME", name)
                        .putString("LOCATION_COUNTRY_CODE", country)
                        .build()
                    Result.success(resultData)
                } else {
                    Log.e(DEBUG_TAG, "doWork:nolocation:null")
                    val resultData = Data.Builder()
                        .putInt("LOCATION_ISSUE", -104)
                        .build()
                    Result.failure(resultData)
                }
            }
        }
    }
}
