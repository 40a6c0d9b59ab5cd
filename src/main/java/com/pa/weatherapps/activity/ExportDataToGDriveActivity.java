package com.pa.weatherapps.activity;

import android.os.Bundle;

import com.pa.weatherapps.settings.SettingsFragment2;

import app.activity.ThemedActivity;
import app.res.LayoutRes;
import app.res.ResourceIds;

/**
 * The export screen opened from the export notification: the export settings (SettingsFragment2)
 * in the settings layout.
 */
public class ExportDataToGDriveActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.v);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.Hb, new SettingsFragment2())
                .commit();
    }
}
