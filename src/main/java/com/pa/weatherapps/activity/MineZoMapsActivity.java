/*
 * Shows a map fragment with a toolbar search box and a help item. A submitted search is geocoded
 * by AddressSearcher, and the results come back through handleAddressResults to
 * showAddressResults. That method moves the map to the only match or lets the user pick one from a
 * dialog. On every resume the network is checked; when offline, an indefinite snackbar is shown
 * and a background thread polls until the network returns, then dismisses the snackbar. onPause
 * interrupts that thread through the shared connectionPoller field. A location picked on the map
 * is handed to MapIntents to open externally.
 */
package com.pa.weatherapps.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.List;

import app.activity.ThemedActivity;
import app.minezo.map.MineZoMapFragment;
import app.location.AddressSearcher;
import app.map.LocationListener;
import app.map.MapIntents;
import app.map.MapMode;
import app.res.ColorRes;
import app.res.LayoutRes;
import res.MenuRes;
import app.res.ResourceIds;
import res.StringRes;
import app.ui.AddressAdapter;

public class MineZoMapsActivity extends ThemedActivity implements LocationListener {

    /**
     * Fixed at General; getMapType only ever returns this value.
     */
    private final MapMode mapType = MapMode.General;
    private MineZoMapFragment mapFragment;
    /**
     * Set only while offline after a resume, and cleared in onPause, so that at most one poller is
     * tracked.
     */
    private Thread connectionPoller;

