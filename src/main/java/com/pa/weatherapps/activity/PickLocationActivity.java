/*
 * Hosts PickLocationFragment for picking a location and shows a one-time hint dialog whose display
 * is counted in AppPrefs. The toolbar SearchView and the fragment's floating button work together:
 * with the search text focused, the button runs submitSearch; without focus, it confirms the
 * current selection. A keyboard submit takes the same path after a network check, ending in the
 * fragment's searchAddress.
 */
package com.pa.weatherapps.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.pa.weatherapps.helpers.WeatherUtilities;

import app.activity.ThemedActivity;
import app.minezo.map.PickLocationFragment;
import app.log.AppPrefs;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import res.MenuRes;
import app.res.ResourceIds;
import res.StringRes;

public class PickLocationActivity extends ThemedActivity {

    private PickLocationFragment pickerFragment;

    /**
     * Saves the opt-out when the box is ticked and counts the showing. Since the count only grows
     * while it is 0 or 1, it stops at 2: first dismiss 0 to 1, second 1 to 2, later ones leave 2.
     */
    private static void onHintDismissClicked(CheckBox checkBox, AppPrefs appPrefs, int hintCount, androidx.appcompat.app.AlertDialog alertDialog,
											 View view) {
    	if (checkBox.isChecked()) {
            appPrefs.setDontShowTwo(true);
        }

        if (hintCount <= 1) {
            appPrefs.setCountTwo(hintCount + 1);
        }
        alertDialog.dismiss();
    }

    private void showHintIfNeeded() {
        AppPrefs appPrefs = new AppPrefs(this);
        // Once the opt-out is saved, the hint never shows again.
        if (!appPrefs.isDontShowTwo()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Inflated with no parent, since the dialog supplies the container.
            View hintView = LayoutInflater.from(this).inflate(LayoutRes.dialog_pick_location_hint, null);
            builder.setView(hintView);
            TextView dismissText = hintView.findViewById(ResourceIds.hint_dismiss);
            CheckBox dontShowAgain = hintView.findViewById(ResourceIds.hint_dont_show_again);
            // Read once and captured by the dismiss handler, so the stored count reflects the
            // value at the time the dialog was shown.
            int hintCount = appPrefs.getCountTwo();
            Log.d("HintCount1", "" + hintCount);
            // The "don't show again" option appears only once the hint was seen before
            if (hintCount >= 1) {
                dontShowAgain.setVisibility(View.VISIBLE);
            } else {
                dontShowAgain.setVisibility(View.INVISIBLE);
            }
            androidx.appcompat.app.AlertDialog hintDialog = builder.create();
			// The dialog has no buttons; tapping this text is the only dismiss path that updates
			// the preferences.
			dismissText.setOnClickListener(clickedView -> onHintDismissClicked(dontShowAgain, appPrefs, hintCount, hintDialog, clickedView));
            hintDialog.show();
        }
    }

    static PickLocationFragment getPickerFragment(PickLocationActivity activity) {
        return activity.pickerFragment;
    }

    /**
     * Empty text does nothing and leaves the search view open.
     */
    private void submitSearch(AutoCompleteTextView searchText, SearchView searchView, MenuItem searchItem,
                              View view) {
        String sText = searchText.getText().toString();
        if (!sText.isEmpty()) {
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            }

            searchItem.collapseActionView();
            if (!WeatherUtilities.isNetworkAvailable(this)) {
                Snackbar
                    .make(findViewById(android.R.id.content), getString(StringRes.no_internet_connection),
                        Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(this, ColorRes.toolbar_text)).show();
            } else {
                pickerFragment.searchAddress(sText);
            }
        }
    }

    private void useCurrentLocation(View view) {
        // Asks the fragment to confirm whatever it currently has selected.
        pickerFragment.confirmSelection();
    }

    /**
     * Swaps the floating button's icon and action with the search focus, so a single button both
     * searches and confirms.
     */
    private void onSearchFocusChanged(AutoCompleteTextView searchEditText, SearchView searchView,
                                      MenuItem searchItem, View view, boolean hasFocus) {
        if (hasFocus) {
            pickerFragment.fab.setImageResource(android.R.drawable.ic_menu_search);
            pickerFragment.fab.setOnClickListener(
                clickedView -> this.submitSearch(searchEditText, searchView, searchItem, clickedView));
        } else {
            pickerFragment.fab.setImageResource(DrawableRes.ic_confirm);
            pickerFragment.fab.setOnClickListener(this::useCurrentLocation);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pick_location);
        pickerFragment = new PickLocationFragment();
        this.getSupportFragmentManager().beginTransaction()
            .replace(ResourceIds.pick_location_container, pickerFragment).commit();
        // Runs on every onCreate, including recreation, so the hint can appear again until it is
        // opted out.
        this.showHintIfNeeded();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(MenuRes.pick_location, menu);
        final MenuItem searchItem = menu.findItem(ResourceIds.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            // search_src_text is the text field inside the appcompat SearchView, hence appcompat's
            // R.
            final AutoCompleteTextView searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setHintTextColor(ContextCompat.getColor(this, ColorRes.toolbar_text));
            searchText.setTextColor(ContextCompat.getColor(this, ColorRes.toolbar_text));

            searchText.setOnFocusChangeListener(
                (focusedView, hasFocus) -> this.onSearchFocusChanged(searchText, searchView, searchItem, focusedView,
                    hasFocus));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }

                    searchItem.collapseActionView();

                    if (!WeatherUtilities.isNetworkAvailable(PickLocationActivity.this)) {
                        Snackbar
                            .make(findViewById(android.R.id.content),
                                getString(StringRes.no_internet_connection), Snackbar.LENGTH_LONG)
                                    .setActionTextColor(ContextCompat.getColor(PickLocationActivity.this,
                                            ColorRes.toolbar_text))
                                    .show();
                    } else {
                        // Goes through the static accessor because this anonymous class calls back
                        // into the activity.
                        PickLocationActivity.getPickerFragment(PickLocationActivity.this).searchAddress(query);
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.goBack();
        }

        // Every item is reported as handled, though only home does anything.
        return true;
    }

    public void goBack() {
        this.getOnBackPressedDispatcher().onBackPressed();
    }

}
