/*
 * Hosts a Google map with the user's location, an address search box and the app's photos.
 * getMapAsync in onCreateView leads to onMapReady, which pads the map, starts the location
 * settings check and draws the photos. Location runs as a chain: the settings check, then
 * onSettingsReady requests permissions through the launcher registered in onCreate, and the result
 * picks either the current or the last known location. Photos with coordinates become clustered
 * markers, and those without go to a horizontal thumbnail strip. setPhotos may come before or
 * after the map is ready, so the list is kept in a field and drawn by whichever comes second.
 */
package app.photos.ui;

import app.location.AddressSearcher;
import app.location.LocationTracker;

import app.log.DebugLog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.pa.weatherapps.gps_photo_tool.GpsPhotoToolActivity;
import com.pa.weatherapps.helpers.PermissionHelper;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.res.ColorRes;
import app.res.DimenRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import res.StringRes;
import app.ui.AddressAdapter;
import app.ui.PhotoListAdapter;

public class PhotoMapFragment extends Fragment implements OnMapReadyCallback {

    public static Fragment newInstance() { return new PhotoMapFragment();}
    private MapView mapView;
    private GoogleMap map;
    /**
     * Marker for the latest address result; removed when a new search starts, and also wiped by
     * map.clear when photos are redrawn.
     */
    private Marker searchMarker;
    private EditText searchField;
    private RecyclerView thumbList;
    private LinearLayout thumbContainer;
    /**
     * Registered in onCreate, and it must exist before requestLocationPermissions runs.
     */
    private ActivityResultLauncher permissionLauncher;
    private TextView statusText;
    /**
     * Created on the first startLocationUpdates call and reused by every later call.
     */
    private LocationTracker locationProvider;
    /**
     * Last list passed to setPhotos, kept so onMapReady can draw it if it arrived before the map.
     */
    private ArrayList photos;
    /**
     * Replaced on each redraw; the map's camera-idle and marker-click listeners are pointed at the
     * current instance.
     */
    private ClusterManager<PhotoClusterItem> clusterManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult must be called before the fragment reaches STARTED, otherwise
        // it throws IllegalStateException, so it runs in onCreate.
        registerPermissionLauncher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.photoMap, container, false);
        mapView = view.findViewById(ResourceIds.mapView);
        statusText = view.findViewById(ResourceIds.statusText);
        // Null is passed instead of savedInstanceState, so the MapView always starts without saved
        // state.
        mapView.onCreate(null);
        // map stays null until onMapReady runs.
        mapView.getMapAsync(this);
        searchField = view.findViewById(ResourceIds.searchField);
        searchField.setOnEditorActionListener(this::onSearchAction);
        thumbContainer = view.findViewById(ResourceIds.thumbContainer);
        thumbList = view.findViewById(ResourceIds.thumbList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        thumbList.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        Log.e("GpsPhotoToolMpFra1", "onMapReady:" + googleMap);
        this.map = googleMap;
        Log.e("GpsPhotoToolMpFra1", "mMap:" + map);
        this.map.getUiSettings().setMapToolbarEnabled(false);
        if (!WeatherUtilities.isLocationEnabled(requireActivity())) {
            Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content),
                    getString(StringRes.locationDisabled), Snackbar.LENGTH_INDEFINITE);
            TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarTextView.setMaxLines(10);
            View.OnClickListener listener = (view) -> dismissSnackbar(snackbar, view);
            snackbar.setAction(getString(StringRes.dismiss), listener)
                    .setActionTextColor(ContextCompat.getColor(requireActivity(), ColorRes.locationSnackbarAction)).show();
            // Runs on its own thread because dismissSnackbarWhenOnline blocks while polling; the
            // dismissal itself is posted back to the UI thread.
            new Thread(() -> dismissSnackbarWhenOnline(snackbar)).start();
        }

        // Top padding is the resource dimension in pixels plus the search field's height as
        // measured now, e.g. 16 + 56 = 72 px.
        int dimenHeight =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes.mapTopPadding),
                        getResources().getDisplayMetrics());
        map.setPadding(0, dimenHeight + searchField.getHeight(), 0, 0);
        // Type 0 runs the location settings check, which starts the permission and location chain.
        startLocationUpdates(0);
        // Draws a list set earlier. If there is none, it fetches one from the host activity
        // through setPhotos, which draws it now that map is set; the cast assumes the host is a
        // GpsPhotoToolActivity.
        if (photos != null) {
            showPhotosOnMap(photos);
        } else if (isAdded()) {
            GpsPhotoToolActivity activity = (GpsPhotoToolActivity) requireActivity();
            setPhotos(activity.getPhotos());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    public void searchAddress(@NonNull String addressSearched) {
        // Only the previous search marker is removed; photo markers stay.
        if (searchMarker != null) searchMarker.remove();
        AddressSearcher searcher = new AddressSearcher(requireActivity(), addressSearched
                , this::onAddressSearchResult);
        searcher.search();
    }

    /**
     * The searched text is not used; only the address list is passed on.
     */
    private void onAddressSearchResult(List<Address> addresses, @NonNull String addressSearched) {
        showAddressResults(addresses);
    }

    /**
     * Handles three cases: no match shows a toast, exactly one moves the camera and drops a blue
     * marker there, and two or more open a single-choice dialog handled by onAddressChosen.
     */
    private void showAddressResults(List<Address> addresses) {
        if (addresses.isEmpty()) {
            Toast.makeText(requireActivity(), getString(StringRes.noAddressFound), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (addresses.size() == 1) {
            Address address = addresses.get(0);
            LatLng location = new LatLng(address.getLatitude(), address.getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLng(location));
            searchMarker = map.addMarker(new MarkerOptions().position(location).title("")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(StringRes.chooseAddress);
            AddressAdapter adapter = new AddressAdapter(requireActivity(), addresses);
            // -1 leaves no row preselected.
            builder.setSingleChoiceItems(adapter, -1, (di, i) -> onAddressChosen(addresses, di, i));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * Returns true only when a search was started. Other IME actions, and a search without network
     * (which only shows a snackbar), return false, so the click is not reported as handled.
     */
    private boolean onSearchAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean handled = false;
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            if (!WeatherUtilities.isNetworkAvailable(requireActivity())) {
                View rootView = requireActivity().findViewById(android.R.id.content);
                Snackbar.make(rootView, getString(StringRes.noNetwork), Snackbar.LENGTH_LONG)
                        .setActionTextColor(ContextCompat.getColor(requireActivity(), ColorRes.searchSnackbarAction))
                        .show();
            } else {
                handled = true;
                String addressSearched = searchField.getText().toString();
                searchAddress(addressSearched);
            }
        }
        return handled;
    }

    /**
     * type selects the request: 0 checks location settings, 1 fetches the last known location and
     * 2 the current one. Any other value only creates the tracker if needed.
     */
    private void startLocationUpdates(int type) {
        if (locationProvider == null) {
            // 10 minutes is passed as 600000 ms. The listener below handles the results whichever
            // type started the request.
            locationProvider = new LocationTracker(requireActivity(),
                    TimeUnit.MINUTES.toMillis(10),
                    new LocationTracker.LocationResultListener() {

                        @Override
                        public void onLocation(@NonNull Location location) {
                            // A fix hides the status text shown by onFailure or the permission
                            // hint, then animates the camera to the fix at zoom 12.
                            statusText.setVisibility(View.GONE);
                            CameraUpdate cameraUpdate = CameraUpdateFactory
                                    .newLatLngZoom(new LatLng(location.getLatitude(),
                                            location.getLongitude()), 12);
                            map.animateCamera(cameraUpdate);
                        }

                        private void handleResolution(Exception e, View view) {
                            // Only a ResolvableApiException can start a resolution; for other
                            // failures a tap on the status text does nothing.
                            if (e instanceof ResolvableApiException) {
                                try {
                                    ResolvableApiException resolvable = (ResolvableApiException) e;
                                    resolvable.startResolutionForResult(requireActivity()
                                            , 123);
                                } catch (IntentSender.SendIntentException sendEx) {
                                    onError("onLocationSettingNotMet:1:issue" + sendEx
                                            .getLocalizedMessage());
                                }
                            }
                        }

                        @Override
                        public void onSettingsReady() {
                            Log.i("GpsPhotoToolMpFra1", "onLocationCheckMet: ");
                            // Settings are met, so the next step is the runtime permission
                            // request, whose result comes back in onLocationPermissionResult.
                            PhotoMapFragment.launchPermissionRequest(PhotoMapFragment.this);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Log.i("GpsPhotoToolMpFra1",
                                    "onLocationSettingNotMet: " + e.getLocalizedMessage());
                            statusText.setVisibility(View.VISIBLE);
                            // The exception is captured so that a later tap on the status text can
                            // start its resolution.
                            statusText.setOnClickListener(view -> handleResolution(e, view));
                        }

                        @Override
                        public void onError(String error) {
                            Log.i("GpsPhotoToolMpFra1", "onLocationError: " + error);
                        }

                        @Override
                        public void onUnavailable(String message) {
                            Log.i("GpsPhotoToolMpFra1",
                                    "onLocationPermissionIssue: " + message);
                            // Shows the hint in the status text, and tapping it opens the app
                            // settings.
                            PhotoMapFragment.showSettingsHint(PhotoMapFragment.this);
                        }
                    });
        }

        if (type == 0) {
            DebugLog.log("GpsPhotoToolMpFra1", "MainActivity", "checkLocationSettingsAreMet");
            locationProvider.checkLocationSettings4();
        } else if (type == 1) {
            DebugLog.log("GpsPhotoToolMpFra1", "MainActivity", "getLastKnownLocation");
            locationProvider.getLastKnownLocation();
        } else if (type == 2) {
            DebugLog.log("GpsPhotoToolMpFra1", "MainActivity", "getCurrentLocation");
            locationProvider.getCurrentLocation();
        }
    }

    /**
     * These static helpers give same-package code access to private fields and methods; the
     * location listener above uses the last two.
     */
    static TextView getStatusText(PhotoMapFragment photoMapFragment) {
        return photoMapFragment.statusText;
    }

    static GoogleMap getMap(PhotoMapFragment photoMapFragment) {
        return photoMapFragment.map;
    }

    static void launchPermissionRequest(PhotoMapFragment photoMapFragment) {
        photoMapFragment.requestLocationPermissions();
    }

    static void showSettingsHint(PhotoMapFragment photoMapFragment) {
        photoMapFragment.showPermissionHint();
    }

    /**
     * Loops until location is enabled, checking once per second. The loop also ends once the
     * fragment detaches and getActivity returns null.
     */
    private void dismissSnackbarWhenOnline(Snackbar snackbar) {
        FragmentActivity activity;
        while ((activity = getActivity()) != null
                && !WeatherUtilities.isLocationEnabled(activity)) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // requireActivity throws if the fragment detached during the loop; that exception is
        // swallowed and the snackbar is not dismissed.
        try {
            requireActivity().runOnUiThread(snackbar::dismiss);
        } catch (Exception ignored) {
        }

    }

    /**
     * Opens a dialog listing the cluster's photos, and returning false reports the click as not
     * consumed.
     */
    private boolean onClusterClick(Cluster<PhotoClusterItem> cluster) {
        showClusterDialog(cluster);
        return false;
    }

    private boolean onClusterItemClick(PhotoClusterItem photoClusterItem) {
        // Assumes the host is a GpsPhotoToolActivity; otherwise the cast throws
        // ClassCastException.
        GpsPhotoToolActivity activity = (GpsPhotoToolActivity) requireActivity();
        activity.showPhotoOptions(photoClusterItem.getPhotoId());
        return false;
    }

    private void openAppSettings(View view) {
        // A package URI with this app's name opens its system app details screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts
                        .RequestMultiplePermissions()
                , map -> onLocationPermissionResult(map));
    }

    private void showPermissionHint() {
        statusText.setVisibility(View.VISIBLE);
        Resources resources = getResources();
        statusText.setText(resources.getString(StringRes.permissionSettingsHint));
        statusText.setOnClickListener(e -> this.openAppSettings(e));
    }

    private void requestLocationPermissions() {
        // Requests the whole array from PermissionHelper at once; the grant map arrives in
        // onLocationPermissionResult.
        permissionLauncher.launch(new PermissionHelper().getLocationAndStoragePermissions());
    }


    private void onLocationPermissionResult(Map<String, Boolean> permissions) {
        boolean isFineGranted = false;
        boolean isCoarseGranted = false;
        // A permission missing from the map counts as denied, because both flags start false and
        // only a true value sets them.
        for (Map.Entry<String, Boolean> permission : permissions.entrySet()) {
            Log.e("GpsPhotoToolMpFra1", "initLocationPermission" + permission.getKey());
            if (permission.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (permission.getValue()) isFineGranted = true;
            }
            if (permission.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (permission.getValue()) isCoarseGranted = true;
            }
        }
        // Without a map yet, nothing is done here. onMapReady starts the settings check again,
        // which requests permissions once more with the map in place.
        if (map == null) return;
        // Fine wins over coarse. Fine asks for the current location (type 2) and coarse only for
        // the last known one (type 1). With neither, the my-location layer is turned off and the
        // settings hint is shown.
        if (isFineGranted) {
            map.setMyLocationEnabled(true);
            startLocationUpdates(2);
        } else if (isCoarseGranted) {
            map.setMyLocationEnabled(true);
            startLocationUpdates(1);
        } else {
            map.setMyLocationEnabled(false);
            showPermissionHint();
        }
    }

    /**
     * i is the row tapped in the dialog, an index into the same list the AddressAdapter displays.
     */
    private void onAddressChosen(List addresses, DialogInterface di, int i) {
        Address address = (Address) addresses.get(i);
        LatLng location = new LatLng(address.getLatitude(), address.getLongitude());
        map.animateCamera(CameraUpdateFactory.newLatLng(location));
        searchMarker = map.addMarker(new MarkerOptions().position(location).title("")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        di.dismiss();
    }

    /**
     * The list is always stored, but drawing waits for onMapReady when the map is not ready or the
     * fragment is not attached.
     */
    public void setPhotos(ArrayList photos) {
        Log.e("GpsPhotoToolMpFra1", "savePhotoTools:size" + photos);
        this.photos = photos;
        if (map != null && isAdded()) {
            showPhotosOnMap(photos);
        }
    }

    private static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    private void showPhotosOnMap(ArrayList photoDetails) {
        // requireActivity below needs the fragment to be attached.
        if (!isAdded()) return;
        // clear removes every marker, including the search marker, before the old cluster manager
        // is emptied.
        map.clear();
        Log.e("GpsPhotoToolMpFra1", "populateMap:size" + photoDetails);
        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }
        // A new manager and renderer are made on each call. The map listeners are reassigned
        // below, so clicks and camera moves reach this manager and not the discarded one.
        clusterManager = new ClusterManager<PhotoClusterItem>(requireActivity(), map);
        clusterManager.setRenderer(new PhotoClusterRenderer(requireActivity(), map,
                clusterManager));
        clusterManager.setAnimation(false);
        clusterManager.setOnClusterClickListener(this::onClusterClick);
        clusterManager.setOnClusterItemClickListener(this::onClusterItemClick);
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);

        ArrayList photoWithoutLatAndLong = new ArrayList();
        // Elements must be PhotoInfo. They are split by coordinates: e.g. 5 photos of which 3 are
        // geotagged give 3 cluster items and a strip of 2 thumbnails.
        for (int index = 0; index < photoDetails.size(); index++) {
            PhotoInfo photoInfo = (PhotoInfo) photoDetails.get(index);
            if (photoInfo.getLatLng() != null) {
                PhotoClusterItem clusterItem = new PhotoClusterItem(photoInfo);
                clusterManager.addItem(clusterItem);
            } else {
                photoWithoutLatAndLong.add(photoInfo);
            }
        }
        // Clusters and renders the items just added.
        clusterManager.cluster();
        if (!photoWithoutLatAndLong.isEmpty()) {
            thumbContainer.setVisibility(View.VISIBLE);
            PhotoThumbAdapter photoThumbAdapter = new PhotoThumbAdapter(requireActivity(),
                    photoWithoutLatAndLong);
            thumbList.setAdapter(photoThumbAdapter);
        } else {
            thumbContainer.setVisibility(View.GONE);
        }
    }

    private void showClusterDialog(Cluster<PhotoClusterItem> cluster) {
        Collection<PhotoClusterItem> clusterItems = cluster.getItems();
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View dialogView = LayoutInflater.from(requireActivity()).inflate(LayoutRes.photoList, null);
        builder.setView(dialogView);
        // 12 dp converted to pixels: a density of 2.0 gives 24 px of padding on each side.
        int padding = (int) (12 * requireContext().getResources().getDisplayMetrics().density);
        dialogView.setPadding(padding, padding, padding, padding);
        TextView textTitle = dialogView.findViewById(ResourceIds.photoCountText);
        RecyclerView recyclerView = dialogView.findViewById(ResourceIds.photoRecyclerView);
        // The dialog grid has a fixed 3 columns, while the list fragment reads its column count
        // from a resource.
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 3));
        // The dialog is created before the adapter so that the adapter can receive it.
        final AlertDialog dialog = builder.create();
        recyclerView.setAdapter(null);
        PhotoListAdapter photoListAdapter = new PhotoListAdapter(requireActivity(),
                clusterItems, 0, dialog);
        recyclerView.setAdapter(photoListAdapter);
        String titleText = clusterItems.size() == 1 ? "1 " + getString(StringRes.photoSingular) :
                clusterItems.size() + " " + getString(StringRes.photoPlural);
        textTitle.setText(titleText);
        dialog.show();
    }
}
