/*
 * Hosts the settings screens: it places a SettingsFragment in the Hb container and styles the
 * action bar with a scaled secondary color. Up presses go to the back dispatcher, so deeper
 * screens pushed onto the back stack, such as the notification details, are popped first.
 */
package com.pa.weatherapps.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;

import app.activity.ThemedActivity;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class SettingsActivity extends ThemedActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.v);

        toolbar = findViewById(ResourceIds.yd);

        // The fragment is replaced on every create, whether or not savedInstanceState is present.
        SettingsFragment newFragment = new SettingsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.Hb, newFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow resets the toolbar title to h before going back, and returning true stops
        // further handling of the item.
        if(item.getItemId() == android.R.id.home) {
            toolbar.setTitle(getResources().getString(ResourceIds2.h));
            Log.e("SeetAct","onOptionsItemSelected1");
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        super.onResume();
        // The style is reapplied on every resume so that a secondary color changed while away
        // takes effect.
        applyActionBarStyle();
    }

    public void goBack() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Scales the secondary color by 0.9 for the bar background, and enables the Up arrow so that
     * onOptionsItemSelected receives android.R.id.home.
     */
    void applyActionBarStyle() {
        ActionBar actionBar = getSupportActionBar();
        // Toolbar background in the secondary color
        if (actionBar != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(WeatherUtilities.scaleColor(ColorPrefs.getSecondaryColor(this), 0.9f)));

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
