/*
 * Shows an Aeris weather map in a fragment, with a radar/satellite tile layer, point and polygon
 * overlays, an animation timeline and a tap-and-hold observation marker. onCreateView inflates the
 * views, starts the background AMP layer request and the asynchronous map load, and reads the last
 * saved location from the local database. When both the layers and the GoogleMap are ready,
 * configureMapLayers builds the map options, adds the layers, centres the camera and wires the
 * controls. The play, stop and seek-bar handlers share the animating flag and the seek bars. A
 * connectivity check gates most actions and shows a snackbar while the device is offline.
 */
package app.minezo.map;

import app.weather.SunQualityCalculator;

import app.location.PermissionHelper;
import app.location.LocationTracker;

import app.log.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.aerisweather.aeris.communication.AerisCallback;
import com.aerisweather.aeris.communication.EndpointType;
import com.aerisweather.aeris.communication.fields.Fields;
import com.aerisweather.aeris.communication.fields.ObservationFields;
import com.aerisweather.aeris.communication.loaders.ObservationsTask;
import com.aerisweather.aeris.communication.loaders.ObservationsTaskCallback;
import com.aerisweather.aeris.communication.parameter.ParameterBuilder;
import com.aerisweather.aeris.communication.parameter.PlaceParameter;
import com.aerisweather.aeris.maps.AerisMapContainerView;
import com.aerisweather.aeris.maps.AerisMapOptions;
import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.AnimationControlView;
import com.aerisweather.aeris.maps.AnimationStepView;
import com.aerisweather.aeris.maps.interfaces.OnAerisMapLongClickListener;
import com.aerisweather.aeris.maps.interfaces.OnAerisMarkerInfoWindowClickListener;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.model.AerisError;
import com.aerisweather.aeris.model.AerisPermissions;
import com.aerisweather.aeris.model.AerisResponse;
import com.aerisweather.aeris.model.Observation;
import com.aerisweather.aeris.model.RelativeTo;
import com.aerisweather.aeris.response.EarthquakesResponse;
import com.aerisweather.aeris.response.FiresResponse;
import com.aerisweather.aeris.response.ObservationResponse;
import com.aerisweather.aeris.response.RecordsResponse;
import com.aerisweather.aeris.response.StormCellResponse;
import com.aerisweather.aeris.response.StormReportsResponse;
import com.aerisweather.aeris.tiles.AerisAmp;
import com.aerisweather.aeris.tiles.AerisAmpGetLayersTask;
import com.aerisweather.aeris.tiles.AerisAmpLayer;
import com.aerisweather.aeris.tiles.AerisAmpOnGetLayersTaskCompleted;
import com.aerisweather.aeris.tiles.AerisPointData;
import com.aerisweather.aeris.tiles.AerisPolygonData;
import com.aerisweather.aeris.tiles.AerisTile;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.res.ResourceIds;
import app.res.LayoutRes;
import app.res.ResourceIds2;
import app.res.DrawableRes;
import app.res.ColorRes;

import app.ui.MarkerInfoWindow;

import app.database.WeatherDatabase;

/**
 * Also acts as the map's long-click listener, the observation-task callback, the marker
 * info-window click listener and the map-ready callback, so several Aeris and Google Maps events
 * arrive here.
 */
