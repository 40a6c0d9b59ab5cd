/*
 * Builds the forecast settings screen from XML and keeps list summaries in step with stored
 * values. The units mode decides the other unit settings: the custom value enables the humidity,
 * pressure, visibility and UV choices; the preset value or any other value disables them and shows
 * fixed summaries. onCreatePreferences applies that state once, from the stored mode, without
 * writing anything. The change listener on the units preference applies it again and also writes
 * the chosen set of units to shared preferences and offers a restart. Icons are tinted each time
 * the screen resumes.
 */
package com.pa.weatherapps.settings;

import app.log.AppPrefs;
import app.log.DebugLog;
import res.StringRes;
import res.XmlRes;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.main.MainActivity;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * Provides a preference UI for the Forecast-related options user settings.
 */
public class ForecastPreferenceFragment extends PreferenceFragmentCompat {


    /**
     * Updates the summary of ListPreferences.
     */
    private final Preference.OnPreferenceChangeListener summaryChangeListener = (preference, newValue) -> {
        // Returns true for every change, so the framework always stores the new value.
        return updateListPreferenceSummary(preference, newValue);
    };

    /**
     * Binds the preference summary of ListPreference.
     *
     * @param preference ListPreference
     */
    private void bindPreferenceSummary(Preference preference) {
        // The listener is also called once right away with the stored value (an empty string if
        // none is stored), so the summary is correct as soon as the screen opens.
        preference.setOnPreferenceChangeListener(summaryChangeListener);
        summaryChangeListener.onPreferenceChange(
                preference,
                PreferenceManager.getDefaultSharedPreferences(
                        preference.getContext())
                        .getString(preference.getKey(), ""));

    }

