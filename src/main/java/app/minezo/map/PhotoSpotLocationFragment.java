/*
 * Lets the user pick a location on a Google Map and hands it back to the host activity as result
 * extras latitude, longitude and location_name. onCreateView builds the map fragment and swaps it
 * in. onMapReady then asks PermissionLocationFinder for a device fix, and onLocationsLoaded marks
 * the map and offers a one-time dialog choosing between the device location and the location
 * passed in the arguments. Search, long press, marker tap, the my-location button and that dialog
 * all write the shared selectedLatLng/selectedLocationName pair, which confirmLocation and
 * returnSelectedLocation read. Geocoding and polling run on background threads that post back to
 * the UI thread, and a visible progress bar marks a pending lookup.
 */
package app.minezo.map;

import app.location.PermissionLocationFinder;
import app.location.AddressSearcher;
import app.ui.AddressAdapter;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import res.StringRes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Location;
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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
import com.pa.weatherapps.helpers.PermissionHelper;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.helpers.LocationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.google.android.material.snackbar.Snackbar.LENGTH_LONG;

/**
 * Suppressing MissingPermission lets setMyLocationEnabled compile without an inline check;
 * enableMyLocation does the runtime permission check through PermissionHelper first.
 */
@SuppressLint("MissingPermission")
public class PhotoSpotLocationFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Captured in onAttach and used by showLocationOptionsDialog and setupMap, so those must run
     * while the fragment is attached.
     */
    private Context context;
    private GoogleMap map;
    /**
     * Coordinates half of the current selection; a result is returned only when both this and
     * selectedLocationName are non-null.
     */
    private LatLng selectedLatLng;
    private String selectedLocationName;
    /**
     * Orange marker from the last search; removed before each new search and matched by id in
     * onMarkerClick.
     */
    private Marker searchMarker;

    /**
     * Filled from the type 0 (device) item in showLocationOptionsDialog; the boxed coordinates
     * stay null when no device fix was seen.
     */
    private String currentLocationName;
    private Double currentLat, currentLng;
    private String searchedLocationName;
    public FloatingActionButton fab;
    private ProgressBar progressBar;

    /**
     * Two launchers because a grant is handled differently: this one re-runs onMapReady, the other
     * re-runs requestCurrentLocation.
     */
    private ActivityResultLauncher<String[]> mapPermissionLauncher;
    private ActivityResultLauncher<String[]> locationPermissionLauncher;

    /**
     * Filled from the type 1 item, which is either the argument location or the no_location
     * placeholder at 0.0, 0.0.
     */
    private Double searchedLat, searchedLng;
    /**
     * Argument coordinates; onMapReady defaults a missing key to 1000.0 so the range check in
     * onLocationsLoaded rejects it.
     */
    private Double argLatitude, argLongitude;
    /**
     * Set in onResume and cleared in onPause; toasts, hints and address results are dropped while
     * it is false.
     */
    private boolean isResumed;

    /**
     * One-shot flag, cleared when the options dialog is built, so a second onLocationsLoaded
     * (after a permission grant re-runs onMapReady) does not show it again.
     */
    private boolean showLocationOptions = true;

    /**
     * Without permission it returns before setupMap, so the long-press, marker and my-location
     * listeners are never attached.
     */
    private void enableMyLocation() {
        boolean isLocationEnabled = new PermissionHelper().hasLocationPermission(requireActivity());
        if (!isLocationEnabled)
            return;
        map.setMyLocationEnabled(true);
        setupMap();
    }

    /**
     * Builds a new finder on each call; the fix arrives at onLocationReceived, and a permission
     * prompt goes through locationPermissionLauncher, whose grant calls back here.
     */
    private void requestCurrentLocation() {
        PermissionLocationFinder locationFinder = new PermissionLocationFinder(requireActivity(), locationPermissionLauncher, this::onLocationReceived);
        locationFinder.checkLocationSettings2();
    }

    /**
     * Used by the options dialog. A missing half finishes the activity without calling setResult,
     * so the caller gets the default RESULT_CANCELED.
     */
    private void returnSelectedLocation() {
        if (selectedLatLng == null || selectedLocationName == null) {
            Log.e("selectedLocation", String.valueOf(selectedLatLng == null));
            Log.e("selectedLocationName", String.valueOf(selectedLocationName == null));
            requireActivity().finish();
            return;
        }
        // The launching intent is reused as the result data, with the three extras added to it.
        Intent intent = this.requireActivity().getIntent();
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", selectedLatLng.latitude);
        bundle.putDouble("longitude", selectedLatLng.longitude);
        bundle.putString("location_name", selectedLocationName);
        intent.putExtras(bundle);
        this.requireActivity().setResult(RESULT_OK, intent);
        this.requireActivity().finish();
    }

    /**
     * The error argument is ignored; only the address list and the query text are passed on.
     */
    private void onGeocodeResult(String locationName, List<Address> addresses, String error) {
        showAddressResults(addresses, locationName);
    }

    /**
     * Removing the previous search marker first keeps at most one orange marker on the map;
     * AddressSearcher does the geocoding and reports to onGeocodeResult.
     */
    public void searchLocation(String locationName) {
        if (searchMarker != null) {
            searchMarker.remove();
        }
        AddressSearcher addressSearcher = new AddressSearcher(requireActivity(), locationName, (addresses, error) -> onGeocodeResult(locationName, addresses, error));
        addressSearcher.search();
    }

    public void confirmLocation() {
        // A visible progress bar means the map is still loading or a reverse geocode is pending. A
        // wait dialog is shown, and a thread polls every 500 ms until the bar hides, then
        // re-enters through cancelDialogOnUi.
        if (progressBar.getVisibility() == VISIBLE) {
            AlertDialog alertDialog = WeatherUtilities.showSimpleDialog(requireActivity(), getResources().getString(StringRes.photo_spots_not_using_geocoding_title), "", true);
            Thread thread = new Thread(() -> {
                while (progressBar.getVisibility() == VISIBLE) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // requireActivity throws IllegalStateException once the fragment is detached;
                    // catching it lets the poll thread end quietly.
                    requireActivity().runOnUiThread(() -> cancelDialogOnUi(alertDialog));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            thread.start();
            return;
        }
        // With no lookup pending, an incomplete selection finishes the activity without a result.
        if (selectedLatLng == null || selectedLocationName == null) {
            Log.e("selectedLocation", String.valueOf(selectedLatLng == null));
            Log.e("selectedLocationName", String.valueOf(selectedLocationName == null));
            requireActivity().finish();
            return;
        }
        // With a complete selection, the name is offered for editing in a centred EditText; OK
        // saves the coordinates with the edited text through saveLocationFromText.
        AlertDialog.Builder alertDialogInput = new AlertDialog.Builder(requireActivity());
        EditText editText = new EditText(requireActivity());
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        editText.setGravity(Gravity.CENTER);
        editText.setText(selectedLocationName);
        alertDialogInput.setView(editText)
                .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, whichButton) -> saveLocationFromText(editText, dialog, whichButton));
        AlertDialog dialog = alertDialogInput.create();
        dialog.show();
    }

    /**
     * If the user already closed the wait dialog, isShowing is false and nothing happens, so
     * confirmation resumes only while the dialog is still up.
     */
    private void cancelDialogOnUi(AlertDialog dialog) {
        if (dialog.isShowing()) {
            dialog.cancel();
            confirmLocation();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later use by methods that build dialogs and check the network.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launchers are registered in onCreate because the Activity Result API requires
        // registration before the fragment reaches STARTED.
        registerPermissionLaunchers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.fragment_photo_spots_map, container, false);

        fab = v.findViewById(ResourceIds.photo_spots_confirm_location_fab);
        fab.setOnClickListener(this::onFabClick);
        progressBar = v.findViewById(ResourceIds.photo_spots_map_pb_piv);
        // The bar stays visible while the map fragment is created on a background thread;
        // showMapFragment hides it.
        progressBar.setVisibility(VISIBLE);
        Thread thread = new Thread(this::createMapFragment);
        thread.start();

        // Tints the spinner and the confirm button with the user's primary colour from ColorPrefs.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ColorPrefs.getPrimaryColor(requireActivity()), PorterDuff.Mode.SRC_ATOP
        );
        fab.setBackgroundTintList(
                ColorStateList.valueOf(ColorPrefs.getPrimaryColor(requireActivity()))
        );

        return v;
    }

    private void onFabClick(View view) {
        confirmLocation();
    }

    /**
     * Runs on a background thread; the fragment transaction is posted to the UI thread, and a
     * detached fragment makes requireActivity throw, which is caught.
     */
    private void createMapFragment() {
        SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
        try {
            requireActivity().runOnUiThread(() -> showMapFragment(supportMapFragment));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever fills the photo_spot_map container. getMapAsync calls onMapReady on this
     * fragment later, while the progress bar is hidden at once, before the map is ready.
     */
    private void showMapFragment(SupportMapFragment supportMapFragment) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(ResourceIds.photo_spot_map, supportMapFragment).commit();
        supportMapFragment.getMapAsync(this);
        progressBar.setVisibility(GONE);
    }

    /**
     * Also called again from onMapPermissionResult after a grant, passing the stored map field.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The null guard covers that re-entry when no map has been stored yet.
        if(googleMap == null)
            return;
        map = googleMap;

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The 1000.0 default lies outside both the latitude range (-90..90) and the longitude
            // range (-180..180).
            argLatitude = bundle.getDouble("latitude", 1000.0);
            argLongitude = bundle.getDouble("longitude", 1000.0);
        }
        Log.d("PhotoSpotsPickLocFra1", "onMapReady:" + argLatitude);
        Log.d("PhotoSpotsPickLocFra1", "onMapReady:" + argLongitude);

        // Collects type 0 (device fix) and type 1 (argument location or placeholder) items for the
        // options dialog.
        ArrayList<LocationItem> locationItems = new ArrayList<>();
        // The callback receives the device fix or null; any permission prompt goes through
        // mapPermissionLauncher.
        PermissionLocationFinder locationFinder = new PermissionLocationFinder(requireActivity(), mapPermissionLauncher, (location) -> onLocationsLoaded(locationItems,bundle,location));
        locationFinder.checkLocationSettings2();

        // Runs right away without waiting for the finder's callback.
        enableMyLocation();
    }

    /**
     * The finder may call back after the fragment is detached; the isAdded guard stops use of
     * resources and context then.
     */
    private void onLocationsLoaded(ArrayList<LocationItem> locationItems, Bundle bundle, Location location) {
        if (!isAdded()) {
            return;
        }
        // A device fix gets a green marker and the camera, and it takes precedence over the
        // argument location.
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            locationItems.add(new LocationItem(0, WeatherUtilities.getLocationName(requireContext(), latLng), location.getLatitude(), location.getLongitude()));
            map.addMarker(new MarkerOptions().position(latLng).title(getResources().getString(StringRes.you_are_here)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            moveCameraTo(location.getLatitude(), location.getLongitude());
        }

        if (bundle != null) {
            // Example: arguments without latitude give 1000.0, which is above 90, so the else
            // branch adds a no_location placeholder at 0.0, 0.0, and onOptionConfirmed treats it
            // as no selection.
            if (argLatitude >= -90 && argLatitude <= 90 && argLongitude >= -180 && argLongitude <= 180) {
                LatLng latLng1 = new LatLng(argLatitude, argLongitude);
                locationItems.add(new LocationItem(1, WeatherUtilities.getLocationName(getActivity(), latLng1), argLatitude, argLongitude));
                // The argument location is marked and centred only when there is no device fix.
                if (location == null) {
                    map.addMarker(new MarkerOptions().position(latLng1).title(getResources().getString(StringRes.you_are_here)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                    moveCameraTo(argLatitude, argLongitude);
                }
            } else {
                locationItems.add(new LocationItem(1, getString(StringRes.no_location), 0.0, 0.0));
            }
        }

        if (showLocationOptions)
            showLocationOptionsDialog(locationItems);
    }

    private void registerPermissionLaunchers() {
        mapPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onMapPermissionResult
        );
        locationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onLocationPermissionResult
        );
    }

    private void onMapPermissionResult(Map<String, Boolean> result) {
        boolean fineLocationGranted = false;
        boolean coarseLocationGranted = false;

        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            Log.e("PhotoSpotsPickLocFra1", "initLocationPermission" +
                    entry.getKey());
            if (entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    entry.getValue())
                fineLocationGranted = true;
            if (entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    entry.getValue())
                coarseLocationGranted = true;
        }
        if (fineLocationGranted) {
            onMapReady(map);
        } else if (coarseLocationGranted) {
            onMapReady(map);
        } else {
            if (!isResumed)
                return;
            showToast(getResources().getString(StringRes.can_not_get_your_location));
        }
    }

    private void onLocationPermissionResult(Map<String, Boolean> result) {
        boolean fineLocationGranted = false;
        boolean coarseLocationGranted = false;

        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            Log.e("PhotoSpotsPickLocFra1", "initLocationPermission" +
                    entry.getKey());
            if (entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    entry.getValue())
                fineLocationGranted = true;
            if (entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    entry.getValue())
                coarseLocationGranted = true;
        }
        if (fineLocationGranted) {
            requestCurrentLocation();
        } else if (coarseLocationGranted) {
            requestCurrentLocation();
        } else {
            if (!isResumed)
                return;
            showToast(getResources().getString(StringRes.can_not_get_your_location));
        }
    }

    private void showLocationOptionsDialog(ArrayList<LocationItem> locationItems) {
        // Cleared before the dialog is built so later onLocationsLoaded calls skip it.
        showLocationOptions = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_designed_photo_spot_options_splitted_searched_atr, null);
        builder.setView(view);

        RadioButton radioButtonSearch, radioButtonCurrent, radioButtonNull;

        radioButtonSearch = view.findViewById(ResourceIds.rb_searched_yes);
        radioButtonCurrent = view.findViewById(ResourceIds.rb_current_yes);
        radioButtonNull = view.findViewById(ResourceIds.rb_manual_yes);

        TextView textSearchedLocationName, textSearchedLat, textSearchedLon;
        TextView textCurrentLocationName, textCurrentLat, textCurrentLon;
        TextView textOk;

        textSearchedLocationName = view.findViewById(ResourceIds.dialog_searched_tv);
        textSearchedLat = view.findViewById(ResourceIds.dialog_searched_lat_sp_tv);
        textSearchedLon = view.findViewById(ResourceIds.dialog_searched_lon_sp_tv);
        textCurrentLocationName = view.findViewById(ResourceIds.dialog_current_tv);
        textCurrentLat = view.findViewById(ResourceIds.dialog_current_lat_sp_tv);
        textCurrentLon = view.findViewById(ResourceIds.dialog_current_lon_sp_tv);
        textOk = view.findViewById(ResourceIds.dialog_ok_tv);

        AlertDialog alertDialog;

        alertDialog = builder.create();

        // Every item sets the radio state, so the last item decides the preselection: with [type
        // 0, type 1] the searched option is checked, and with only type 0 the current one is. Any
        // other type selects manual.
        if (!locationItems.isEmpty()) {
            for (LocationItem item : locationItems) {
                if (item.getType() == 0) {
                    currentLat = item.getLatitude();
                    currentLng = item.getLongitude();
                    currentLocationName = item.getName();
                    textCurrentLocationName.setText(currentLocationName);
                    textCurrentLat.setText("Lat : " + currentLat);
                    textCurrentLon.setText("Long : " + currentLng);
                }

                if (item.getType() == 1) {
                    searchedLat = item.getLatitude();
                    searchedLng = item.getLongitude();
                    searchedLocationName = item.getName();
                    textSearchedLocationName.setText(searchedLocationName);
                    textSearchedLat.setText("Lat : " + searchedLat);
                    textSearchedLon.setText("Long : " + searchedLng);
                }

                if (item.getType() == 1) {
                    radioButtonSearch.setChecked(true);
                    radioButtonCurrent.setChecked(false);
                    radioButtonNull.setChecked(false);
                } else if (item.getType() == 0) {
                    radioButtonSearch.setChecked(false);
                    radioButtonCurrent.setChecked(true);
                    radioButtonNull.setChecked(false);
                } else {
                    radioButtonSearch.setChecked(false);
                    radioButtonCurrent.setChecked(false);
                    radioButtonNull.setChecked(true);
                }
            }
        } else {
            // An empty list (no fix and no arguments bundle) preselects the manual option.
            radioButtonSearch.setChecked(false);
            radioButtonCurrent.setChecked(false);
            radioButtonNull.setChecked(true);
        }

        //onclick listener 1
        radioButtonSearch.setOnClickListener(v -> checkFirstRadio(radioButtonSearch, radioButtonCurrent, radioButtonNull, v));

        //onclick listener 2
        radioButtonCurrent.setOnClickListener(v -> checkSecondRadio(radioButtonSearch, radioButtonCurrent, radioButtonNull, v));

        //onclick listener 3
        radioButtonNull.setOnClickListener(v -> checkThirdRadio(radioButtonSearch, radioButtonCurrent, radioButtonNull, v));

        // OK applies the checked option; the dialog itself is not cancelled by touches outside,
        // because only these handlers dismiss it.
        textOk.setOnClickListener(v -> onOptionConfirmed(radioButtonCurrent, alertDialog, radioButtonSearch, radioButtonNull, v));
        alertDialog.show();
    }

    private static void checkFirstRadio(RadioButton first, RadioButton second, RadioButton third, View v) {
        first.setChecked(true);
        second.setChecked(false);
        third.setChecked(false);
    }

    private static void checkSecondRadio(RadioButton first, RadioButton second, RadioButton third, View v) {
        first.setChecked(false);
        second.setChecked(true);
        third.setChecked(false);
    }

    private static void checkThirdRadio(RadioButton first, RadioButton second, RadioButton third, View v) {
        first.setChecked(false);
        second.setChecked(false);
        third.setChecked(true);
    }

    /**
     * Current returns the stored device location, and searched returns the argument location
     * unless it is the placeholder. Manual clears the coordinates and closes the dialog, leaving
     * the user on the map to pick with a long press or search.
     */
    private void onOptionConfirmed(RadioButton current, AlertDialog alertDialog, RadioButton search, RadioButton manual, View view) {
        if (current.isChecked()) {
            // Null current coordinates (no type 0 item was seen) count as no selection.
            selectedLatLng = (currentLat == null || currentLng == null) ? null : new LatLng(currentLat, currentLng);
            selectedLocationName = currentLocationName;
            returnSelectedLocation();
            alertDialog.dismiss();
        } else if (search.isChecked()) {
            try {
                // All three conditions must hold to reject the placeholder. If no type 1 item was
                // seen, unboxing the null searchedLat throws, the catch clears the selection, and
                // returnSelectedLocation finishes without a result.
                if (searchedLat == 0.0 && searchedLng == 0.0 && searchedLocationName.equals(getString(StringRes.no_location))) {
                    selectedLatLng = null;
                } else {
                    selectedLatLng = new LatLng(searchedLat, searchedLng);
                    selectedLocationName = searchedLocationName;
                }
            } catch (Exception e) {
                selectedLatLng = null;
            }
            returnSelectedLocation();
            alertDialog.dismiss();
        } else if (manual.isChecked()) {
            selectedLatLng = null;
            alertDialog.dismiss();
        }
    }

    /**
     * A null fix is ignored. Showing the progress bar makes confirmLocation wait until the reverse
     * geocode below finishes.
     */
    private void onLocationReceived(Location location) {
        if (location == null) return;
        progressBar.setVisibility(VISIBLE);
        selectedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        Thread thread = new Thread(this::resolveLocationName);
        thread.start();
    }

    /**
     * Runs on a background thread; the name is written first, then the marker redraw is posted to
     * the UI thread.
     */
    private void resolveLocationName() {
        selectedLocationName = WeatherUtilities.getLocationName(this.requireActivity(), selectedLatLng);
        try {
            requireActivity().runOnUiThread(this::showSelectedMarker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * map.clear removes every marker, including the search marker, before the green one is drawn;
     * hiding the bar releases a waiting confirmLocation.
     */
    private void showSelectedMarker() {
        map.clear();
        map.addMarker(new MarkerOptions().position(selectedLatLng).title(getResources()
                .getString(StringRes.you_are_here)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        progressBar.setVisibility(GONE);
    }

    private void moveCameraTo(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom 13 is used for every camera move in this class.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0f));
    }

    /**
     * Results arriving while paused are dropped. No address gives a toast, exactly one is selected
     * directly, and more than one opens a chooser.
     */
    private void showAddressResults(List<Address> addressList, String locationName) {
        if (!isResumed)
            return;
        if (addressList.isEmpty()) {
            showToast(getResources().getString(StringRes.no_location_found));
        } else if (addressList.size() == 1) {
            Address address = addressList.get(0);
            // The selection name is the typed query, not a line of the address.
            selectedLocationName = locationName;
            selectedLatLng = new LatLng(address.getLatitude(), address.getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 13.0f));
            searchMarker = map.addMarker(new MarkerOptions()
                    .position(selectedLatLng)
                    .title(locationName)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
            showHintsDelayed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            // Checked item -1 opens the chooser with no row preselected; tapping a row calls
            // onAddressChosen with its index.
            builder.setTitle(StringRes.select_address).setSingleChoiceItems(
                    new AddressAdapter(requireActivity(), addressList),
                    -1,
                    (dialogInterface, i) -> onAddressChosen(addressList, locationName, dialogInterface, i)
            );
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * Index i comes from the chooser row and indexes the same list the adapter shows.
     */
    private void onAddressChosen(List<Address> addressList, String locationName, DialogInterface dialogInterface, int i) {
        Address address = addressList.get(i);
        selectedLocationName = locationName;
        selectedLatLng = new LatLng(address.getLatitude(), address.getLongitude());
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 13.0f));
        searchMarker = map.addMarker(new MarkerOptions()
                .position(selectedLatLng)
                .title(locationName)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
        dialogInterface.dismiss();
        // Shows the same delayed hints as a single search hit.
        showHintsDelayed();
    }

    private void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        // Cleared before the superclass call, so callbacks during pause already see false.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * If the network is down, it shows an indefinite snackbar and polls once a second until the
     * network returns or the fragment detaches, then dismisses the snackbar and re-enters on the
     * UI thread. The same cycle handles disabled location services, and the listeners are attached
     * only after both checks pass.
     */
    void setupMap() {
        if (!WeatherUtilities.isNetworkAvailable(context)) {
            Activity activity = requireActivity();
            Snackbar snackbar = Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    activity.getString(StringRes.questionnaire_us_post_failed),
                    Snackbar.LENGTH_INDEFINITE
            ).setActionTextColor(ContextCompat.getColor(activity, ColorRes.snackbar_action));
            snackbar.show();
            Thread thread = new Thread(() -> {
                while (!WeatherUtilities.isNetworkAvailable(activity) && isAdded()) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    activity.runOnUiThread(() -> {
                        snackbar.dismiss();
                        // The loop also ends on detach, so isAdded is checked again before
                        // retrying.
                        if (isAdded())
                            setupMap();
                    });
                } catch (Exception ignore) {
                }
            });
            thread.start();
            return;
        }
        if (!WeatherUtilities.isLocationEnabled(requireActivity())) {
            Activity activity = requireActivity();
            Snackbar snackbar = Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    getString(StringRes.location_not_turned_on_dialog_title),
                    Snackbar.LENGTH_INDEFINITE
            ).setActionTextColor(ContextCompat.getColor(activity, ColorRes.snackbar_action));
            snackbar.show();
            Thread thread = new Thread(() -> {
                while (!WeatherUtilities.isLocationEnabled(activity) && isAdded()) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    activity.runOnUiThread(() -> {
                        snackbar.dismiss();
                        if (isAdded())
                            setupMap();
                    });
                } catch (Exception ignore) {
                }
            });
            thread.start();
            return;
        }
        map.setOnMapLongClickListener(this::onMapLongPress);
        map.setOnMyLocationButtonClickListener(this::onMyLocationClick);
        map.setOnMarkerClickListener(this::onMarkerClick);
    }

    /**
     * Reverse geocoding needs the network, so without it only a snackbar is shown. The coordinates
     * are set at once and the name arrives later, with the progress bar making confirmLocation
     * wait meanwhile.
     */
    private void onMapLongPress(LatLng latLng) {
        final Activity activity = requireActivity();
        if (!WeatherUtilities.isNetworkAvailable(activity)) {
            Snackbar.make(
                    activity.findViewById(android.R.id.content), getString(StringRes.questionnaire_us_post_failed), LENGTH_LONG
            ).setActionTextColor(ContextCompat.getColor(activity, ColorRes.snackbar_action)).show();
            return;
        }
        progressBar.setVisibility(VISIBLE);
        this.selectedLatLng = latLng;
        Thread thread = new Thread(() -> {
            selectedLocationName = WeatherUtilities.getLocationName(activity, selectedLatLng);
            try {
                activity.runOnUiThread(this::showSelectedMarkerOnUi);
            } catch (Exception ignore) {
            }
        });
        thread.start();
    }

    private void showSelectedMarkerOnUi() {
        map.clear();
        map.addMarker(new MarkerOptions().position(selectedLatLng).title(getResources()
                .getString(StringRes.you_are_here)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        progressBar.setVisibility(GONE);
    }

    /**
     * Returning false lets the map's default behaviour, moving the camera to the user's location,
     * still run.
     */
    private boolean onMyLocationClick() {
        requestCurrentLocation();
        return false;
    }

    /**
     * Only a tap on the current search marker takes its position and title as the selection and
     * redraws it green; returning true consumes every tap, so no info window opens.
     */
    private boolean onMarkerClick(Marker marker) {
        if (searchMarker != null && marker.getId().equals(searchMarker.getId())) {
            selectedLatLng = marker.getPosition();
            selectedLocationName = marker.getTitle();
            map.clear();
            map.addMarker(new MarkerOptions().position(selectedLatLng).title(getResources()
                    .getString(StringRes.you_are_here)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        }
        return true;
    }

    /**
     * Writes the same extras as returnSelectedLocation but takes the name from the edit box;
     * confirmLocation has already checked that the selection is complete.
     */
    private void saveLocationFromText(EditText editText, DialogInterface dialog, int whichButton) {
        Intent intent = this.requireActivity().getIntent();
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", selectedLatLng.latitude);
        bundle.putDouble("longitude", selectedLatLng.longitude);
        bundle.putString("location_name", editText.getText().toString());
        intent.putExtras(bundle);
        this.requireActivity().setResult(RESULT_OK, intent);
        this.requireActivity().finish();
    }

    void showHintsDelayed() {
        // Two toasts at 1.5 s and 3 s on the main looper; each checks isResumed when it fires, not
        // when it is posted.
        new Handler(Looper.getMainLooper()).postDelayed(this::showFirstHint, 1500);
        new Handler(Looper.getMainLooper()).postDelayed(this::showSecondHint, 3000);
    }

    private void showFirstHint() {
        if (!isResumed)
            return;
        showToast(getResources().getString(StringRes.press_on_your_photo_spot));
    }

    private void showSecondHint() {
        if (!isResumed)
            return;
        showToast(getResources().getString(StringRes.long_hold_to_change_the_location));
    }
}
