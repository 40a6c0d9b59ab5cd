/*
 * Finds the device's location once and hands it to a LocationListener, showing status or errors in
 * an optional TextView or a toast. The public entry is checkLocationSettings5, which checks device
 * location settings, then permissions, then dispatches on a permission code. With fine permission
 * it asks for a fresh high-accuracy fix. A null result falls back to the cached last location, and
 * a null there starts repeating updates. The update callback forwards the first fix it gets and
 * removes itself, so each path ends in one listener call. The client, request and callback built
 * in init are shared by all of these steps.
 */
package app.location

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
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

/**
 * The launchers are nullable, but checkLocationPermissions stops with a message if any is null.
 * Every later path that uses them with !! runs only after that check passes.
 */
class LocationHelper(
    private val activity: Activity,
    private val permissionLauncher: ActivityResultLauncher<Any>?,
    private val settingsLauncher: ActivityResultLauncher<Any>?,
    private val gpsLauncher: ActivityResultLauncher<Any>?,
    private val statusView: TextView?,
    private val myLocationListener: LocationListener
) {
    /**
     * These three fields are assigned together in initLocationSetup, called from init. Later code
     * dereferences them with !!, so it relies on that setup having completed.
     */
    private var locationClient: FusedLocationProviderClient? = null
    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null
    /**
     * This is a val fixed at true, so the update callback always removes itself after its first
     * result.
     */
    private val active = true

    init {
        Log.i("MtpLocationT1", "MyLocation")

        // Setup exceptions are only logged here, which leaves the client, request and callback
        // null.
        try {
            initLocationSetup()
        } catch (e: Exception) {
            Log.i("MtpLocationT1", "MyLocation-Exception" + e.localizedMessage)
        }
    }

    // Create an interface to communicate location updates
    interface LocationListener {
        /**
         * The location can be null when an update batch holds no non-null entry.
         */
        fun onLocationChanged(location: Location?)
    }

    /**
     * Fetches a one-shot high-accuracy fix, but only if fine permission is held. The
     * CancellationTokenSource is created inline and never cancelled here.
     */
    private fun requestCurrentLocation() {
        Log.i("MtpLocationT1", "getCurrentLocation")

        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                locationClient!!.getCurrentLocation(
                    LocationRequest.PRIORITY_HIGH_ACCURACY,
                    CancellationTokenSource().token
                )
                    .addOnSuccessListener { location ->
                        Log.i("MtpLocationT1", "getCurrentLocation- onSuccess: $location")
                        // A null fix, for example when no provider can produce one, falls back to
                        // the cached location.
                        if (location != null) {
                            myLocationListener.onLocationChanged(location)
                            // This removes any repeating updates an earlier fallback may have
                            // registered.
                            stopLocationUpdates()
                        } else {
                            requestLastLocation()
                        }
                    }

                    .addOnFailureListener { e ->
                        Log.i("MtpLocationT1", "getCurrentLocation-onFailure: " + e.localizedMessage)
                    }
            } catch (e: Exception) {
                showMessage("GetCurrentLocation:" + e.localizedMessage)
            }

        } else {
            // Without fine permission there is no coarse fallback from here; the user is only
            // prompted.
            showSettingsPrompt()
        }
    }


    //Get Latest Location from FusedLocationProviderClient
    private fun requestLastLocation() {
        Log.i("MtpLocationT1", "getLastKnownLocation")

        // Only coarse permission is checked. This method is reached through code 1 or from the
        // null result of requestCurrentLocation.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            try {
                locationClient!!.lastLocation
                    .addOnSuccessListener { location ->
                        Log.i("MtpLocationT1", "getLastKnownLocation- onSuccess: $location")
                        if (location != null) {
                            stopLocationUpdates()
                            myLocationListener.onLocationChanged(location)
                        } else {
                            // With no cached fix, repeating updates start. The callback in
                            // initLocationSetup delivers the first fix and stops them.
                            startLocationUpdates()
                        }
                    }

                    .addOnFailureListener { e ->
                        Log.i("MtpLocationT1", "getLastBestLocation- onFailure: " + e.localizedMessage)
                    }

            } catch (e: Exception) {
                Log.i("MtpLocationT1", "getLastKnownLocation" + e.localizedMessage)
                showMessage("GetLastKnownLocation:" + e.localizedMessage)
            }
        } else {
            Log.i("MtpLocationT1", "getLastKnownLocation: else")
            showSettingsPrompt()
        }
    }

    // -1: denied, 1: coarse location granted, 2: fine location granted
    private fun handlePermissionResult(result: Int) {
        // For example, a check result of 2 leads to requestCurrentLocation. If that fix is null,
        // it goes to requestLastLocation, and then possibly to startLocationUpdates.
        when (result) {
            -1 -> showSettingsPrompt()
            1 -> requestLastLocation()
            2 -> requestCurrentLocation()
            else -> showMessage("Wrong parameter passed")
        }
    }



    /**
     * Creates the fused client, the one-shot-style callback and the request. The request uses high
     * accuracy, and its interval, minimum interval and maximum delay are each 10 * 60 * 1000 =
     * 600000 ms, which is ten minutes.
     */
    private fun initLocationSetup() {
        Log.i("MtpLocationT1", "initLocationSetUp")

        locationClient = LocationServices.getFusedLocationProviderClient(activity)

        //Define how the location data is processed.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                Log.i("MtpLocationT1", "locationCallback-onLocationResult: $locationResult")
                Log.i("MtpLocationT1", "locationCallback-onLocationResult: ${locationResult.locations}")
                var location: Location? = null

                // Picks the first non-null location in the batch. An empty batch leaves the
                // location null, and that null is still forwarded to the listener.
                for (loc in locationResult.locations) {
                    if (loc != null) {
                        location = loc
                        break
                    }
                }

                if (active) stopLocationUpdates()

                //Pass location details to the listener
                myLocationListener.onLocationChanged(location)
            }
        }

        //Define how often updates are received and the accuracy of the location data.
        locationRequest = LocationRequest.Builder(
            LocationRequest.PRIORITY_HIGH_ACCURACY,
            (10 * 60 * 1000).toLong()
        )
            .setWaitForAccurateLocation(false)
            .setMinUpdateIntervalMillis((10 * 60 * 1000).toLong())
            .setMaxUpdateDelayMillis((10 * 60 * 1000).toLong()).build()
    }


    /**
     * The status view is made visible and its text replaced, so each message overwrites the last
     * one. Without a view, a long toast is shown instead.
     */
    private fun showMessage(msg: String) {
        if (statusView == null) {
            showToast(msg)
        } else {
            statusView.apply {
                this.visibility = View.VISIBLE
                this.text = msg
            }


        }
    }

    /**
     * Shows the permission message and makes a tap on the status view open this app's system
     * settings page. With no status view, only the toast appears and there is nothing to tap.
     */
    private fun showSettingsPrompt() {
        showMessage(activity.resources.getString(ResourceIds2.locationPermissionMessage))
        statusView?.setOnClickListener(
            View.OnClickListener {
                // The package URI selects this app's details screen in the system settings.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", activity.packageName, null)

                settingsLauncher!!.launch(intent)
            }
        )
    }

    private fun showToast(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }


    /**
     * Registers the shared callback on the main looper, so results arrive on the UI thread. A
     * failure is shown to the user as well as logged.
     */
    private fun startLocationUpdates() {
        Log.i("MtpLocationT1", "startLocationUpdates")

        locationClient!!.requestLocationUpdates(
            locationRequest!!, locationCallback!!, Looper.getMainLooper()
        )

            .addOnSuccessListener {
                Log.i("MtpLocationT1", "startLocationUpdates- success")
            }
            .addOnFailureListener { e ->
                showMessage("StartLocationUpdates:" + e.localizedMessage)
                Log.i("MtpLocationT1", "startLocationUpdates- onFailure" + e.localizedMessage)
            }
    }


    /**
     * This is public so the owner can remove the shared callback. It is also called after every
     * delivered fix.
     */
    fun stopLocationUpdates() {
        locationClient!!.removeLocationUpdates(locationCallback!!)
    }


    /**
     * Refuses to continue unless all three launchers are present, checking them in order and
     * reporting the first one that is null.
     */
    private fun checkLocationPermissions() {
        Log.d("MtpLocationT1", "checkLocationPermissions:Main")
        when {

            permissionLauncher == null -> {
                showMessage("Location Permission Request parameter is null")
                return
            }

            settingsLauncher == null -> {
                showMessage("Location Enable Request parameter is null")
                return
            }

            gpsLauncher == null -> {
                showMessage("Gps Request parameter is null")
                return
            }
        }

        // A nonzero code goes to handlePermissionResult, and zero goes on to asking for
        // permission. With the codes documented above handlePermissionResult, -1 leads to the
        // settings prompt.
        val checkPerm  = PermissionHelper().checkPermission(activity)
        if (checkPerm != 0) {
            handlePermissionResult(checkPerm)
            Log.i("MtpLocationT1", "checkLocationPermissionFine")
        } else {
            // When the system says a rationale should be shown, the user is sent toward settings
            // through the status view instead of getting the permission dialog.
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d("MtpLocationT1", "checkLocationPermissions:shouldShowReq")
                showSettingsPrompt()
            } else {
                // You can directly ask for the permission.
                Log.d("MtpLocationT1", "checkLocationPermissions:requestPermissions")
                // The outcome of this request arrives through the permission launcher's registered
                // callback, not through this method.
                permissionLauncher?.launch(com.pa.weatherapps.helpers.PermissionHelper().getLocationPermissions())
            }
        }
    }

    //Check For GPS
    fun checkLocationSettings5() {
        // This is the public starting point. It needs initLocationSetup to have completed, because
        // it uses locationRequest with !!.
        Log.i("MtpLocationT1", "checkLocationSettingsAreMet")

        // Check location settings
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest!!)

        // The settings check uses the same request as the updates, so the device must support high
        // accuracy before permissions are looked at. Only success continues to
        // checkLocationPermissions.
        LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build())
            .addOnSuccessListener { response: LocationSettingsResponse ->
                // All required location settings are met.
                Log.i("MtpLocationT1", "checkLocationSettingsAreMet- Sucess: $response")
                checkLocationPermissions()
            }
            .addOnFailureListener { e: Exception ->
                // Location settings are not satisfied.
                Log.i("MtpLocationT1", "checkLocationSettingsAreMet - onFailure: " + e.localizedMessage)
                // Only resolvable failures offer a fix, and the system resolution dialog opens
                // when the user taps the status view. Other failures just show their message.
                if (e is ResolvableApiException) {
                    val s = activity.resources.getString(ResourceIds2.locationSettingsMessage)
                    showMessage(s)
                    statusView?.setOnClickListener {
                        try {
                            // The resolution PendingIntent is wrapped in an IntentSenderRequest,
                            // the type the GPS launcher's contract takes. Any failure to launch is
                            // shown as a message.
                            val resolvableApiException = (e as ResolvableApiException).resolution
                            val intentSenderRequest =
                                IntentSenderRequest.Builder(resolvableApiException).build()
                            gpsLauncher!!.launch(intentSenderRequest)
                        } catch (ex: Exception) {
                            showMessage("ResolvableApiException:1:issue:" + ex.localizedMessage)
                        }
                    }
                } else {
                    showMessage("Location Setting NotMet:2:issue:" + e.localizedMessage)
                }
            }
    }

    companion object

}
