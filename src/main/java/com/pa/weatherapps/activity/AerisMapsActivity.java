/*
 * Shows a map screen that loads its map fragment only once location permission and a network
 * connection are present, and lets the user search for a place by name. onResume drives loading
 * through checkPermissionsAndLoadMap, which does one of three things: it requests permissions,
 * whose granted result calls it again; it starts a poller that waits for the network and calls it
 * again on the UI thread; or it posts the fragment transaction after a short background delay. A
 * search is geocoded, and then the camera moves to a single match or a dialog offers several.
 * isResumed, true only between onResume and onPause, stops these asynchronous paths from showing
 * UI while the activity is paused.
 */
package com.pa.weatherapps.activity;

import app.location.AddressSearcher;

import android.Manifest;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Build;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.pa.weatherapps.helpers.PermissionHelper;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.res.ColorRes;
import app.res.ResourceIds;
import app.res.LayoutRes;
import res.MenuRes;
import res.StringRes;

import app.activity.BaseActivity;

import app.minezo.map.AerisMapFragment;
import app.ui.AddressAdapter;

public class AerisMapsActivity extends BaseActivity {



    /**
     * Registered in onCreate, because AndroidX requires result launchers to be registered before
     * the activity reaches the started state.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;



    /**
     * Null until loadMapFragment runs. onResume uses it to decide whether loading still has to
     * happen, and search results skip the camera move while it is null.
     */
    private AerisMapFragment mapFragment;
    private boolean isResumed;
    private boolean permissionRequested;
    /**
     * Holds the most recent network poller so onPause can interrupt it; each offline pass through
     * checkPermissionsAndLoadMap replaces it with a new thread.
     */
    private Thread networkPoller;

    /* ---- searching ----------------------------------------------------- */

    private void geocodeAddress(String query) {
        // The callback forwards the original query along with the results to onGeocodeFinished.
        new AddressSearcher(this, query, (addresses, errorMessage) ->
                onGeocodeFinished(query, addresses, errorMessage)
        ).search();
    }

