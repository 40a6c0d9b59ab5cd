/*
 * Wraps the fused location provider to obtain one device location and report it, or a reason it
 * could not, through LocationResultListener. The constructor creates the provider client, an
 * update callback and a high-accuracy request; callers can check location settings first and then
 * call getCurrentLocation. Lookups fall back in a chain: current location, then the last known
 * location if that is null or fails, then continuous updates, which the first result stops because
 * autoStop is true. Errors go to onError and missing permissions to onUnavailable.
 */
package app.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;

public class LocationTracker{

    private final Context context;
    /**
     * Fixed to true in the constructor, so the update callback removes updates after its first
     * result.
     */
    private final boolean autoStop;
    private final LocationResultListener listener;
    /**
     * Set only by setUp; if the constructor swallowed a setUp exception these can still be null,
     * and the public methods assume they are not.
     */
    private LocationCallback callback;
    private LocationRequest request;
    private FusedLocationProviderClient client;


    public LocationTracker(Context context, long updateInterval, LocationResultListener listener){

        Log.i("MyLocationT1", "MyLocation");

        this.context = context;
        this.listener = listener;
        autoStop = true;


        // Any exception from setUp is logged and swallowed, so construction itself never fails.
        try{
            setUp(updateInterval);
        }catch (Exception e){
            Log.i("MyLocationT1", "MyLocation-Exception" + e.getLocalizedMessage());
        }

    }



    // Custom callback for when location is found.
    public interface LocationResultListener{
        /**
         * onSettingsReady and onFailure answer checkLocationSettings4; onLocation may receive
         * null; onUnavailable gets the name of the lookup that lacked permission.
         */
        void onSettingsReady();

        void onFailure(Exception e);

        public void onLocation(Location location);

        public void onError(String message);

        void onUnavailable(String who);
    }

