/*
 * Lets the user pick a point on a map and returns its coordinates and an editable name to the host
 * activity as its result. onCreate registers the permission launcher. onCreateView starts a worker
 * thread that builds the map fragment and posts its commit to the UI thread, and getMapAsync then
 * leads to onMapReady. onMapReady asks for a location fix and attaches map listeners once network
 * and location services are on. A selection comes from a long press or a location fix (both
 * reverse geocoded) or from searchAddress (forward geocoded), and is held in selectedLatLng and
 * selectedName. The progress bar's visibility doubles as a busy flag, and confirmSelection waits
 * on it before opening the name dialog.
 */
package app.minezo.map;

import location.LocationNameLoader;

import app.location.AddressSearcher;
import app.location.LocationTracker;
import app.location.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.res.ColorRes;
import res.IdRes;
import app.res.LayoutRes;
import res.StringRes;

import app.ui.AddressAdapter;

public class PickLocationFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Stays null until onMapReady runs; addMarker, animateCameraTo and setupMapListeners
     * dereference it without a check.
     */
    private GoogleMap map;
    /**
     * Holds only the orange marker from an address search. onMarkerClick compares marker ids
     * against it, and searchAddress removes it before a new search.
     */
    private Marker selectedMarker;
    public FloatingActionButton fab;
    /**
     * selectedLatLng and selectedName must both be non-null for confirmSelection to offer the name
     * dialog.
     */
    private LatLng selectedLatLng;
    /**
     * Visible while the map fragment is being created or a reverse geocode is pending;
     * confirmSelection polls it as a busy flag.
     */
    private ProgressBar progressBar;
    private String selectedName;
    /**
     * Set in onResume and cleared in onPause; hints and geocode results are dropped while it is
     * false.
     */
    private boolean resumed;
    private LocationTracker locationHelper;
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Starts true, so a fix only gets a marker. onMyLocationClick clears it, after which each fix
     * is reverse geocoded into the selection.
     */
    private boolean followMyLocation = true;
    private TextView permissionText;


    /**
     * Adds a green marker that is not kept in selectedMarker, so clicking it never changes the
     * selection.
     */
    private void addMarker(LatLng pos) {
        map.addMarker(new MarkerOptions()
                .position(pos)
                .title(getResources().getString(StringRes.location_marker_title))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
    }

    /**
     * A non-zero result from checkPermission is passed straight on as the request type. For
     * example, 2 leads to requestLocationUpdates and turns on the my-location layer. Zero means no
     * permission, which leads either to a rationale message or to a fresh request.
     */
    private void checkLocationPermissions() {
        Log.d("PickLocFra1", "checkLocationPermissions:Main");
        // Runs from location callbacks that can arrive after the fragment is detached, when
        // requireActivity would throw.
        if(!isAdded()){
            //safety check
            return;
        }
        int permCheck = new PermissionHelper().checkPermission(requireActivity());
        if (permCheck != 0) {
            controlLocationUpdates(permCheck);
            enableMyLocation(true);
            Log.i("PickLocFra1", "onCreateView:checkLocationPermissionFine");
        } else {
            // True when the user has already refused once; in that case the message points to app
            // settings instead of asking again.
            if (shouldShowRequestPermissionRationale(
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d("PickLocFra1", "checkLocationPermissions:shouldShowReq");
                enableMyLocation(false);
                showPermissionMessage();
            } else {
                Log.d("PickLocFra1", "checkLocationPermissions:requestPermissions");
                permissionLauncher.launch(new com.pa.weatherapps.helpers.PermissionHelper().getLocationPermissions());
            }
        }
    }

    private void enableMyLocation(boolean enable) {
        if (map != null) {
            map.setMyLocationEnabled(enable);
        }
    }

    /**
     * Builds the tracker and its listener only on the first call; later calls reuse them and only
     * pick the request. locType 0 asks for the last known fix, 1 for a current fix, and 2 for
     * repeated updates; any other value requests nothing.
     */
    private void controlLocationUpdates(int locType) {
        if (locationHelper == null) {
            // Ten minutes is passed as 600000 ms.
            locationHelper = new LocationTracker(requireContext(),
                    TimeUnit.MINUTES.toMillis(10), new LocationTracker.LocationResultListener() {
                @Override
                public void onFailure(Exception failure) {
                    Log.i("PickLocFra1", "onLocationSettingNotMet: " + failure.getLocalizedMessage());
                    permissionText.setVisibility(View.VISIBLE);
                    // The tap target stays in place until a fix hides it or showPermissionMessage
                    // replaces the listener.
                    permissionText.setOnClickListener(view -> resolveLocationSettings(failure, view));
                }
                private void resolveLocationSettings(Exception failure, @SuppressWarnings("unused") View view) {
                    if (failure instanceof ResolvableApiException) {
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            ResolvableApiException resolvable = (ResolvableApiException) failure;
                            // Opens the system dialog from the host activity. A send failure goes
                            // to onError, which only logs it.
                            resolvable.startResolutionForResult(requireActivity(), 123);
                        } catch (IntentSender.SendIntentException sendEx) {
                            onError("onLocationSettingNotMet:1:issue" + sendEx.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onSettingsReady() {
                    Log.i("PickLocFra1", "onLocationCheckMet: ");
                    // Re-entering the permission check can call controlLocationUpdates again,
                    // which reuses the existing tracker.
                    checkLocationPermissions();
                }

                @Override
                public void onUnavailable(String err) {
                    Log.i("PickLocFra1", "onLocationPermissionIssue: " + err);
                    showPermissionMessage();
                }

                @Override
                public void onLocation(Location location) {
                    // Any fix, even a null one, hides the permission or settings prompt.
                    permissionText.setVisibility(View.GONE);
                    // A null fix falls back to the map's own my-location point. This happens only
                    // while the fragment is attached and the map exists, and if it is still null
                    // the method returns without any marker.
                    if (location == null) {
                        if(!isAdded()){
                            //safety check
                            return;
                        }
                        if (map != null) {
                            location = map.getMyLocation();
                        }
                    }
                    if (location == null) {
                        return;
                    }
                    Log.i("PickLocFra1", "onLocationFound: " + location);
                    Log.i("PickLocFra1", "onLocationFound: " + followMyLocation);
                    // This branch moves the camera and adds a green marker, but it sets neither
                    // selectedLatLng nor selectedName.
                    if (followMyLocation) {
                        LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
                        addMarker(pos);
                        animateCameraTo(pos);
                    } else {
                        // Turns the fix into the selection through the same path as a long press.
                        reverseGeocode(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                }

                @Override
                public void onError(String err) {
                    Log.i("PickLocFra1", "onLocationError: " + err);
                }
            });
        }
        switch (locType) {
            case 0:
                locationHelper.getLastKnownLocation();
                break;
            case 1:
                locationHelper.getCurrentLocation();
                break;
            case 2:
                locationHelper.requestLocationUpdates();
                break;
        }
    }

    /**
     * Sets the busy flag and selectedLatLng at once, but selectedName changes only when the
     * callback arrives. Until then the name may belong to the previous selection, which is why
     * confirmSelection waits on the progress bar.
     */
    private void reverseGeocode(LatLng pos) {
        progressBar.setVisibility(View.VISIBLE);
        selectedLatLng = pos;
        LocationNameLoader locationNameLoader = new LocationNameLoader(
                requireActivity(), selectedLatLng, this::onReverseGeocoded);
        locationNameLoader.fetchLocationName();
    }

    /**
     * Ignores the error; only the address list and the query go on to showGeocodeResults.
     */
    private void onForwardGeocoded(String query, List<Address> addresses, String error) {
        showGeocodeResults(addresses, query);
    }

    private void animateCameraTo(LatLng pos) {
        // Centres the camera at a fixed zoom level of 13.
        map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(pos, 13.0f));
    }

    /**
     * Removes the previous search marker before searching, so at most one orange marker from a
     * search is on the map at a time.
     */
    public void searchAddress(String query) {
        if (selectedMarker != null) {
            selectedMarker.remove();
        }
        AddressSearcher s = new AddressSearcher(requireActivity(),
                query, (addresses, error) -> onForwardGeocoded(query, addresses, error));
        s.search();
    }

    /**
     * While a geocode is in progress, it shows a wait dialog and a worker thread polls the
     * progress bar every 500 ms. Once the bar is hidden, cancelDialog runs on the UI thread and
     * calls this method again with the finished selection.
     */
    public void confirmSelection() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            AlertDialog dialog = WeatherUtilities.showSimpleDialog(requireActivity(),
                    getResources().getString(StringRes.please_wait), "", true);
            new Thread(() -> {
                while (progressBar.getVisibility() == View.VISIBLE) {
                    try {
                        //noinspection BusyWait
                        Thread.sleep(500);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    // requireActivity throws if the fragment was detached during the wait; the
                    // exception is caught and printed here.
                    requireActivity().runOnUiThread(() -> {
                        cancelDialog(dialog);
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }).start();
            return;
        }
        // Without both values, the activity finishes and no result is set here.
        if (selectedLatLng == null || selectedName == null) {
            Log.e("selectedLocation", "null");
            Log.e("selectedLocationName", "null");
            requireActivity().finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            // The field is prefilled with selectedName so the user can rename the place before it
            // is returned.
            final EditText input = new EditText(requireActivity());
            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            input.setGravity(Gravity.CENTER);
            input.setText(selectedName);

            builder.setView(input);
            PickLocationFragment parent = this;
            builder.setPositiveButton(getResources().getString(android.R.string.ok), (dialog, i) ->
                    parent.returnSelectedLocation(input, dialog, i));
            builder.create().show();
        }
    }

    /**
     * Checks the network first and location services second. If either is off, it shows an
     * indefinite snackbar whose polling thread calls this method again, so the listeners attach
     * only once both are on. For example, with no network and location off, the network snackbar
     * appears first, and after reconnecting the rerun shows the location snackbar.
     */
    void setupMapListeners() {
        if (!WeatherUtilities.isNetworkAvailable(requireActivity())) {
            showNetworkSnackbar();
            return;
        } else if (!WeatherUtilities.isLocationEnabled(requireActivity())) {
            showLocationServicesSnackbar();
            return;
        }
        PickLocationFragment pickLocationFragment = this;
        map.setOnMapLongClickListener(latLng ->
                pickLocationFragment.onMapLongClick(latLng));
        // onMyLocationClick returns false, so the map still performs its default move to the
        // user's position.
        map.setOnMyLocationButtonClickListener(pickLocationFragment::onMyLocationClick);

        map.setOnMarkerClickListener((marker -> pickLocationFragment.onMarkerClick(marker)));
    }

    /**
     * Posts two toasts to the main looper at 1.5 s and 3 s; each one checks resumed when it fires.
     */
    void scheduleHints() {
        new Handler(Looper.getMainLooper()).postDelayed(this::showFirstHint, 1500);
        new Handler(Looper.getMainLooper()).postDelayed(this::showSecondHint, 3000);
    }

    /**
     * Continues confirmSelection only if the wait dialog is still showing; if it was closed, the
     * confirmation does not go on.
     */
    private void cancelDialog(AlertDialog dialog) {
        if (dialog.isShowing()) {
            dialog.cancel();
            confirmSelection();
        }
    }

    /**
     * Reuses the intent that started the activity as the result intent. The keys are latitude,
     * longitude and location_name, and the name is whatever the field holds, edited or not.
     */
    private void returnSelectedLocation(EditText input, @SuppressWarnings("unused") DialogInterface dialogInterface, @SuppressWarnings("unused") int i) {
        Intent intent = requireActivity().getIntent();
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", selectedLatLng.latitude);
        bundle.putDouble("longitude", selectedLatLng.longitude);
        bundle.putString("location_name", input.getText().toString());

        intent.putExtras(bundle);
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    private void resetMapMarker() {
        // Removes every marker, including the search marker, before drawing a single green marker
        // at the selection.
        map.clear();
        // Hiding the bar releases any confirmSelection that is waiting.
        progressBar.setVisibility(View.GONE);
        addMarker(selectedLatLng);
    }

    private void onReverseGeocoded(String placeName) {
        selectedName = placeName;
        // Map and view changes are posted to the UI thread, because Android only allows them
        // there.
        requireActivity().runOnUiThread(this::resetMapMarker);
    }

    @Override
    public void onPause() {
        // Cleared before super so that hint or geocode callbacks arriving during the pause are
        // dropped.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity result launchers must be registered before the fragment is created, so this
        // cannot move into onCreateView.
        registerPermissionLauncher();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.fragment_pick_location, container, false);
        fab = root.findViewById(IdRes.fab_confirm);

        permissionText = root.findViewById(IdRes.permission_text);

        PickLocationFragment parent = this;
        fab.setOnClickListener(view -> parent.onConfirmClick(view));

        progressBar = root.findViewById(IdRes.progress_bar);
        // Shown while the map is being built and hidden in showMapFragment; a confirm tap before
        // then waits.
        progressBar.setVisibility(View.VISIBLE);
        // SupportMapFragment.newInstance runs on a worker thread, and the transaction is posted
        // back to the UI thread.
        new Thread(this::createMapFragment).start();
        progressBar.getIndeterminateDrawable().setColorFilter(ColorPrefs.
                getPrimaryColor(requireActivity()), PorterDuff.Mode.SRC_ATOP);

        fab.setBackgroundTintList(ColorStateList.valueOf(ColorPrefs.
                getPrimaryColor(requireActivity())));
        return root;
    }


    private void onConfirmClick(@SuppressWarnings("unused") View view) {
        confirmSelection();
    }


    /**
     * If the fragment is detached before the post, requireActivity throws, and the exception is
     * caught and printed.
     */
    private void createMapFragment() {
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        try {
            requireActivity().runOnUiThread(() -> {
                showMapFragment(mapFragment);
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the container through the activity's fragment manager. getMapAsync later calls
     * onMapReady on this fragment.
     */
    private void showMapFragment(SupportMapFragment mapFragment) {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(IdRes.map_container, mapFragment)
                .commit();
        mapFragment.getMapAsync(this);
        progressBar.setVisibility(View.GONE);
    }


    private void registerPermissionLauncher() {
        PickLocationFragment parent = this;
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                map -> parent.onPermissionsResult(map));
    }

    /**
     * Counts the request as granted if either fine or coarse location was allowed, then replays
     * onMapReady with the current map to restart location and listener setup. For example,
     * {FINE=false, COARSE=true} still reaches onMapReady. If the map is not ready yet, onMapReady
     * returns early.
     */
    private void onPermissionsResult(Map<String, Boolean> permissions) {
        boolean granted = false;
        boolean approximate = false;
        for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
            Log.e("PickLocFra1", "initLocationPermission" + entry.getKey());
            if (entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    && entry.getValue()) {
                granted = true;
            }
            if (entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                    && entry.getValue()) {
                approximate = true;
            }
        }
        if (granted) {
            onMapReady(map);
        } else if (approximate) {
            onMapReady(map);
        } else {
            showPermissionMessage();
        }
    }


    private void showSecondHint() {
        if (!resumed) {
            return;
        }
        showToast(getResources().getString(StringRes.second_hint), Toast.LENGTH_LONG);
    }

    private void showFirstHint() {
        if (!resumed) {
            return;
        }
        showToast(getResources().getString(StringRes.first_hint), Toast.LENGTH_SHORT);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before the null check, so a null argument also clears the field.
        map = googleMap;
        if (map == null) {
            return;
        }
        // Requesting the last known fix also creates the tracker, and its settings callback is
        // what leads to the permission check.
        controlLocationUpdates(0);
        setupMapListeners();
    }

    /**
     * An empty list gives a toast. A single address is selected at once. Several addresses open a
     * single-choice dialog with nothing preselected (-1). In every case the search query, not the
     * address text, becomes the name.
     */
    private void showGeocodeResults(List<Address> addresses, String query) {
        if (!resumed) {
            return;
        }
        if (addresses.isEmpty()) {
            showToast(getResources().getString(StringRes.no_address_found), Toast.LENGTH_LONG);
        } else if (addresses.size() == 1) {
            Address address = addresses.get(0);
            selectedName = query;
            selectedLatLng = new LatLng(address.getLatitude(), address.getLongitude());
            animateCameraTo(selectedLatLng);
            // Kept in selectedMarker so that clicking it later promotes it to the green selection
            // marker.
            selectedMarker = map.addMarker(new MarkerOptions()
                    .position(selectedLatLng)
                    .title(query)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

            scheduleHints();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(StringRes.choose_address);
            PickLocationFragment parent = this;
            builder.setSingleChoiceItems(new AddressAdapter(requireActivity(), addresses),
                    -1, (dialog, i) -> parent.onAddressChosen(addresses, query, dialog, i));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * i is the row the user tapped in the dialog, used as an index into the same list that filled
     * the adapter.
     */
    private void onAddressChosen(List<Address> addresses, String query,
                                 DialogInterface dialogInterface, int i) {
        Address selected = addresses.get(i);
        selectedName = query;
        selectedLatLng = new LatLng(selected.getLatitude(), selected.getLongitude());
        animateCameraTo(selectedLatLng);
        selectedMarker = map.addMarker(new MarkerOptions()
                .position(selectedLatLng)
                .title(query)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

        // The dialog is dismissed explicitly, because picking a single-choice item does not close
        // it.
        dialogInterface.dismiss();
        scheduleHints();
    }

    /**
     * Polls every second until location services are on. Any exception, such as a detached
     * fragment, silently ends the thread and leaves the snackbar showing.
     */
    private void showLocationServicesSnackbar() {
        String action = getResources().getString(StringRes.location_services_off);
        Snackbar snackbar = makeSnackbar(action, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        new Thread(() -> {
            try {
                while (!WeatherUtilities.isLocationEnabled(requireActivity())) {
                    try {
                        //noinspection BusyWait
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                requireActivity().runOnUiThread(() -> dismissSnackbarAndSetup(snackbar));
            } catch (Exception ignored) {
            }
        }).start();
    }

    /**
     * Dismisses the snackbar and reruns the whole check, so the network is verified again as well.
     */
    private void dismissSnackbarAndSetup(Snackbar snackbar) {
        snackbar.dismiss();
        setupMapListeners();
    }

    private void showPermissionMessage() {
        permissionText.setVisibility(View.VISIBLE);
        permissionText.setText(getResources().getString(StringRes.location_permission_needed));
        // Replaces any listener set by the settings failure path, so a tap now opens app settings.
        permissionText.setOnClickListener(this::openAppSettings);
    }

    private void openAppSettings(@SuppressWarnings("unused") View view) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Points the settings screen at this app's own package.
        Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Same polling pattern as the location snackbar, but waiting for network access.
     */
    private void showNetworkSnackbar() {
        String action = getResources().getString(StringRes.no_internet_connection);
        Snackbar snackbar = makeSnackbar(action, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        new Thread(() -> {
            try {
                while (!WeatherUtilities.isNetworkAvailable(requireActivity())) {
                    try {
                        //noinspection BusyWait
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                requireActivity().runOnUiThread(() -> dismissSnackbarAndRecheck(snackbar));
            } catch (Exception ignored) {
            }
        }).start();
    }

    /**
     * Reruns the full check, which may now show the location-services snackbar.
     */
    private void dismissSnackbarAndRecheck(Snackbar snackbar) {
        snackbar.dismiss();
        setupMapListeners();
    }

    private Snackbar makeSnackbar(String text, int duration) {
        // Anchors the snackbar to the activity's content view rather than to this fragment's view.
        return Snackbar.make(requireActivity().
                        findViewById(android.R.id.content), text, duration)
                .setActionTextColor(ContextCompat.getColor(
                        requireActivity(), ColorRes.snackbar_action));
    }

    /**
     * Switches to selecting by fix and asks for the last known location. Returning false lets the
     * map also move to the user's position.
     */
    private boolean onMyLocationClick() {
        followMyLocation = false;
        controlLocationUpdates(0);
        return false;
    }

    private boolean onMarkerClick(Marker marker) {
        // Only the search marker is handled here; clicks on green markers do nothing. The marker's
        // title, which is the search query, becomes the name.
        if (selectedMarker != null && marker.getId().equals(selectedMarker.getId())) {
            selectedLatLng = marker.getPosition();
            selectedName = marker.getTitle();
            // Clearing removes the clicked marker too, so selectedMarker now refers to a marker
            // that is no longer on the map.
            map.clear();
            addMarker(selectedLatLng);
        }
        // Returning true consumes the click, so the map shows no info window and does not move the
        // camera.
        return true;
    }

    private void onMapLongClick(LatLng latLng) {
        // Reverse geocoding needs a network, so without one the press only shows a short snackbar
        // and leaves the selection unchanged.
        if (!WeatherUtilities.isNetworkAvailable(requireActivity())) {
            String action = getResources().getString(StringRes.no_internet_connection);
            Snackbar snackbar = makeSnackbar(action, Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }
        reverseGeocode(latLng);
    }

    private void showToast(String msg, int length) {
        Toast toast = Toast.makeText(requireActivity(), msg, length);
        toast.show();
    }
}