public class  AerisMapFragment extends Fragment implements
        OnAerisMapLongClickListener,
        AerisCallback,
        ObservationsTaskCallback,
        OnAerisMarkerInfoWindowClickListener,
        OnMapReadyCallback {

    /**
     * Comes from the container view in onCreateView; the lifecycle overrides forward their events
     * to it.
     */
    protected AerisMapView mapView;
    LayoutInflater inflater;
    ViewGroup container;
    Bundle savedState;

    private View animationContainer;

    private AerisAmp amp;

    private MarkerInfoWindow markerAdapter;
    private Marker observationMarker;
    /**
     * Set from the stored location when the fragment is created and replaced by every moveCameraTo
     * call. When it is null, configureMapLayers starts a location lookup instead of moving the
     * camera.
     */
    private LatLng lastLocation;
    /**
     * Stays null until configureMapLayers runs, and onResume uses that to skip re-adding layers
     * before the first setup.
     */
    private AerisMapOptions mapOptions = null;
    GoogleMap googleMap;
    /**
     * Set by onMapReady and read by the AMP layers callback. Together with layersLoaded it starts
     * configureMapLayers from whichever of the two asynchronous results comes second.
     */
    private boolean mapReady = false;
    private boolean layersLoaded = false;

    //UI
    private AppCompatSeekBar progressSeekBar;
    private View timelineView;

    private View playControls;
    private ImageButton playButton;
    private ImageButton stopButton;
    private ToggleButton playToggle;
    private TextView dateText;
    private TextView frameText;

    /**
     * Built once, on the first offline check, and then reused. Its being null is also what decides
     * whether the reconnect poll thread is started.
     */
    private Snackbar snackbar;
    private TextView permissionText;

    /**
     * Built lazily on the first requestLocationUpdates call and reused for every later request.
     */
    private LocationTracker locationProvider;

    /**
     * True while playback is running. The play button toggles it, and stop or a manual drag of the
     * timeline clears it.
     */
    private boolean animating = false;


    public AerisMapFragment() {
    }

    /**
     * The offsets and interval are fixed here, so every call gives the same timeline. Worked
     * example: (12600 + 23400) / 1800 = 20 steps, and 12600 / 1800 = 7 steps before the current
     * time, so the marker weight is 7 / 20 = 0.35.
     */
    void configureAnimationTiming() {

        mapOptions.setAnimationStartOffset(12600);
        mapOptions.setAnimationStopOffset(23400);
        mapOptions.setAnimationInterval(1800);

        int animLength = (mapOptions.getAnimationStartOffset() + mapOptions.getAnimationStopOffset()) / mapOptions.getAnimationInterval();
        int timelineCurrentMeasure = mapOptions.getAnimationStartOffset() / mapOptions.getAnimationInterval();
        float timelineCurrentPct = (float) timelineCurrentMeasure / animLength;

        // One seek-bar position per animation step, so the bar runs from 0 to 20.
        progressSeekBar.setMax(animLength);


        // The timeline view sits in a weighted LinearLayout, so a weight of 0.35 places the
        // current-time marker about a third of the way along the bar. A different parent layout
        // would make this cast fail.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        lp.weight = timelineCurrentPct;
        timelineView.setLayoutParams(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        this.container = container;
        this.savedState = savedInstanceState;

        // Inflated with attachToRoot false; the fragment framework attaches the returned view.
        View v = inflater.inflate(LayoutRes.fragmentAerisMap, container, false);

        //find our containers
        AerisMapContainerView aerisMapContainerView = v.findViewById(ResourceIds.mapContainer);
        // The inner map view must exist before its onCreate is forwarded below. Later calls such
        // as getMapAsync depend on that.
        mapView = aerisMapContainerView.getAerisMapView();
        animationContainer= v.findViewById(ResourceIds.animationContainer);
        permissionText= (TextView) v.findViewById(ResourceIds.permissionText);



        mapView.onCreate(savedInstanceState);
        timelineView = v.findViewById(ResourceIds.timelineView);

        // Set up Aeris AMP with the client credentials
        String AERIS_AMP_KEY = "YOUR_AERIS_CLIENT_ID";
        String AERIS_AMP_SECRET = "YOUR_AERIS_CLIENT_SECRET";
        // The AMP object is shared. The layer task, configureMapLayers and the map options all
        // read and change its list of active layers.
        amp = new AerisAmp(AERIS_AMP_KEY, AERIS_AMP_SECRET);

        try {
            // The callback runs when the background layer request finishes.
            AerisAmpGetLayersTask aat = new AerisAmpGetLayersTask(new AerisAmpOnGetLayersTaskCompleted() {
                @Override
                public void onAerisAmpGetLayersTaskCompleted(ArrayList<AerisAmpLayer> layers, AerisPermissions permissions) {
                    // Without the wait the layers can arrive after the user has left the screen.
                    if (!isAdded()) return;
                    // Recorded before the readiness check so that onMapReady, if it fires later,
                    // can start the setup itself.
                    layersLoaded = true;
                    if (mapReady) {
                        configureMapLayers(false);

                    }
                    // An empty layer list only produces a message when the network is up. The
                    // offline case is already covered by the connectivity snackbar shown inside
                    // ensureLocationPermission.
                    if (layers.isEmpty()&&ensureLocationPermission()) {
                        Toast.makeText(requireActivity(), getString(ResourceIds2.layersUnavailable), Toast.LENGTH_LONG).show();
                    }
                }
            }, amp);
            Void[] args = {};
            // The task runs in the background and reports through the callback above. Any
            // exception from starting it is printed and the view is still returned.
            aat.execute(args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Asynchronous; the ready map arrives in onMapReady.
        mapView.getMapAsync(this);

        playControls = v.findViewById(ResourceIds.playControls);

        // The newest user-data row, reached with moveToLast, names the saved location, and its
        // latitude and longitude are kept as strings. If either table has no matching row, both
        // stay null and no start location is set. Both cursors and the database are closed before
        // returning.
        WeatherDatabase db = new WeatherDatabase(requireActivity());
        Cursor userDataCursor = db.getUserDataCursor();
        String latitude = null;
        String longitude = null;
        if (userDataCursor.moveToLast()) {
            Cursor locationCursor;
            int id = userDataCursor.getInt(userDataCursor.getColumnIndex("location_id"));
            locationCursor = db.getLocationCursor(id);
            if (locationCursor.moveToFirst()) {
                latitude = locationCursor.getString(locationCursor.getColumnIndex("latitude"));
                longitude = locationCursor.getString(locationCursor.getColumnIndex("longitude"));
            }
            locationCursor.close();
        }
        userDataCursor.close();
        db.close();

        // The stored strings must parse as decimals, because Double.parseDouble throws
        // NumberFormatException on anything else.
        if (latitude != null && longitude != null) {
            lastLocation = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is destroyed after the fragment's own teardown.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapLongClick(double latitude, double longitude) {

        // Offline long-presses are dropped; the check itself shows the snackbar.
        if(!ensureLocationPermission()){
            return;
        }

        // Request observation metrics
        ParameterBuilder builder = new ParameterBuilder().withFields(
                ObservationFields.ICON,
                ObservationFields.TEMP_C,
                ObservationFields.TEMP_F,
                Fields.RELATIVE_TO
        );

        // The closest observation to the pressed point is requested with only the fields the
        // marker needs. The result comes back through onObservationsLoaded, or through
        // onObservationsFailed, which ignores it.
        ObservationsTask task = new ObservationsTask(requireActivity(), this);
        task.requestClosest(new PlaceParameter(latitude, longitude), builder.build());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mapReady = true;
        this.googleMap = googleMap;

        mapView.setAnimationContainer(animationContainer);
        // init receives the GoogleMap only after the animation container is set, so the map view
        // has its controls in place when it starts.
        mapView.init(googleMap);
        // The mirror of the check in the layers callback. Whichever of the two finishes last
        // performs the single configureMapLayers call.
        if (layersLoaded) {
            configureMapLayers(false);

        }
    }

    /**
     * Toggles playback. Non-premium users get a prompt, and the handler also returns without
     * change when offline or while the play toggle is disabled.
     */
    private void onPlayClicked(AnimationStepView seekbar, View button) {



        if(!WeatherUtilities.isPremium(requireActivity())){
            WeatherUtilities.showPremiumPrompt(requireActivity(),getString(ResourceIds2.premiumFeature));
            return;
        }
        if(!ensureLocationPermission()|| !playToggle.isEnabled()){
            return;
        }

        playControls.setClickable(true);
        int buttonId;


        // Pausing hides the progress indicator and feeds the current timeline position back to the
        // step view, so the map stays on the frame that was showing.
        if (animating) {

            mapView.hideProgress();
            buttonId = DrawableRes.icPlay;
            seekbar.onProgressChanged(progressSeekBar, progressSeekBar.getProgress(), true);
        } else {
            // Starting playback hands control to the map view, which advances frames itself.
            mapView.onPlayPressed();
            mapView.showProgress();
            buttonId = DrawableRes.icPause;


        }
        // The flag flips only after the map has been told, so the next press takes the other
        // branch.
        animating = !animating;
        Drawable drawable = ContextCompat.getDrawable(requireActivity(), buttonId);

        if (drawable != null) {
            drawable.mutate(); // mutate() to avoid affecting other usages of this drawable

            // Set color filter to tint the drawable with the primary color
            drawable.setColorFilter(ColorPrefs.getPrimaryColor(requireActivity()), PorterDuff.Mode.SRC_ATOP);
            playButton.setImageDrawable(drawable);
        }

    }

    /**
     * Stops playback and returns the timeline to step 0. The icon is reset to play and the
     * animating flag is cleared.
     */
    private void onStopClicked(View button) {
        // Ignored while the animation controls are disabled, and also when offline.
        boolean isAlreadyDisabled = !playToggle.isEnabled();
        if (isAlreadyDisabled) {
            return;
        }
        if(!WeatherUtilities.isNetworkAvailable(requireActivity())) return;
        playControls.setClickable(false);
        int buttonResourceId;


        buttonResourceId = DrawableRes.icPlay;
        // Always shows the play icon and clears the flag, whether or not playback was running.
        mapView.onCameraMove();
        Drawable drawable = ContextCompat.getDrawable(requireActivity(), buttonResourceId);

        if (drawable != null) {
            drawable.mutate(); // mutate() to avoid affecting other usages of this drawable
            drawable.setColorFilter(ColorPrefs.getPrimaryColor(requireActivity()), PorterDuff.Mode.SRC_ATOP);
            playButton.setImageDrawable(drawable);
        }
        animating = false;
        // Resetting to 0 fires the timeline listener with fromUser false, which only hides the
        // progress indicator.
        progressSeekBar.setProgress(0);

    }

    /**
     * Needs playButton, stopButton, progressSeekBar and dateText to exist, so it can only run
     * after onViewCreated has found them. It runs once there and again at the end of each
     * configureMapLayers pass, and each run replaces the click and seek-bar listeners.
     */
    private void initControls() {
        AnimationStepView seekbar = (AnimationStepView) animationContainer.findViewById(ResourceIds.animationStep);
        View animationControlView = (AnimationControlView) animationContainer.findViewById(ResourceIds.animationControl);

        // The play toggle inside the Aeris control view is only read for its enabled state, which
        // gates play and stop.
        playToggle = animationControlView.findViewById(ResourceIds.playToggle);

        // This is the step view's own seek bar, separate from the fragment's timeline bar of the
        // same id.
        SeekBar secondarySeek = (SeekBar) seekbar.findViewById(ResourceIds.progressSeekBar);
        // The click lambdas capture this call's step view, so a later initControls rebinds them to
        // the current one.
        playButton.setOnClickListener(view -> onPlayClicked(seekbar, view));
        stopButton.setOnClickListener(view -> onStopClicked(view));

        frameText = animationControlView.findViewById(ResourceIds.frameText);
        // Copies each frame label into the fragment's date text, so the visible time follows the
        // animation.
        frameText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                dateText.setText(frameText.getText());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // When the animation moves its own bar, the position is copied onto the timeline bar. That
        // in turn calls the timeline listener below with fromUser false.
        secondarySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Override method, on seekbar state changed
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Mirror the animation step onto the timeline seek bar
                progressSeekBar.setProgress(progress);

                mapView.hideProgress();
            }

            // Override method, on seekbar starts tracking touch events
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Override method, on seekbar stops tracking touch events
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Only a user drag on the timeline drives the map. Programmatic updates, such as the
        // mirroring above or a stop reset, just hide the progress indicator.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Override method, on seekbar state changed
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A drag stops playback: the icon goes back to play and the chosen step is passed
                // to the step view. Passing the step depends on the icon drawable loading.
                if (fromUser) {
                    Drawable drawable = ContextCompat.getDrawable(requireActivity(), DrawableRes.icPlay);
                    if (drawable != null) {
                        drawable.mutate();
                        drawable.setColorFilter(ColorPrefs.getPrimaryColor(requireActivity()), PorterDuff.Mode.SRC_ATOP);
                        playButton.setImageDrawable(drawable);

                        seekbar.onProgressChanged(seekBar, progress, true);
                    }
                    animating = false;
                } else {
                    mapView.hideProgress();
                }
            }

            // Override method, on seekbar starts tracking touch events
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Override method, on seekbar stops tracking touch events
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


    }

    /**
     * Tapping the hint opens this app's system settings page.
     */
    private void showPermissionHint() {
        permissionText.setVisibility(View.VISIBLE);
        permissionText.setText(getResources().getString(ResourceIds2.locationPermissionHint));

        permissionText.setOnClickListener(v -> {
            openAppSettings(v);
        });
    }

    /**
     * Reached from the tracker's onSettingsReady. A non-zero result from the helper is passed on
     * to requestLocationUpdates, where 1 reads the last known fix and 2 requests a current one.
     * Zero shows the settings hint instead.
     */
    private void checkLocationPermissions(){

        Log.d("AerisMapFragment1", "checkLocationPermissions:Main");
        PermissionHelper permissionHelper= new PermissionHelper();
        int permissionCheck = permissionHelper.checkPermission(requireActivity());
        if(permissionCheck !=0) {
            requestLocationUpdates(permissionCheck);
            // Guards the my-location calls below; the location request above has already been
            // made.
            if(mapView==null){
                return;
            }
            mapView.setMyLocationEnabled(true);
            mapView.setMyLocationButtonEnabled(false);
            Log.i("AerisMapFragment1", "onCreateView:checkLocationPermissionFine");

        }
        else {
            Log.d("AerisMapFragment1", "checkLocationPermissions:requestPermissions");
            showPermissionHint();
        }

    }

    /**
     * Creates the tracker once and then acts on the code: 0 checks the device location settings, 1
     * asks for the last known fix and 2 for a fresh fix. Any other value does nothing. Settings
     * success calls back into checkLocationPermissions, which then asks again with 1 or 2.
     */
    private void requestLocationUpdates(int locationSettingCheck){
        if (locationProvider==null) {
            // The interval argument is 1000 * 60 * 10 = 600000.
            locationProvider = new LocationTracker(requireActivity(), 1000 * 60 * 10, new LocationTracker.LocationResultListener() {
                @Override
                public void onLocation(@Nullable Location currentLocation) {
                    // The hint is hidden on every result, including a null location. Only a
                    // non-null fix moves the camera.
                    permissionText.setVisibility(View.GONE);
                    DebugLog.log("AerisMapFragment1", "getMyLocation", "onLocationFound" + currentLocation);

                    if (currentLocation != null) {

                        // Move the map to the new location
                        LatLng newMapLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        moveCameraTo(newMapLocation);
                    }
                }

                @Override
                public void onSettingsReady() {
                    Log.i("AerisMapFragment1", "onLocationCheckMet: ");
                    checkLocationPermissions();
                }

                @Override
                public void onFailure(Exception exception) {
                    Log.i("AerisMapFragment1", "onLocationSettingNotMet: " + exception.getLocalizedMessage());

                    // The existing hint text is reused; tapping it starts the settings resolution
                    // with the exception that was just reported.
                    permissionText.setVisibility(View.VISIBLE);
                    permissionText.setOnClickListener(v -> {
                        showLocationSettingsResolution(exception, v);

                    });
                }

                @Override
                public void onError(String errorMessage) {
                    Log.i("AerisMapFragment1", "onLocationError: " + errorMessage);
                }

                @Override
                public void onUnavailable(String message) {
                    Log.i("AerisMapFragment1", "onLocationPermissionIssue: " + message);

                    showPermissionHint();

                }

                // Only resolvable exceptions start a resolution, and any other kind is ignored.
                // The result goes to the activity with request code 123. A failure to send the
                // intent is only logged through onError.
                private void showLocationSettingsResolution(Exception exception, View v) {
                    if (exception instanceof ResolvableApiException) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            resolvable.startResolutionForResult(requireActivity(), 123);
                        } catch (IntentSender.SendIntentException e) {
                            onError("onLocationSettingNotMet:1:issue" + e.getLocalizedMessage());
                        }
                    }

                }
            });
        }
        if(locationSettingCheck==0) {
            DebugLog.log("AerisMapFragment1","MainActivity","checkLocationSettingsAreMet");
            locationProvider.checkLocationSettings4();

        }
        else if(locationSettingCheck==1) {
            DebugLog.log("AerisMapFragment1","MainActivity","getLastKnownLocation");
            locationProvider.getLastKnownLocation();
        }
        else if(locationSettingCheck==2) {
            DebugLog.log("AerisMapFragment1","MainActivity","getCurrentLocation");
            locationProvider.getCurrentLocation();
        }

    }


    /**
     * Builds the whole map state. Offline it does nothing. With isDefaultSet false it resets the
     * layers, saves the new preferences and then calls itself once with true. The inner call runs
     * the full setup again, including the listeners, the camera and initControls, before the outer
     * call trims the layers and rebinds the controls once more.
     */
    private void configureMapLayers(boolean isDefaultSet){
        if (!ensureLocationPermission()) {

            return;
        }
        mapView.setUseMapOptions(true);
        mapOptions = new AerisMapOptions();
        // The options only take the AMP object after its permitted layers have been looked up.
        amp.getPermissibleLayers(false);
        mapOptions.setAerisAMP(amp);
        // A false result means no saved map preferences were found. In that case a radar layer
        // with storm reports is set up and saved, so the next load takes the other branch.
        if (!mapOptions.getMapPreferences(requireActivity())) {

            mapOptions.setDefaultAmpLayers();

            // The stored layers and overlays are cleared, and the old ones removed from the map,
            // before the defaults are applied, so nothing is left over from an earlier state.
            amp.getActiveMapLayers().clear();
            mapOptions.setPointData(AerisPointData.NONE);
            mapOptions.setPolygonData(AerisPolygonData.NONE);
            mapView.removePointsLayer();
            mapView.removePolygonLayer();
            mapView.removeTileLayer();

            mapOptions.setPointData(AerisPointData.STORM_REPORTS);
            mapOptions.getAerisAMP().setLayerFromId("radar");
            // Only the first active layer is kept. For example, three active layers become one.
            while (amp.getActiveMapLayers().size() > 1) {
                amp.getActiveMapLayers().remove(1);
            }
            mapOptions.setTile(AerisTile.RADAR);
            mapOptions.saveMapPreferences(requireActivity());
        }
        // Must run after mapOptions is assigned; it sizes the timeline from these options.
        configureAnimationTiming();
        mapView.getMap().setMapType(mapOptions.getMapType());

        AerisAmp aerisAMP = mapOptions.getAerisAMP();
        // An empty layer list falls back to the library defaults, so the AMP layer added below is
        // not empty.
        if (aerisAMP.getActiveMapLayers().isEmpty()) {
            aerisAMP.setDefaultLayers();
        }
        mapView.addLayer(aerisAMP);

        // Set point data list if applicable
        mapView.addLayer(mapOptions.getPointData());

        // Set the polygon data if applicable
        mapView.addLayer(mapOptions.getPolygonData());

        // With no known location, a device with location enabled starts the settings check. With
        // location off, the camera is left where it is.
        if (lastLocation == null) {
            if(WeatherUtilities.isLocationEnabled(requireActivity())) {
                requestLocationUpdates(0);
                if (new PermissionHelper().checkPermission(requireActivity()) != 0) {
                    mapView.setMyLocationEnabled(true);
                    mapView.setMyLocationButtonEnabled(false);
                }
            }
        } else {
            moveCameraTo(lastLocation);

        }
        // The long-click listener and the info-window adapter are set together.
        // onObservationsLoaded and onResult use markerAdapter, and they are only reached after a
        // long-click.
        mapView.setOnAerisMapLongClickListener(this);

        String layerID;
        markerAdapter = new MarkerInfoWindow(requireActivity());
        mapView.addWindowInfoAdapter(markerAdapter);
        mapView.setOnAerisWindowClickListener(this);

        // Example: if the first active layer is "fradar" or "radar", or there are none, layerID
        // becomes "radar". For any other id it becomes "fsatellite".
        if (!isDefaultSet) {
            if (!amp.getActiveMapLayers().isEmpty() && !(amp.getActiveMapLayers().get(0).getLayerId().equals("radar") || amp.getActiveMapLayers().get(0).getLayerId().equals("fradar"))) {
                layerID = "fsatellite";
            } else {
                layerID = "radar";
            }
            AerisPointData pd = mapOptions.getPointData();
            // The opacity and the point data are saved before the clear so they can be applied to
            // the rebuilt layer. With no active layer, the opacity falls back to 80.
            int layerOpacity = !amp.getActiveMapLayers().isEmpty() ? amp.getActiveMapLayers().get(0).getLayerOpacity() : 80;
            amp.getActiveMapLayers().clear();
            mapOptions.setPointData(AerisPointData.NONE);
            mapOptions.setPolygonData(AerisPolygonData.NONE);
            mapView.removePointsLayer();
            mapView.removePolygonLayer();
            mapView.removeTileLayer();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
            // The first run overall (the flag defaults to true) always gets radar with storm
            // reports and then stores false. Later runs rebuild with the chosen layerID and the
            // saved point data.
            if (defaultSharedPreferences.getBoolean("isAerisFirstRun", true)) {
                amp.setLayerFromId("radar");
                mapOptions.setPointData(AerisPointData.STORM_REPORTS);
                defaultSharedPreferences.edit().putBoolean("isAerisFirstRun", false).apply();
            } else {
                amp.setLayerFromId(layerID);
                mapOptions.setPointData(pd);
            }
            // setLayerFromId may leave the list empty, so the opacity is only restored when a
            // layer exists.
            if (!amp.getActiveMapLayers().isEmpty())
                amp.getActiveMapLayers().get(0).setLayerOpacity(layerOpacity);

            configureAnimationTiming();
            mapOptions.setAerisAMP(amp);
            mapOptions.saveMapPreferences(requireActivity());
            // Passing true stops the recursion at one level.
            configureMapLayers(true);

        }
        // Runs after the nested pass too, so on return at most one AMP layer is active.
        while (amp.getActiveMapLayers().size() > 1) {
            amp.getActiveMapLayers().remove(1);
        }


        initControls();

    }


    /**
     * Called from the reconnect poll. The offline snackbar is dismissed and the layers are rebuilt
     * only while the fragment is still attached to its activity.
     */
    private void refreshMapLayers() {

        if(snackbar!=null&&snackbar.isShown()) {
            snackbar.dismiss();
        }


        if (!this.isDetached() && this.isAdded()) {
            configureMapLayers(false);
        }
    }

    /**
     * Runs on a background thread: it checks connectivity once a second until the device is
     * online, then runs the refresh on the UI thread. Exceptions from that hand-off are ignored.
     */
    private void waitForLocationPermission(final Activity activity) {
        while (!WeatherUtilities.isNetworkAvailable(activity)) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            activity.runOnUiThread(() -> refreshMapLayers());
        } catch (Exception ignore) {

        }
    }



    /**
     * The stored location is updated before moving, so later calls and the null check in
     * configureMapLayers see the new target. The map is moved at zoom 9.
     */
    public void moveCameraTo(LatLng target) {
        MarkerOptions markerOptions = new MarkerOptions();
        lastLocation = target;
        mapView.moveToLocation(lastLocation, 9);
        markerOptions.position(lastLocation);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The timeline widgets are looked up inside the progress container, so ids repeated in the
        // Aeris views do not match here.
        LinearLayout progressContainer=(LinearLayout)view.findViewById(ResourceIds.progressContainer);
        dateText=(TextView)progressContainer.findViewById(ResourceIds.dateText);
        CharSequence dateNow= WeatherUtilities.formatTimeOnly(Calendar.getInstance(), TimeZone.getDefault());
        dateText.setText(dateNow);
        progressSeekBar=(AppCompatSeekBar)progressContainer.findViewById(ResourceIds.progressSeekBar);

        TextView tv=(TextView)progressContainer.findViewById(ResourceIds.timelineLabel);
        ImageView iv=(ImageView)progressContainer.findViewById(ResourceIds.timelineIcon);
        playButton=(ImageButton)progressContainer.findViewById(ResourceIds.playButton);
        stopButton=(ImageButton)progressContainer.findViewById(ResourceIds.stopButton);

        // Runs before the map is ready; the later configureMapLayers call wires the controls a
        // second time.
        initControls();

        int primarycolor = ColorPrefs.getPrimaryColor(requireActivity());

        Bitmap sourceBitmap=null;
        AppCompatSeekBar seekBar = progressSeekBar;
        Drawable drawable = ContextCompat.getDrawable(requireActivity(), DrawableRes.seekBarThumb);

        if (drawable != null) {
            // The thumb resource must be a bitmap; any other drawable type fails the cast. Without
            // a bitmap the method returns before any of the tinting below.
            sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if(sourceBitmap==null) return;
        // Zero for both specs measures without limits, so the height is the seek bar's natural
        // height.
        seekBar.measure(0, 0);
        int heightHeight = seekBar.getMeasuredHeight();
        seekBar.setPadding(heightHeight, 0, heightHeight, 0);

        // The thumb is three fifths of that height, and the padding keeps the thumb inside the bar
        // at both ends. Example: a measured height of 50 gives a 30-by-30 thumb and 50 of padding
        // on each side.
        Bitmap mutableBitmap = Bitmap.createScaledBitmap(sourceBitmap,heightHeight * 3 / 5, heightHeight * 3 / 5, false);
        BitmapDrawable d = new BitmapDrawable(getResources(), mutableBitmap);
        d.mutate(); // makes the drawable state not shared
        d.setColorFilter(primarycolor, PorterDuff.Mode.SRC_ATOP);
        seekBar.setThumb(d);

        // Assumes the progress drawable is a layer list with a progress layer. That layer is
        // mutated first so the tint does not reach other seek bars sharing the resource.
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        layerDrawable.findDrawableByLayerId(android.R.id.progress).mutate();
        layerDrawable.findDrawableByLayerId(android.R.id.progress)
                .setColorFilter(primarycolor, PorterDuff.Mode.SRC_ATOP);

        iv.setColorFilter(primarycolor, PorterDuff.Mode.SRC_ATOP);
        tv.setTextColor(primarycolor);
        dateText.setTextColor(primarycolor);


        // Each button's current icon is tinted in place after being mutated, so the shared
        // resource stays untinted.
        Drawable playIcon = playButton.getDrawable();
        Drawable pauseIcon = stopButton.getDrawable();

        // Tint the icons with the primary color
        playIcon.mutate();
        pauseIcon.mutate();
        playIcon.setColorFilter(primarycolor, PorterDuff.Mode.SRC_ATOP);
        pauseIcon.setColorFilter(primarycolor, PorterDuff.Mode.SRC_ATOP);

        // Apply the tinted icon to the button
        playButton.setImageDrawable(playIcon);
        stopButton.setImageDrawable(pauseIcon);

    }

    @Override
    public void earthquakeWindowPressed(EarthquakesResponse earthquakesResponse, AerisMarker aerisMarker) {

    }

    @Override
    public void onObservationsLoaded(List<ObservationResponse> observationResponses) {
        // Expects at least one response and uses only the first.
        ObservationResponse response = observationResponses.get(0);


        Observation ob = response.getObservation();
        RelativeTo relativeTo = response.getRelativeTo();


        // At most one observation marker is kept: the previous one is removed before the new
        // marker is placed at the station position the response reports.
        if (observationMarker != null) observationMarker.remove();
        // The temperature is passed as text; the info window is filled from this calculator and
        // shown right away.
        SunQualityCalculator sunQualityCalculator = new SunQualityCalculator(ob.icon, String.valueOf(ob.tempC));
        observationMarker = markerAdapter.addGoogleMarker(mapView.getMap(), relativeTo.lat, relativeTo.lon, BitmapDescriptorFactory.fromResource(DrawableRes.observationMarker), sunQualityCalculator);
        observationMarker.showInfoWindow();
    }

    @Override
    public void onObservationsFailed(AerisError aerisError) {
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResult(EndpointType endpointType, AerisResponse aerisResponse) {
        // Only successful observation responses with data are handled; every other endpoint or
        // result is ignored.
        if (endpointType == EndpointType.OBSERVATIONS && aerisResponse.isSuccessfulWithResponses()) {
            // Wraps the first raw response and places the marker the same way as
            // onObservationsLoaded.
            ObservationResponse observationResponses = new ObservationResponse(aerisResponse.getFirstResponse());
            Observation ob = observationResponses.getObservation();
            RelativeTo relativeTo = observationResponses.getRelativeTo();


            if (observationMarker != null) observationMarker.remove();
            SunQualityCalculator sunQualityCalculator = new SunQualityCalculator(ob.icon, String.valueOf(ob.tempC));
            observationMarker = markerAdapter.addGoogleMarker(mapView.getMap(), relativeTo.lat, relativeTo.lon, BitmapDescriptorFactory.fromResource(DrawableRes.observationMarker), sunQualityCalculator);
            observationMarker.showInfoWindow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            // Preferences are reloaded and the layers re-added only after the first
            // configureMapLayers pass has created mapOptions.
            if (mapOptions != null) {
                mapOptions.getMapPreferences(requireActivity());
                mapView.getMap().setMapType(mapOptions.getMapType());
                mapView.addLayer(mapOptions.getAerisAMP());

                // Set point data list if applicable
                mapView.addLayer(mapOptions.getPointData());

                // Set the polygon data if applicable
                mapView.addLayer(mapOptions.getPolygonData());
            }
            // Forwarded whether or not the layers were refreshed.
            mapView.onResume();

        }
    }

    @Override
    public void recordsWindowPressed(RecordsResponse recordsResponse, AerisMarker aerisMarker) {

    }

    @Override
    public void stormCellsWindowPressed(StormCellResponse stormCellResponse, AerisMarker aerisMarker) {

    }

    @Override
    public void stormReportsWindowPressed(StormReportsResponse stormReportsResponse, AerisMarker aerisMarker) {

    }

    private void dismissSnackbar(View view) {
        snackbar.dismiss();
    }
    /**
     * Returns true when the network is available. Offline, it shows an indefinite snackbar and
     * returns false. The first offline call also starts the background poll that refreshes the
     * layers once a connection comes back.
     */
    boolean ensureLocationPermission() {

        if (!WeatherUtilities.isNetworkAvailable(requireActivity())) {
            final Activity activity = requireActivity();
            if (snackbar == null) {
                snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "",
                                Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(ContextCompat.getColor(activity, ColorRes.snackbarAction));

                // Started only when the snackbar is first created. The snackbar is never reset, so
                // a fragment starts at most one such thread.
                new Thread(() -> waitForLocationPermission(activity)).start();

            }
            snackbar.setText(activity.getString(ResourceIds2.noConnection));
            snackbar.show();
            // The action is set again on each offline call; pressing it only dismisses the
            // snackbar.
            snackbar.setAction(getString( ResourceIds2.dismiss), view -> dismissSnackbar(view));

            return false;
        }
        else{
            return true;
        }

    }


    /**
     * Opens the system details page for this package, where permissions can be changed.
     */
    private void openAppSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void wildfireWindowPressed(FiresResponse firesResponse, AerisMarker aerisMarker) {

    }


}