    /**
     * The request's base interval is 60,000 ms and updateInterval sets both the minimum interval
     * and the maximum delivery delay, e.g. 10,000 allows updates every 10 s delivered at most 10 s
     * late.
     */
    private void setUp(long updateInterval){

        Log.i("MyLocationT1", "initLocationSetUp");

        client = LocationServices.getFusedLocationProviderClient(context);

        // Setup callback for location updates
        callback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult){
                Log.i("MyLocationT1", "locationCallback-onLocationResult: " + locationResult);

                // A null result reports null and returns before the autoStop step, so updates keep
                // running.
                if(locationResult == null){
                    listener.onLocation(null);
                    return;
                }

                Log.i("MyLocationT1", "locationCallback-onLocationResult: " + locationResult.getLocations());

                // Takes the first non-null location in the batch; if all are null, updates are
                // still stopped and null is reported.
                Location location = null;
                for (Location loc : locationResult.getLocations()){
                    if (loc != null){
                        location = loc;
                        break;
                    }

                }

                // Stopping before notifying means a listener that calls requestLocationUpdates
                // again keeps its new updates instead of having them removed right after.
                if(autoStop){
                    stopLocationUpdates();
                }


                listener.onLocation(location);

            }
        };


        // create location request
        request = new LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY,
                1 * 60 * 1000) // 60 seconds, in milliseconds
                .setWaitForAccurateLocation(false)
                .setMinUpdateIntervalMillis(updateInterval)
                .setMaxUpdateDelayMillis(updateInterval)
                .build();

    }



    public void requestLocationUpdates(){

        Log.i("MyLocationT1", "startLocationUpdates");
        // Updates are delivered on the main looper, so the callback runs on the main thread.
        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
                .addOnSuccessListener(LocationTracker::onUpdatesStarted)
                .addOnFailureListener(this::onUpdatesFailed);

    }


    private static void onUpdatesStarted(Void unused){
        Log.i("MyLocationT1", "startLocationUpdates- success");
    }

    private void onUpdatesFailed(Exception e){
        listener.onError("startLocationUpdates:" + e.getLocalizedMessage());
        Log.i("MyLocationT1", "startLocationUpdates- onFailure" + e.getLocalizedMessage());
    }

    /**
     * Only checks the device settings against the request; the result arrives as onSettingsReady
     * or onFailure, and no location is fetched.
     */
    public void checkLocationSettings4(){

        Log.i("MyLocationT1", "checkLocationSettingsAreMet");

        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(request);
        // This local client shadows the location client field.
        SettingsClient client = LocationServices.getSettingsClient(context);

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this::onSettingsSatisfied)
                .addOnFailureListener(this::onSettingsFailed);

    }

    private void onSettingsSatisfied(LocationSettingsResponse settings){

        Log.i("MyLocationT1", "checkLocationSettingsAreMet- Sucess: " + settings);
        listener.onSettingsReady();
    }

    private void onSettingsFailed(Exception e){
        Log.i("MyLocationT1", "checkLocationSettingsAreMet - onFailure: " + e.getLocalizedMessage());

        // Both branches pass the same exception to onFailure, so the listener must test for
        // ResolvableApiException itself to offer the system settings dialog.
        if(e instanceof ResolvableApiException){
            // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
            listener.onFailure(e);

        }else{
            listener.onFailure(e);
        }

    }


    public void getCurrentLocation(){

        Log.i("MyLocationT1", "getCurrentLocation");

        // Needs fine permission, while getLastKnownLocation checks only coarse, so an app holding
        // only coarse permission gets onUnavailable("Current Location") with no further fallback.
        boolean permissionGranted =
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;


        // The inner Log.i returns an int, so the outer message ends with that number.
        Log.i("MyLocationT1", "getCurrentLocation" + Log.i("MyLocationT1",
                "getCurrentLocation"));

        if(permissionGranted){
            try{
                // The token source is not kept anywhere, so this request cannot be cancelled from
                // this class.
                client.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY,
                                new CancellationTokenSource().getToken())
                        .addOnSuccessListener(this::onCurrentLocation)
                        .addOnFailureListener(this::onCurrentLocationFailed);

            }catch(Exception e){
                listener.onError("getCurrentLocation:" + e.getLocalizedMessage());
            }
        }else{

            listener.onUnavailable("Current Location");
        }
    }

    private void onCurrentLocation(Location location){

        Log.i("MyLocationT1", "getCurrentLocation- onSuccess: " + location);
        // In some rare situations the location can be null.
        if(location != null){
            listener.onLocation(location);
            stopLocationUpdates();
        }else{
            // A null current location falls back to the last known location, which may in turn
            // fall back to continuous updates.
            getLastKnownLocation();

        }
    }

    /**
     * Failures here are logged and fall back to the last known location.
     */
    private void onCurrentLocationFailed(Exception e){
        Log.i("MyLocationT1", "getCurrentLocation-onFailure: " + e.getLocalizedMessage());
        getLastKnownLocation();
    }


    /**
     * Public, so callers can skip the current-location step and start the chain here.
     */
    public void getLastKnownLocation(){
        Log.i("MyLocationT1", "getLastKnownLocation");

        boolean permissionGranted =
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;

        if(permissionGranted){

            try{
                client.getLastLocation().addOnSuccessListener(this::onLastLocation)
                        .addOnFailureListener(this::onLastLocationFailed);
            }catch(Exception e){
                Log.i("MyLocationT1", "getLastKnownLocation" + e.getLocalizedMessage());
                listener.onError("getLastKnownLocation:" + e.getLocalizedMessage());
            }
        }else{
            Log.i("MyLocationT1", "getLastKnownLocation: else");
            listener.onUnavailable("Last Known Location");
        }

    }


    private void onLastLocation(Location location){

        Log.i("MyLocationT1", "getLastKnownLocation- onSuccess: " + location);
        // Got last known location. In some rare situations this can be null.
        if(location != null){
            stopLocationUpdates();
            listener.onLocation(location);
        }else{
            // No cached location, so continuous updates start; the first batch then reports and
            // stops them.
            requestLocationUpdates();
        }
    }

    private void onLastLocationFailed(Exception e){
        Log.i("MyLocationT1", "getLastBestLocation- onFailure: " + e.getLocalizedMessage());
        requestLocationUpdates();
    }


    /**
     * Removes updates tied to this tracker's one callback object, which every
     * requestLocationUpdates call registers.
     */
    public void stopLocationUpdates(){
        client.removeLocationUpdates(callback);
    }


}
