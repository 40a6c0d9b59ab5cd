/*
 * Top-level settings screen whose entries open sub-screens. Four entry preferences from the XML
 * each get a click listener; each listener sets the toolbar title and replaces the fragment in the
 * settings container with the matching screen, adding the change to the back stack so back returns
 * here. The premium entry opens its screen only when WeatherUtilities reports premium access, and
 * otherwise shows a prompt. Icons on the entries are tinted with the primary color each time the
 * screen resumes.
 */
package com.pa.weatherapps.settings;

import app.res.ResourceIds;
import res.StringRes;
import res.XmlRes;

import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.lang.reflect.Field;

/**
 * Top-level settings screen that opens the individual preference screens.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Returning true tells the preference framework the click was handled.
     */
    private boolean openGeneralScreen(Preference preference) {
        setActionBarTitle(requireContext().getResources().getString(StringRes.general_settings_title));
        DisplayPrefFragment g = new DisplayPrefFragment();
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.settings_container, g)
                .addToBackStack(DisplayPrefFragment.class.getName())
                .commit();
        return true;
    }

    private boolean openForecastScreen(Preference preference) {
        setActionBarTitle(requireContext().getResources().getString(StringRes.forecast_settings_title));
        ForecastPreferenceFragment f = new ForecastPreferenceFragment();
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.settings_container, f)
                .addToBackStack(ForecastPreferenceFragment.class.getName())
                .commit();
        return true;
    }

    private boolean openAdvancedScreen(Preference preference) {
        setActionBarTitle(requireContext().getResources().getString(StringRes.advanced_settings_title));
        NotificationPrefFragment n = new NotificationPrefFragment();
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.settings_container, n)
                .addToBackStack(NotificationPrefFragment.class.getName())
                .commit();
        return true;
    }

    private boolean openGatedScreen(Preference preference) {
        setActionBarTitle(requireContext().getResources().getString(StringRes.premium_settings_title));
        // The access check runs on every click, so the result follows the current premium state
        // rather than the state when the screen was built.
        boolean allowed = WeatherUtilities.isPremium(requireActivity());
        if (allowed) {
            PremiumNotificationsFragment g = new PremiumNotificationsFragment();
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ResourceIds.settings_container, g)
                    .addToBackStack(PremiumNotificationsFragment.class.getName())
                    .commit();
        } else {
            WeatherUtilities.showPremiumPrompt(requireActivity(), getString(StringRes.premium_required_message));
        }
        // Returns false when access is denied, which reports the click as not handled after the
        // prompt has been shown.
        return allowed;
    }

    private void setActionBarTitle(String title) {
        // The title changes only when the host is a SettingsActivity; in any other host this
        // method does nothing.
        if (requireActivity() instanceof SettingsActivity) ((SettingsActivity) requireActivity()).getToolbar().setTitle(title);
    }

    @SuppressLint({"RestrictedApi", "PrivateApi"})
    private void tintPreferenceIcons(PreferenceScreen preferenceScreen) {
        // Only direct children of the screen are tinted; preferences nested in categories keep
        // their icons as they are.
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            Preference preference = preferenceScreen.getPreference(i);
            if (preference != null) {
                Drawable icon = preference.getIcon();
                // A null icon falls back to the private mIconResId field read through reflection;
                // if that fails, the stack trace is printed and the preference is left untinted.
                if (icon == null) {
                    try {
                        Field field = Preference.class.getDeclaredField("mIconResId");
                        field.setAccessible(true);
                        int resId = (int) field.get(preference);
                        icon = ContextCompat.getDrawable(requireContext(), resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (icon != null) {
                    // mutate keeps the tint off other users of the same drawable, and the wrap
                    // lets the tint take effect on older platform versions.
                    icon.mutate();
                    Drawable wrappedIcon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(wrappedIcon, ColorPrefs.getPrimaryColor(requireContext()));
                    DrawableCompat.setTintMode(wrappedIcon, PorterDuff.Mode.SRC_ATOP);
                    preference.setIcon(wrappedIcon);
                }
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(XmlRes.settings_preferences);

        // One variable is reused for all four entries; a key missing from the XML just leaves that
        // entry without a click action.
        Preference screenPreference = findPreference(getString(StringRes.pref_general_screen_key));
        if (screenPreference != null) screenPreference.setOnPreferenceClickListener(preference -> openGeneralScreen(preference));

        screenPreference = findPreference(getString(StringRes.pref_forecast_screen_key));
        if (screenPreference != null) screenPreference.setOnPreferenceClickListener(preference -> openForecastScreen(preference));

        screenPreference = findPreference(getString(StringRes.pref_advanced_screen_key));
        if (screenPreference != null) screenPreference.setOnPreferenceClickListener(preference -> openAdvancedScreen(preference));

        screenPreference = findPreference(getString(StringRes.pref_premium_screen_key));
        if (screenPreference != null) screenPreference.setOnPreferenceClickListener(preference -> openGatedScreen(preference));

    }
    @Override
    public void onResume() {
        super.onResume();

        // Running on every resume reapplies the current primary color after returning from a
        // sub-screen.
        tintPreferenceIcons(getPreferenceScreen());

    }
}
