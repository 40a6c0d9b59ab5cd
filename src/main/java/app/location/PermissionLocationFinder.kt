/*
 * Obtains one device Location through the fused location client, asking the user for location
 * permission when needed. checkLocationSettings2() checks device settings against the shared
 * request. On success, checkLocationPermissions() either passes a PermissionHelper code to
 * handlePermissionResult() or launches the supplied permission launcher. A failed or null current
 * fix falls back to the last known location, and that falls back to periodic updates whose
 * callback removes itself after the first result. The client, callback and request built in init
 * are shared by every step, and the launch outcome is not handled inside this class.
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
import androidx.activity.result.ActivityResultLauncher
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

class PermissionLocationFinder(
    private val activity: Activity,
    private val permissionLauncher: ActivityResultLauncher<Array<String>>?,
    private val listener: LocationListener
) {
    /**
     * This is fixed at true, so the update callback always removes itself after delivering its
     * first result.
     */
    private val singleUpdate = true

    /**
     * All three are assigned only in setUpLocationClient() during init. Every later use
     * dereferences them with !!, so they rely on that setup having completed.
     */
    private var fusedClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null

    interface LocationListener {
        fun onLocation(location: Location?)
    }

    init {
        Log.i("MtpLocationT2", "MyLocation")
        // An exception here is only logged, which leaves the fields null for the rest of the
        // object's life.
        try {
            setUpLocationClient()
        } catch (ex: Exception) {
            Log.i("MtpLocationT2", "MyLocation-Exception" + ex.localizedMessage)
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLastKnownLocation() {
        Log.i("MtpLocationT2", "getLastKnownLocation")
        if (!hasCoarsePermission()) {
            Log.i("MtpLocationT2", "getLastKnownLocation: else")
            showLocationError()
            return
        }
        try {
            // A non-null cached fix goes to the listener. A null fix or a failure starts periodic
            // updates as the final fallback.
            fusedClient!!.lastLocation
                .addOnSuccessListener { location: Location? -> onLastLocationSuccess(this, location) }
                .addOnFailureListener { error: Exception -> onLastLocationFailure(error); startLocationUpdates() }
        } catch (ex: Exception) {
            Log.i("MtpLocationT2", "getLastKnownLocation" + ex.localizedMessage)
            showMessage("GetLastKnownLocation:" + ex.localizedMessage)
        }
    }

    /**
     * 1 goes to the last known location, which needs coarse permission. 2 goes to the current
     * location, which needs fine permission. -1 shows the permission message, and any other value,
     * such as 3, shows a generic toast. 0 is handled by the caller and never arrives here.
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
        Log.i("MtpLocationT2", "initLocationSetUp")
        fusedClient = LocationServices.getFusedLocationProviderClient(activity)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                Log.i("MtpLocationT2", "locationCallback-onLocationResult: $locationResult")
                Log.i("MtpLocationT2", "locationCallback-onLocationResult: " + locationResult.locations)
                // Keeps the first non-null entry. An empty list gives null, which is still passed
                // to the listener. Updates are removed before the listener is called.
                val location = locationResult.locations.stream().filter { location: Location? -> location != null }.findFirst().orElse(null)
                if (singleUpdate) stopLocationUpdates()
                listener.onLocation(location)
            }
        }
        // High accuracy, with interval, minimum interval and maximum batching delay all at 10 * 60
        // * 1000 = 600,000 ms (ten minutes). The settings check reuses this same request.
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
        Log.i("MtpLocationT2", "startLocationUpdates")
        // Results are delivered on the main looper, so the listener may update views.
        // stopLocationUpdates() removes this same callback.
        fusedClient!!.requestLocationUpdates(locationRequest!!, locationCallback!!, Looper.getMainLooper())
            .addOnSuccessListener { unused: Void? -> onStartUpdatesSuccess(unused) }
            .addOnFailureListener { e: Exception -> onStartUpdatesFailed(this, e) }
    }

    private fun checkLocationPermissions() {
        // a result of 0 means the permission still has to be requested
        Log.d("MtpLocationT2", "checkLocationPermissions:Main")
        // A null launcher stops the chain with a toast before PermissionHelper is consulted, even
        // if permission is already granted.
        if (permissionLauncher != null) {
            val result = PermissionHelper().checkPermission(activity)
            if (result != 0) {
                handlePermissionResult(result)
                Log.i("MtpLocationT2", "checkLocationPermissionFine")
            } else {
                // This returns true when the user has already declined the permission. In that
                // case only the permission message is shown, and no new prompt is raised.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Log.d("MtpLocationT2", "checkLocationPermissions:shouldShowReq")
                    showLocationError()
                } else {
                    Log.d("MtpLocationT2", "checkLocationPermissions:requestPermissions")
                    // The array comes from a different, fully qualified PermissionHelper. The
                    // outcome of the request goes to the launcher's registered callback, so
                    // nothing in this class resumes the location chain afterwards.
                    permissionLauncher.launch(com.pa.weatherapps.helpers.PermissionHelper().getLocationPermissions())
                }
            }
        } else {
            showMessage("Location Permission Request parameter is null")
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestCurrentLocation() {
        Log.i("MtpLocationT2", "getCurrentLocation")
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showLocationError()
            return
        }
        try {
            // A fresh token that nothing cancels, so the request lasts until Play Services
            // answers. A failure falls back to the last known location.
            fusedClient!!.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, CancellationTokenSource().token)
                .addOnSuccessListener { location: Location? -> onCurrentLocationSuccess(this, location) }
                .addOnFailureListener { e: Exception -> onCurrentLocationFailure(e); requestLastKnownLocation() }
        } catch (ex: Exception) {
            showMessage("GetCurrentLocation:" + ex.localizedMessage)
        }
    }

    /**
     * Public so the owner can stop periodic updates; it removes the callback object registered in
     * startLocationUpdates().
     */
    fun stopLocationUpdates() {
        fusedClient!!.removeLocationUpdates(locationCallback!!)
    }

    /**
     * Entry point of the chain. locationRequest must already be built, because the settings
     * request is derived from it, and only a successful check moves on to permissions.
     */
    fun checkLocationSettings2() {
        Log.i("MtpLocationT2", "checkLocationSettingsAreMet")
        val settingsRequest = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!).build()
        val client = LocationServices.getSettingsClient(activity)
        val task = client.checkLocationSettings(settingsRequest)
        task.addOnSuccessListener { locationSettingsResponse: LocationSettingsResponse? -> onSettingsSuccess(this, locationSettingsResponse) }.addOnFailureListener { e: java.lang.Exception ->
            onSettingsFailure(
                this,
                e
            )
        }
    }

    companion object {
        private const val LOCATION_UPDATE_INTERVAL: Long = 10 * 60 * 1000
        /**
         * These companion helpers receive the finder explicitly so they can reach its private
         * members and listener.
         */
        private fun onStartUpdatesFailed(finder: PermissionLocationFinder, e: Exception) {
            finder.showMessage("StartLocationUpdates:" + e.localizedMessage)
            Log.i("MtpLocationT2", "startLocationUpdates- onFailure" + e.localizedMessage)
        }

        private fun onStartUpdatesSuccess(unused: Void?) {
            Log.i("MtpLocationT2", "startLocationUpdates- success")
        }

        /**
         * The listener runs before updates are removed; a null fix falls back to the last known
         * location.
         */
        private fun onCurrentLocationSuccess(finder: PermissionLocationFinder, location: Location?) {
            Log.i("MtpLocationT2", "getCurrentLocation- onSuccess: $location")
            if (location != null) {
                finder.listener.onLocation(location)
                finder.stopLocationUpdates()
            } else {
                finder.requestLastKnownLocation()
            }
        }

        private fun onCurrentLocationFailure(e: Exception) {
            Log.i("MtpLocationT2", "getCurrentLocation-onFailure: " + e.localizedMessage)
        }

        /**
         * Updates are removed before the listener receives the fix. A null cached fix starts
         * periodic updates.
         */
        private fun onLastLocationSuccess(finder: PermissionLocationFinder, location: Location?) {
            Log.i("MtpLocationT2", "getLastKnownLocation- onSuccess: $location")
            if (location != null) {
                finder.stopLocationUpdates()
                finder.listener.onLocation(location)
            } else {
                finder.startLocationUpdates()
            }
        }

        private fun onLastLocationFailure(error: Exception) {
            Log.i("MtpLocationT2", "getLastBestLocation- onFailure: " + error.localizedMessage)
        }

        private fun onSettingsSuccess(finder: PermissionLocationFinder, locationSettingsResponse: LocationSettingsResponse?) {
            Log.i("MtpLocationT2", "checkLocationSettingsAreMet- Sucess: $locationSettingsResponse")
            finder.checkLocationPermissions()
        }

        /**
         * A ResolvableApiException means the user could change the settings, but only a toast
         * asking to turn location on is shown. Other failures show the raw message, and either way
         * the chain ends here.
         */
        private fun onSettingsFailure(finder: PermissionLocationFinder, e: java.lang.Exception) {
            Log.i("MtpLocationT2", "checkLocationSettingsAreMet - onFailure: " + e.localizedMessage)
            if (e is ResolvableApiException) {
                val msg = finder.activity.resources.getString(ResourceIds2.turnOnLocation)
                finder.showMessage(msg)
            } else {
                finder.showMessage("Location Setting NotMet:2:issue:" + e.localizedMessage)
            }
        }
    }
}
