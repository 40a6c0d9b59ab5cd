/*
 * Finds the device location through the fused location client and delivers one Location to the
 * listener. checkLocationSettings3() starts the chain: it runs a settings check, then a permission
 * check, then handlePermissionResult(), which asks for either the current or the last known
 * location. Each step falls back to the next. A null or failed current fix asks for the last known
 * location, and a null or failed last location starts periodic updates, whose callback removes
 * itself after the first result. Every step shares the client, callback and request built once in
 * init.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.res.ResourceIds2
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.CancellationTokenSource

class LocationFinder(
    private val activity: Activity,
    private val listener: LocationListener
) {

    /**
     * This is fixed at true, so the update callback always removes itself after its first result.
     */
    private val singleUpdate: Boolean = true

    /**
     * All three are set only by setUpLocationClient() during init. Later methods dereference them
     * with !!, so they rely on that setup having completed.
     */
    private var fusedClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null

    interface LocationListener {
        fun onLocation(location: Location?)
    }

    init {
        Log.i("MtpLocationT3", "MyLocation")
        // A failure here is only logged, which leaves the three fields null.
        try {
            setUpLocationClient()
        } catch (ex: Exception) {
            Log.i("MtpLocationT3", "MyLocation-Exception" + ex.localizedMessage)
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLastKnownLocation() {
        Log.i("MtpLocationT3", "getLastKnownLocation")
        if (!hasCoarsePermission()) {
            Log.i("MtpLocationT3", "getLastKnownLocation: else")
            showLocationError()
            return
        }
        try {
            // A non-null cached fix goes to the listener. A null fix or a failure starts periodic
            // updates, the last fallback in the chain.
            fusedClient!!.lastLocation
                .addOnSuccessListener { location: Location? -> onLastLocationSuccess(this, location) }
                .addOnFailureListener { error: Exception -> onLastLocationFailure(error); startLocationUpdates() }
        } catch (ex: Exception) {
            Log.i("MtpLocationT3", "getLastKnownLocation" + ex.localizedMessage)
            showMessage("GetLastKnownLocation:" + ex.localizedMessage)
        }
    }

    /**
     * Maps the PermissionHelper code. 1 asks for the last known location, which checks coarse
     * permission. 2 asks for the current location, which checks fine permission. -1 shows the
     * permission message, and any other value, such as 3, shows a generic toast. 0 never arrives
     * here because checkLocationPermissions() handles it first.
     */
    private fun handlePermissionResult(result: Int) {
        when (result) {
            1 -> requestLastKnownLocation()
            2 -> requestCurrentLocation()
            -1 -> showLocationError()
            else -> showMessage("Wrong parameter passed")
        }
    }

    private fun setUpLocationClient() {
        Log.i("MtpLocationT3", "initLocationSetUp")
        fusedClient = LocationServices.getFusedLocationProviderClient(activity)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                Log.i("MtpLocationT3", "locationCallback-onLocationResult: $locationResult")
                Log.i("MtpLocationT3", "locationCallback-onLocationResult: " + locationResult.locations)
                // Takes the first non-null entry; an empty list yields null, and that null still
                // reaches the listener. Updates are removed before the listener runs, so a
                // listener that starts a new search is not cut off.
                val location = locationResult.locations.stream().filter { location: Location? -> location != null }.findFirst().orElse(null)
                if (singleUpdate) stopLocationUpdates()
                listener.onLocation(location)
            }
        }
        // High accuracy, with interval, minimum interval and maximum delay all set to 10 * 60 *
        // 1000 = 600,000 ms (ten minutes), so batched delivery is never held past one interval.
        // The same request also feeds the settings check.
        locationRequest = LocationRequest
            .Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, LOCATION_UPDATE_INTERVAL)
            .setWaitForAccurateLocation(false)
            .setMinUpdateIntervalMillis(LOCATION_UPDATE_INTERVAL)
            .setMaxUpdateDelayMillis(LOCATION_UPDATE_INTERVAL)
            .build()
    }

    private fun showMessage(message: String) {
        showToast(message)
    }

    private fun showLocationError() {
        val msg = activity.resources.getString(ResourceIds2.locationPermissionRequired)
        showMessage(msg)
    }

    private fun hasCoarsePermission(): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        Log.i("MtpLocationT3", "startLocationUpdates")
        // Results arrive on the main looper, so the listener may touch views. This registration is
        // what stopLocationUpdates() removes.
        fusedClient!!.requestLocationUpdates(locationRequest!!, locationCallback!!, Looper.getMainLooper())
            .addOnSuccessListener { unused: Void? -> onStartUpdatesSuccess(unused) }
            .addOnFailureListener { e: Exception -> onStartUpdatesFailed(this, e) }
    }

    private fun checkLocationPermissions() {
        Log.d("MtpLocationT3", "checkLocationPermissions:Main")

        // A result of 0 ends in the permission message here, because this class never launches a
        // permission request itself.
        val result = PermissionHelper().checkPermission(activity)
        if (result != 0) {
            handlePermissionResult(result)
            Log.i("MtpLocationT3", "checkLocationPermissionFine")
        } else {
            showLocationError()
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestCurrentLocation() {
        Log.i("MtpLocationT3", "getCurrentLocation")
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showLocationError()
            return
        }
        try {
            // A fresh token that nothing cancels, so the request runs until Play Services answers.
            // A failure falls back to the last known location.
            fusedClient!!.getCurrentLocation(
                LocationRequest.PRIORITY_HIGH_ACCURACY,
                CancellationTokenSource().token
            )
                .addOnSuccessListener { location: Location? -> onCurrentLocationSuccess(this, location) }
                .addOnFailureListener { e: Exception -> onCurrentLocationFailure(e); requestLastKnownLocation() }
        } catch (ex: Exception) {
            showMessage("GetCurrentLocation:" + ex.localizedMessage)
        }
    }

    /**
     * Public so the owner can end periodic updates. It removes the same callback object that
     * startLocationUpdates() registered.
     */
    fun stopLocationUpdates(){
        fusedClient!!.removeLocationUpdates(locationCallback!!)
    }

    /**
     * Entry point. It checks whether device settings satisfy locationRequest, which must already
     * be built, and moves on to the permission check only on success.
     */
    fun checkLocationSettings3() {
        Log.i("MtpLocationT3", "checkLocationSettingsAreMet")
        val settingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest!!)
            .build()
        val client = LocationServices.getSettingsClient(activity)
        val task = client.checkLocationSettings(settingsRequest)
        task.addOnSuccessListener { locationSettingsResponse: LocationSettingsResponse? -> onSettingsSuccess(this, locationSettingsResponse) }
            .addOnFailureListener { e: java.lang.Exception -> onSettingsFailure(this, e) }
    }

    companion object {
        private const val LOCATION_UPDATE_INTERVAL: Long = 10 * 60 * 1000
        /**
         * These helpers live in the companion object, so they receive the finder explicitly to
         * reach its private members.
         */
        private fun onStartUpdatesFailed(finder: LocationFinder, e: Exception) {
            finder.showMessage("StartLocationUpdates:" + e.localizedMessage)
            Log.i("MtpLocationT3", "startLocationUpdates- onFailure" + e.localizedMessage)
        }

        private fun onStartUpdatesSuccess(unused: Void?) {
            Log.i("MtpLocationT3", "startLocationUpdates- success")
        }

        /**
         * Here the listener runs before updates are removed; a null fix falls back to the last
         * known location.
         */
        private fun onCurrentLocationSuccess(finder: LocationFinder, location: Location?) {
            Log.i("MtpLocationT3", "getCurrentLocation- onSuccess: $location")
            if (location != null) {
                finder.listener.onLocation(location)
                finder.stopLocationUpdates()
            } else {
                finder.requestLastKnownLocation()
            }
        }

        private fun onCurrentLocationFailure(e: Exception) {
            Log.i("MtpLocationT3", "getCurrentLocation-onFailure: " + e.localizedMessage)
        }

        /**
         * Updates are removed first, then the listener gets the fix. A null cached fix starts
         * periodic updates.
         */
        private fun onLastLocationSuccess(finder: LocationFinder, location: Location?) {
            Log.i("MtpLocationT3", "getLastKnownLocation- onSuccess: $location")
            if (location != null) {
                finder.stopLocationUpdates()
                finder.listener.onLocation(location)
            } else {
                finder.startLocationUpdates()
            }
        }

        private fun onLastLocationFailure(error: Exception) {
            Log.i("MtpLocationT3", "getLastBestLocation- onFailure: " + error.localizedMessage)
        }

        private fun onSettingsSuccess(finder: LocationFinder, locationSettingsResponse: LocationSettingsResponse?) {
            Log.i("MtpLocationT3", "checkLocationSettingsAreMet- Sucess: $locationSettingsResponse")
            finder.checkLocationPermissions()
        }

        /**
         * A ResolvableApiException means the settings could be changed by the user. Only a toast
         * asking to turn location on is shown, and the chain stops there.
         */
        private fun onSettingsFailure(finder: LocationFinder, e: java.lang.Exception) {
            Log.i("MtpLocationT3", "checkLocationSettingsAreMet - onFailure: " + e.localizedMessage)
            if (e is ResolvableApiException) {
                val msg = finder.activity.resources.getString(ResourceIds2.turnOnLocation)
                finder.showMessage(msg)
            } else {
                finder.showMessage("Location Setting NotMet:2:issue:" + e.localizedMessage)
            }
        }
    }
}