    // Polls until the network is back, then hides the offline snackbar.
    private static void dismissSnackbarWhenOnline(Activity host, Snackbar bar) {
        // Checks once per second; the loop ends only when the network is back or the thread is
        // interrupted.
        while (!WeatherUtilities.isNetworkAvailable(host)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException pE) {
                // onPause interrupts the thread, so the method returns here and leaves the
                // snackbar showing.
                return;
            } catch (Exception pE) {
                // Any other failure is printed and the polling goes on.
                pE.printStackTrace();
            }
        }
        try {
            // The snackbar is a view, so its dismissal has to run on the UI thread rather than on
            // this polling thread.
            host.runOnUiThread(bar::dismiss);
        } catch (Exception ignored) {
        }
    }

    /**
     * Callback target for AddressSearcher; the list goes straight to showAddressResults.
     */
    private void  handleAddressResults(List addresses, String query) {
        showAddressResults(addresses);
    }

    /**
     * which is the row index the user tapped, and the dialog's adapter was built from this same
     * list, so it picks the matching Address.
     */
    private void  onAddressChosen(List addresses, DialogInterface dialog, int which) {
        Address address = (Address) addresses.get(which);
        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
        if (mapFragment != null) {
            mapFragment.moveToLocation(latLng);
        }
    }

    /**
     * Opens the help_url string with an ACTION_VIEW intent, so the system picks the app that
     * handles that URI.
     */
    private void  onOpenSettingsClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(StringRes.help_url)));
        startActivity(intent);
    }

    /**
     * Three cases: no results gives a long toast; exactly one result moves the map at once; two or
     * more open a chooser dialog, for example three matches show three rows.
     */
    private void showAddressResults(List addresses) {
        if (addresses.isEmpty()) {
            Toast.makeText(this, getString(StringRes.no_address_found), Toast.LENGTH_LONG).show();
            return;
        }

        if (addresses.size() == 1) {
            Address address = (Address) addresses.get(0);
            LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
            if (mapFragment != null) {
                mapFragment.moveToLocation(latLng);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringRes.choose_address);
            builder.setSingleChoiceItems(
                new AddressAdapter(this, addresses),
                -1,
                (dialog, which) -> onAddressChosen(addresses, dialog, which)
            );
            // A null listener means Cancel only closes the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * Static entry point so the anonymous query listener can reach the private geocodeQuery.
     */
    static void searchAddress(MineZoMapsActivity activity, String query) {
        activity.geocodeQuery(query);
    }

    /**
     * Called from onResume, so every return to the screen checks the network again. Each offline
     * resume shows an indefinite snackbar and starts a polling thread that is stopped on pause.
     */
    private void checkConnection() {
        if (!WeatherUtilities.isNetworkAvailable(this)) {
            Snackbar bar = Snackbar
                .make(findViewById(android.R.id.content), getString(StringRes.no_internet_connection), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(ContextCompat.getColor(this, ColorRes.toolbar_text));
            bar.show();

            // The thread gets this activity and this snackbar; the reference is kept so onPause
            // can stop it.
            connectionPoller = new Thread(() -> dismissSnackbarWhenOnline(this, bar));
            connectionPoller.start();
        }
    }

    private void geocodeQuery(String query) {
        // The search runs through AddressSearcher, and its callback receives the addresses
        // together with the query.
        new AddressSearcher(this, query, (addresses, q) -> handleAddressResults(addresses, q)).search();
    }

    /**
     * Help dialog whose only button opens the help URL via onOpenSettingsClicked.
     */
    void showHelpDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(StringRes.light_pollution_help_title));
        alertDialogBuilder.setMessage(getString(StringRes.light_pollution_help_message));
        alertDialogBuilder
            .setPositiveButton(StringRes.learn_more, (dialog, which) -> onOpenSettingsClicked(dialog, which));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onLocationPicked(LatLng latLng) {
        MapIntents.openLocationInMaps(this, latLng);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_light_pollution_maps);

        // A new activity instance has no fragment yet, so one is created, and replace() swaps out
        // whatever the container held before.
        if (mapFragment == null) {
            mapFragment = MineZoMapFragment.newInstance();
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.light_pollution_map_container, mapFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(MenuRes.light_pollution_maps, menu);

        // Assumes the inflated menu contains action_help; findItem would return null otherwise.
        final Drawable helpIcon = menu.findItem(ResourceIds.action_help).getIcon();

        if(helpIcon != null) {
            // mutate() gives this item its own drawable state, so the color filter does not tint
            // other users of the same drawable.
            helpIcon.mutate();
            helpIcon.setColorFilter(ContextCompat.getColor(this, ColorRes.toolbar_icon),
                    PorterDuff.Mode.SRC_ATOP);
            menu.findItem(ResourceIds.action_help).setIcon(helpIcon);
        }

        final MenuItem searchItem = menu.findItem(ResourceIds.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        if (searchView != null) {
            // search_src_text is the text field inside the appcompat SearchView, which is why
            // appcompat's R is imported.
            final AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
            searchTextView.setHintTextColor(ContextCompat.getColor(this, ColorRes.toolbar_text));
            searchTextView.setTextColor(ContextCompat.getColor(this, ColorRes.toolbar_text));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Closes and collapses the search UI before acting, so the map is visible
                    // again when results arrive.
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                    searchItem.collapseActionView();
                    if (!WeatherUtilities.isNetworkAvailable(MineZoMapsActivity.this)) {
                        Snackbar
                                .make(findViewById(android.R.id.content), getString(StringRes.no_internet_connection),
                                        Snackbar.LENGTH_LONG)
                                .setActionTextColor(ContextCompat.getColor(MineZoMapsActivity.this, ColorRes.toolbar_text))
                                .show();
                    } else {
                        searchAddress(MineZoMapsActivity.this, query);
                    }
                    // Returning false leaves the SearchView's default submit handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
        } else if (id == ResourceIds.action_help) {
            showHelpDialog();
        }
        // Every item is reported as handled, including ids other than home and help.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, so every offline resume shows its own snackbar and
        // poller.
        checkConnection();
    }

    @Override
    public void onPause() {
        if (connectionPoller != null) {
            // The interrupt makes dismissSnackbarWhenOnline return; nulling the field stops a
            // later pause from interrupting it again.
            connectionPoller.interrupt();
            connectionPoller = null;
        }
        super.onPause();
    }

    public void goBack() {
        // Routes through the back dispatcher, so registered back callbacks run as they would for
        // the system back button.
        getOnBackPressedDispatcher().onBackPressed();
    }

    public MapMode getMapType() {
        return mapType;
    }

}
