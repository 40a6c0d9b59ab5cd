/*
 * Settings screen whose whole preference tree comes from the notification_details XML resource,
 * loaded when PreferenceFragmentCompat calls onCreatePreferences while building the screen.
 */
package com.pa.weatherapps.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Details of the notification settings, opened from NotificationPrefFragment: the FotoScore alert
 * threshold that, with the two switches there, keeps the shared warning monitor running.
 */
public class NotificationDetailsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(com.pa.weatherapps.R.xml.notification_details);
    }
}
