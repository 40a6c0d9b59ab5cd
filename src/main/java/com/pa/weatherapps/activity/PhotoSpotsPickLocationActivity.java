/*
 * Hosts PhotoSpotLocationFragment for choosing a photo spot's location, passing on latitude and
 * longitude extras only when both were supplied. The toolbar SearchView and the fragment's
 * floating button work together: while the search text has focus, the button submits the search;
 * when focus leaves, it confirms the location. Both the button and the keyboard submit run the
 * same network check before calling searchLocation on the fragment.
 */
package com.pa.weatherapps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.R;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.pa.weatherapps.helpers.WeatherUtilities;

import app.activity.ThemedActivity;
import app.minezo.map.PhotoSpotLocationFragment;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import res.MenuRes;
import app.res.ResourceIds;
import res.StringRes;

public class PhotoSpotsPickLocationActivity extends ThemedActivity {

    private PhotoSpotLocationFragment pickerFragment;

    /**
     * Static accessor so the anonymous query listener can reach the private field.
     */
    static PhotoSpotLocationFragment getPickerFragment(PhotoSpotsPickLocationActivity activity) {
        return activity.pickerFragment;

    }

    /**
     * Runs when the floating button is tapped during search; empty text is ignored and the search
     * view stays open.
     */
    private void submitSearch(AutoCompleteTextView searchEditText, SearchView searchView,
                              MenuItem menuItem, View view) {
        String sText = searchEditText.getText().toString();
        if (sText.isEmpty()) return;

        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        }
        menuItem.collapseActionView();

        if (!WeatherUtilities.isNetworkAvailable(this)) {
            Snackbar.make(findViewById(android.R.id.content), getString(StringRes.no_internet_connection),
                            Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(this, ColorRes.toolbar_text)).show();
        } else {
            pickerFragment.searchLocation(sText);
        }
    }

    /**
     * Asks the fragment to confirm the location it currently holds.
     */
    private void useCurrentLocation(View view) {
        pickerFragment.confirmLocation();
    }

    /**
     * Swaps the floating button between search and confirm, so a single button serves both modes;
     * it relies on the fragment's fab already existing.
     */
    private void onSearchFocusChanged(AutoCompleteTextView searchEditText, SearchView searchView,
                                      MenuItem menuItem, View view, boolean hasFocus) {
        if (hasFocus) {
            pickerFragment.fab.setImageResource(android.R.drawable.ic_menu_search);
            pickerFragment.fab.setOnClickListener(
                clickedView -> submitSearch(searchEditText, searchView, menuItem, clickedView));
        } else {
            pickerFragment.fab.setImageResource(DrawableRes.ic_confirm);
            pickerFragment.fab.setOnClickListener(clickedView -> useCurrentLocation(clickedView));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pick_location);
        setActionBarTitle(getResources().getString(StringRes.pick_photo_spot_location));
        Bundle arguments = new Bundle();
        Intent intent = this.getIntent();
        // 1000 marks a coordinate that was not passed in
        double latitude = intent.getDoubleExtra("latitude", 1000.0);
        double longitude = intent.getDoubleExtra("longitude", 1000.0);
        // Both must be below the sentinel, so if only one extra is passed, for example latitude
        // 48.1 with longitude absent (1000), no coordinates are forwarded.
        if (longitude < 1000 && latitude < 1000) {
            arguments.putDouble("latitude", latitude);
            arguments.putDouble("longitude", longitude);
        }

        // Logs the raw values, including the 1000 sentinel when an extra was missing.
        Log.d("PickLocationActivity", "latitude" + latitude + "_" + longitude);
        this.pickerFragment = new PhotoSpotLocationFragment();
        // Arguments are attached before the commit, so the fragment sees them when it is created.
        this.pickerFragment.setArguments(arguments);
        this.getSupportFragmentManager().beginTransaction()
            .replace(ResourceIds.pick_location_container, pickerFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(MenuRes.pick_location, menu);
        final MenuItem searchItem = menu.findItem(ResourceIds.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            AutoCompleteTextView searchEditText = (AutoCompleteTextView) searchView
                .findViewById(R.id.search_src_text);
            searchEditText.setHintTextColor(ContextCompat.getColor(this, ColorRes.toolbar_text));
            searchEditText.setTextColor(ContextCompat.getColor(this, ColorRes.toolbar_text));
            searchEditText.setOnFocusChangeListener(
                (focusedView, hasFocus) -> onSearchFocusChanged(searchEditText, searchView, searchItem, focusedView,
                    hasFocus));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Same flow as submitSearch, but fed by the keyboard's submit action rather
                    // than the button.
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                    searchItem.collapseActionView();
                    if (!WeatherUtilities.isNetworkAvailable(
                        PhotoSpotsPickLocationActivity.this)) {
                        Snackbar.make(findViewById(android.R.id.content),
                                getString(StringRes.no_internet_connection), Snackbar.LENGTH_LONG)
                            .setActionTextColor(ContextCompat
                                .getColor(PhotoSpotsPickLocationActivity.this,
                                    ColorRes.toolbar_text)).show();
                    } else {
                        getPickerFragment(PhotoSpotsPickLocationActivity.this)
                            .searchLocation(query);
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
    public boolean onOptionsItemSelected(MenuItem pItem) {
        if (pItem.getItemId() == android.R.id.home) {
            this.goBack();
        }
        // Every item is reported as handled, though only home does anything.
        return true;
    }

    public void goBack() {
        this.getOnBackPressedDispatcher().onBackPressed();
    }
}