    private AlertDialog.Builder buildAddressChoiceDialog(List<Address> addrs) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(StringRes.choose_location);
        // -1 preselects no row. The click index is a position in addrs, because the adapter is
        // built from that same list.
        b.setSingleChoiceItems(
                new AddressAdapter(this, addrs), -1,
                (dialog, whichButton) -> onAddressChosen(addrs, dialog, whichButton));
        return b;
    }

    private void onGeocodeFinished(String query, List<Address> addresses, String errorMessage) {
        // errorMessage is not read here; only the address list and query are passed on.
        handleAddressResults(addresses, query);
    }

    private void onAddressChosen(List<Address> addrs,
                                        DialogInterface dialog,
                                        int whichButton) {
        Address a = addrs.get(whichButton);
        if (mapFragment != null) {
            mapFragment.moveCameraTo(new LatLng(a.getLatitude(), a.getLongitude()));
        }
        dialog.dismiss();
    }

    /**
     * Runs on a background thread. It polls every second until the network returns, then hops to
     * the UI thread to retry. onPause interrupts it, which ends the loop; onResume starts it again.
     */
    private void waitForNetworkThenRetry() {
        // Checks once per second. An interrupt during the sleep ends the method without retrying;
        // any other exception is printed and polling continues.
        while (!WeatherUtilities.isNetworkAvailable(this)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // checkPermissionsAndLoadMap touches views and the permission launcher, so it is
            // posted to the UI thread. It checks isResumed again there, so a post that lands after
            // a pause does nothing.
            runOnUiThread(this::checkPermissionsAndLoadMap);
        } catch (Exception ignored) {}
    }

    private static void dismissSnackbar(Snackbar sn, View v) {
        sn.dismiss();
    }

    private void delayedLoadMap() {
        try {
            // Waits 50 ms off the UI thread and then posts the fragment transaction; a failed
            // sleep is ignored and the load still goes ahead.
            Thread.sleep(50);
        } catch (Exception ignored) {}
        runOnUiThread(this::loadMapFragment);
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // hasStorage starts true, so on API 29 and later, where the storage entry is not read,
        // only location decides. For example, below API 29 with fine location granted but storage
        // denied, hasStorage becomes false and the error toast shows.
        boolean hasFine = false, hasCoarse = false, hasStorage = true;

        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            Log.e("AerisMapsActivity1", "initLocationPermission" + entry.getKey());

            if (entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    entry.getValue()) {
                hasFine = true;
            }

            if (entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    entry.getValue()) {
                hasCoarse = true;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                    entry.getKey().equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                hasStorage = entry.getValue();
            }
        }

        // Both granted branches call checkPermissionsAndLoadMap, which checks again through
        // PermissionHelper. Because permissionRequested is already true, a permission that is
        // still missing makes it return without asking again.
        if (hasFine && hasStorage) {
            checkPermissionsAndLoadMap();
        } else if (hasCoarse && hasStorage) {
            checkPermissionsAndLoadMap();
        } else {
            if (!isResumed) return;
            showToast(getResources().getString(StringRes.location_error));
        }
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult
        );
    }

    /**
     * Returns early while paused. Zero matches show a toast and one match moves the camera
     * straight there. Two or more open a choice dialog whose cancel button closes it without
     * moving the camera.
     */
    private void handleAddressResults(List<Address> addresses, String query) {
        if (!isResumed) return;

        if (addresses.isEmpty()) {
            showToast(getResources().getString(StringRes.location_error));
        } else if (addresses.size() == 1) {
            Address a = addresses.get(0);
            LatLng ll = new LatLng(a.getLatitude(), a.getLongitude());
            if (mapFragment != null) {
                mapFragment.moveCameraTo(ll);
            }
        } else {
            AlertDialog.Builder builder = buildAddressChoiceDialog(addresses);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    static void searchFromQuery(AerisMapsActivity activity,
                                String query) {
        activity.geocodeAddress(query);
    }

    private void loadMapFragment() {
        // The field is set before the transaction is committed, and replace removes any fragment
        // already in the container, so a later onResume will not start another load.
        mapFragment = new AerisMapFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.map_container, mapFragment)
                .commit();
    }

    private void goBack() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    public void checkFirstRun() {
        // The flag in the "PREFERENCE" file defaults to true, so the dialog shows on the first
        // call. The flag is then written false with apply, so later calls skip the dialog.
        if (getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("isMapsFirstRun", true)) {
            showFirstRunDialog();
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isMapsFirstRun", false).apply();
        }
    }

    public void checkPermissionsAndLoadMap() {
        // The checks run in order: missing location permission, then network, then loading.
        // Nothing happens while paused.
        if (!isResumed) return;
        PermissionHelper helper = new PermissionHelper();
        if (helper.isLocationPermissionMissing(this)) {
            // Ask only once per instance, so a denial does not bring the prompt back on resume.
            if (permissionRequested) return;
            permissionRequested = true;
            permissionLauncher.launch(new PermissionHelper().getLocationAndStoragePermissions());
        } else if (!WeatherUtilities.isNetworkAvailable(this)) {
            // The indefinite snackbar is not dismissed when the poller finds the network; only its
            // dismiss action closes it.
            Snackbar sn = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(ContextCompat.getColor(this, ColorRes.action_text));
            // A new poller starts on every offline call. The earlier reference is overwritten, so
            // onPause interrupts only the latest one.
            networkPoller = new Thread(this::waitForNetworkThenRetry);
            networkPoller.start();
            sn.setText(getString(StringRes.no_internet_connection));
            sn.show();
            sn.setAction(getString(StringRes.dismiss), v -> dismissSnackbar(sn, v));
        } else {
            // The map is not loaded inline: delayedLoadMap sleeps on this thread and posts
            // loadMapFragment back.
            new Thread(this::delayedLoadMap).start();
        }
    }

    public void showFirstRunDialog() {
        View view = getLayoutInflater().inflate(LayoutRes.dialog_maps_first_run, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only the inflated button, tinted with the secondary
        // color, closes it. builder.show() already displays the dialog before the final show call.
        builder.setView(view).setCancelable(false);
        AlertDialog dialog = builder.show();
        Button dialogButton = view.findViewById(ResourceIds.dialog_button);
        dialogButton.setBackgroundColor(ColorPrefs.getSecondaryColor(this));
        dialogButton.setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_aeris_maps);

        // Must run in onCreate so the launcher exists before onResume can call
        // checkPermissionsAndLoadMap.
        registerPermissionLauncher();
        checkFirstRun();

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(WeatherUtilities.scaleColor(ColorPrefs.getSecondaryColor(this), 0.9f));

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_aeris_maps, menu);
        MenuItem searchItem = menu.findItem(ResourceIds.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            AutoCompleteTextView searchText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            searchText.setHintTextColor(ContextCompat.getColor(this, ColorRes.action_text));
            searchText.setTextColor(ContextCompat.getColor(this, ColorRes.action_text));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                    searchItem.collapseActionView();
                    // Offline submissions are dropped, not queued: the snackbar shows and a thread
                    // dismisses it once the network returns, but the query is never searched.
                    if (!WeatherUtilities.isNetworkAvailable(AerisMapsActivity.this)) {
                        Snackbar sn = Snackbar.make(findViewById(android.R.id.content), getString(StringRes.no_internet_connection), Snackbar.LENGTH_LONG)
                                .setActionTextColor(ContextCompat.getColor(AerisMapsActivity.this, ColorRes.action_text));
                        sn.show();
                        new Thread(() -> waitAndDismiss(sn)).start();
                    } else {
                        searchFromQuery(AerisMapsActivity.this, query);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }

                private void waitAndDismiss(Snackbar sn) {
                    // Polls every 2 s. This thread is not kept in a field, so onPause does not
                    // stop it; it ends only when the network returns.
                    while (!WeatherUtilities.isNetworkAvailable(AerisMapsActivity.this)) {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sn.dismiss();
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
        } else if (id == ResourceIds.action_back) {
            goBack();
        } else if (id == ResourceIds.action_map_options) {
            startActivity(new Intent(this, MapOptionsLocalActivity.class));
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // The interrupt wakes the poller from its sleep, so waitForNetworkThenRetry returns.
        if (networkPoller != null) networkPoller.interrupt();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Once the fragment exists, resuming does not repeat the permission or network checks.
        if (mapFragment == null) {
            checkPermissionsAndLoadMap();
        }
    }
}