    /**
     * Sets the summary of a ListPreference to the entry of the chosen value.
     *
     * @param preference preference whose summary is updated
     * @param value      new value
     * @return true, therefore the updated value is saved
     */
    private static boolean updateListPreferenceSummary(Preference preference, Object value) {
        // value must be non-null, since toString is called on it before any type check.
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // findIndexOfValue gives -1 for a value not among the entries, for example the empty
            // default, and the summary is then cleared to null.
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(prefIndex >= 0
                    ? listPreference.getEntries()[prefIndex]
                    : null);
        }
        return true;
    }


    private void restartApp(DialogInterface dialog, int which){
        // The static location in MainActivity is cleared before the app's own launch intent is
        // started, so the relaunched app does not reuse it.
        MainActivity.currentLatLng = null;
        Intent intent = requireActivity().getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(requireActivity().getBaseContext().getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        requireActivity().startActivity(intent);
    }

    /**
     * Takes each unit preference twice, as the one to enable or disable and as the one whose
     * summary is set; onCreatePreferences passes the same four preferences for both roles.
     */
    private boolean onUnitsPreferenceChanged(
            Preference preferenceHumidity,
            Preference preferencePressure,
            Preference preferenceVisibility,
            Preference preferenceUv,
            Preference preferenceHumiditySummary,
            Preference preferencePressureSummary,
            Preference preferenceVisibilitySummary,
            Preference preferenceUvSummary,
            SharedPreferences.Editor editor,
            Preference preference,
            Object value) {

        DebugLog.log("SettingsActivity", "ForecastPreferenceFragment", "pref_units_key" + value.toString());
        // The custom mode only enables the four unit choices; it writes nothing and shows no
        // restart dialog.
        if (value.toString().equals(getResources().getString(StringRes.units_custom_value))) {
            if (preferenceHumidity != null) preferenceHumidity.setEnabled(true);
            if (preferencePressure != null) preferencePressure.setEnabled(true);
            if (preferenceVisibility != null) preferenceVisibility.setEnabled(true);
            if (preferenceUv != null) preferenceUv.setEnabled(true);
        } else {
            if (preferenceHumidity != null) preferenceHumidity.setEnabled(false);
            if (preferencePressure != null) preferencePressure.setEnabled(false);
            if (preferenceVisibility != null) preferenceVisibility.setEnabled(false);
            if (preferenceUv != null) preferenceUv.setEnabled(false);

            // Pressure and visibility summaries show the unit string itself, while humidity and UV
            // use separate summary strings.
            if (value.toString().equals(getString(StringRes.units_preset_value))) {
                if (preferenceHumiditySummary != null)
                    preferenceHumiditySummary.setSummary(getString(StringRes.preset_humidity_summary));
                if (preferencePressureSummary != null)
                    preferencePressureSummary.setSummary(getString(StringRes.preset_pressure_unit));
                if (preferenceVisibilitySummary != null)
                    preferenceVisibilitySummary.setSummary(getString(StringRes.preset_visibility_unit));

                if (preferenceUvSummary != null)
                    preferenceUvSummary.setSummary(getString(StringRes.preset_uv_summary));
                // Only humidity, pressure and visibility are written; UV gets a summary but no
                // stored value. Each apply saves the editor's pending edits at once.
                editor.putString(getString(StringRes.pref_humidity_key), getString(StringRes.preset_humidity_unit)).apply();
                editor.putString(getString(StringRes.pref_pressure_key), getString(StringRes.preset_pressure_unit)).apply();
                editor.putString(getString(StringRes.pref_visibility_key), getString(StringRes.preset_visibility_unit)).apply();
            } else {
                if (preferenceHumiditySummary != null)
                    preferenceHumiditySummary.setSummary(getString(StringRes.default_humidity_summary));
                if (preferencePressureSummary != null)
                    preferencePressureSummary.setSummary(getString(StringRes.default_pressure_unit));
                if (preferenceVisibilitySummary != null)
                    preferenceVisibilitySummary.setSummary(getString(StringRes.default_visibility_unit));

                if (preferenceUvSummary != null)
                    preferenceUvSummary.setSummary(getString(StringRes.default_uv_summary));
                editor.putString(getString(StringRes.pref_humidity_key), getString(StringRes.default_humidity_unit)).apply();
                editor.putString(getString(StringRes.pref_pressure_key), getString(StringRes.default_pressure_unit)).apply();
                editor.putString(getString(StringRes.pref_visibility_key), getString(StringRes.default_visibility_unit)).apply();
            }
            // The restart dialog appears only after a switch to a non-custom mode, once the new
            // units have been written.
            showRestartDialog( (dialog, which)->restartApp(dialog,which ));
        }
        // Returns true so the new units mode is saved.
        return true;
    }


    private static void dismissDialog(DialogInterface dialog, int which ){
        dialog.dismiss();

    }
    @SuppressLint({"RestrictedApi", "PrivateApi"})
    private void tintPreferenceIcons(PreferenceScreen preferenceScreen) {
        // Only the screen's direct children are visited, so preferences nested inside a category
        // or sub-screen keep their own icon colors.
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            Preference preference = preferenceScreen.getPreference(i);
            if (preference != null) {
                Drawable icon = preference.getIcon();
                // When getIcon returns null, the icon resource id is read from the private
                // Preference field mIconResId through reflection; any failure there only prints
                // the stack trace and leaves that preference without a tinted icon.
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
                    // mutate keeps the tint on this preference's copy, and DrawableCompat.wrap
                    // lets the tint and tint mode take effect on older platform versions too.
                    icon.mutate();
                    Drawable wrappedIcon = DrawableCompat.wrap(icon);
                    // The tint color comes from ColorPrefs each time this runs, so a changed
                    // primary color shows on the next resume.
                    DrawableCompat.setTint(wrappedIcon, ColorPrefs.getPrimaryColor(requireContext()));
                    DrawableCompat.setTintMode(wrappedIcon, PorterDuff.Mode.SRC_ATOP);
                    preference.setIcon(wrappedIcon);
                }
            }
        }
    }

    /**
     * Shows a dialog asking to restart the app
     */
    public void showRestartDialog(DialogInterface.OnClickListener restartApp) {
        // The positive button runs the listener passed in, the negative button only dismisses, and
        // the dialog can also be cancelled with back or an outside tap.
        AlertDialog.Builder interstitial = new AlertDialog.Builder(requireContext());

        interstitial.setTitle(requireContext().getResources().getString(StringRes.restart_dialog_title))
                .setMessage(requireContext().getResources().getString(StringRes.restart_dialog_message))
                .setPositiveButton(StringRes.restart_dialog_confirm, restartApp)
                .setNegativeButton(requireContext().getResources().getString(StringRes.restart_dialog_cancel), (dialog, which) -> dismissDialog(dialog,which))
                .setCancelable(true);

        AlertDialog alert = interstitial.create();
        alert.show();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(XmlRes.forecast_preferences);
        // requireNonNull makes a key missing from the XML fail right here with a
        // NullPointerException instead of later inside a listener.
        bindPreferenceSummary(Objects.requireNonNull(findPreference(getString(StringRes.pref_units_key))));
        bindPreferenceSummary(Objects.requireNonNull(findPreference(getString(StringRes.pref_humidity_key))));
        bindPreferenceSummary(Objects.requireNonNull(findPreference(getString(StringRes.pref_pressure_key))));
        bindPreferenceSummary(Objects.requireNonNull(findPreference(getString(StringRes.pref_visibility_key))));
        bindPreferenceSummary(Objects.requireNonNull(findPreference(getString(StringRes.pref_uv_key))));
        bindPreferenceSummary(Objects.requireNonNull(findPreference(getString(StringRes.pref_forecast_option_key))));
        // These lookups use the same keys as the ones above and below, so the summary and
        // enabled-state variables refer to the same four preferences.
        Preference humidityPreferenceSummary = findPreference(getString(StringRes.pref_humidity_key));
        Preference pressurePreferenceSummary = findPreference(getString(StringRes.pref_pressure_key));
        Preference visibilityPreferenceSummary = findPreference(getString(StringRes.pref_visibility_key));
        Preference uvPreferenceSummary = findPreference(getString(StringRes.pref_uv_key));
        // The stored mode is read through AppPrefs and drives the same three-way choice as
        // onUnitsPreferenceChanged, but here only the enabled state and summaries change; nothing
        // is written and no dialog is shown.
        String currentValue = new AppPrefs(requireActivity()).getUnitValue(getString(StringRes.pref_units_key));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // One editor is created here and kept by the units listener, which writes every later unit
        // change through it.
        SharedPreferences.Editor editor = prefs.edit();
        Preference preferenceHumidity = findPreference(getString(StringRes.pref_humidity_key));
        Preference preferencePressure = findPreference(getString(StringRes.pref_pressure_key));
        Preference preferenceVisibility = findPreference(getString(StringRes.pref_visibility_key));
        Preference preferenceUv = findPreference(getString(StringRes.pref_uv_key));
        // Example: with the preset value stored, humidity shows its preset summary, pressure shows
        // its preset unit string, and all four choices are disabled.
        if (currentValue.equals(getString(StringRes.units_custom_value))) {
            if (preferenceHumidity != null) preferenceHumidity.setEnabled(true);
            if (preferencePressure != null) preferencePressure.setEnabled(true);
            if (preferenceVisibility != null) preferenceVisibility.setEnabled(true);
            if (preferenceUv != null) preferenceUv.setEnabled(true);
        } else {
            if (currentValue.equals(getString(StringRes.units_preset_value))) {
                if (humidityPreferenceSummary != null)
                    humidityPreferenceSummary.setSummary(getString(StringRes.preset_humidity_summary));
                if (pressurePreferenceSummary != null)
                    pressurePreferenceSummary.setSummary(getString(StringRes.preset_pressure_unit));
                if (visibilityPreferenceSummary != null)
                    visibilityPreferenceSummary.setSummary(getString(StringRes.preset_visibility_unit));

                if (uvPreferenceSummary != null)
                    uvPreferenceSummary.setSummary(getString(StringRes.preset_uv_summary));

            } else {
                if (humidityPreferenceSummary != null)
                    humidityPreferenceSummary.setSummary(getString(StringRes.default_humidity_summary));
                if (pressurePreferenceSummary != null)
                    pressurePreferenceSummary.setSummary(getString(StringRes.default_pressure_unit));
                if (visibilityPreferenceSummary != null)
                    visibilityPreferenceSummary.setSummary(getString(StringRes.default_visibility_unit));

                if (uvPreferenceSummary != null)
                    uvPreferenceSummary.setSummary(getString(StringRes.default_uv_summary));

            }
            if (preferenceHumidity != null) preferenceHumidity.setEnabled(false);
            if (preferencePressure != null) preferencePressure.setEnabled(false);
            if (preferenceVisibility != null) preferenceVisibility.setEnabled(false);
            if (preferenceUv != null) preferenceUv.setEnabled(false);
        }

        Preference unitsPreference = findPreference(getString(StringRes.pref_units_key));
        // Set after bindPreferenceSummary, so this listener refreshes the summary itself before
        // applying the units.
        if (unitsPreference != null)
            unitsPreference.setOnPreferenceChangeListener((pref, value) -> updateListPreferenceSummary(pref, value)
                    && onUnitsPreferenceChanged(
                                preferenceHumidity,
                                preferencePressure,
                                preferenceVisibility,
                                preferenceUv,
                                humidityPreferenceSummary,
                                pressurePreferenceSummary,
                                visibilityPreferenceSummary,
                                uvPreferenceSummary,
                                editor,
                                pref,
                                value

            ));
    }
    @Override
    public void onResume() {
        super.onResume();

        // Tinting runs on every resume, not only when the screen is created, so returning to this
        // screen applies the current primary color again.
        tintPreferenceIcons(getPreferenceScreen());

    }
}
