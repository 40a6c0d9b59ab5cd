/*
 * Builds the export settings screen from an XML preference resource and keeps its entries in step
 * with the stored values. On creation, onCreatePreferences binds summaries for the what, how-much,
 * every-day and time preferences. It then enables or disables them from the stored export switch,
 * and hides either the time or the every-day entry depending on whether the stored kind is weekly.
 * Change listeners repeat these updates live: the kind list calls updateSummary and
 * updateWeeklyVisibility, and the switch calls updateEnabledState, which cancels the export alarm
 * when turned off. Each pause schedules the export alarm again, and each resume tints the
 * top-level icons with the primary color.
 */
package com.pa.weatherapps.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.pa.weatherapps.export1.TimePreference1;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT;

import java.lang.reflect.Field;

import app.res.ResourceIds2;
import app.res.DimensionResources;

import timepicker.TimePreferenceDialog;

/**
 * Enables the user to modify the data export settings
 *
 */
public class SettingsFragment2 extends PreferenceFragmentCompat {

    /**
     * One listener shared by every bound preference; it keeps the preference's summary
     * in step with its value. See updateSummary(Preference, Object).
     */
    private final Preference.OnPreferenceChangeListener summaryListener =
            SettingsFragment2::updateSummary;

    /**
     * This method connects value preferences to the OnPreferenceChangeListener above
     * Then it gets the current value from SharedPreferences, and calls the onPreferenceChange manually.
     *
     * @param preference - Preference to bind
     */
    private void bindPreferenceSummary(Preference preference) {
        // This must run before onCreatePreferences installs its combined listener on the kind
        // preference, because setting this listener afterwards would replace that listener with
        // the summary-only one.
        preference.setOnPreferenceChangeListener(summaryListener);
        // force listener to call onPreferenceChange
        Context context = preference.getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value is read as a string, and a missing value gives the empty default.
        String value = preferences.getString(preference.getKey(), "");
        // Calling the listener directly sets the initial summary without a real change event.
        summaryListener.onPreferenceChange(preference, value);
    }

    /**
     * updateSummary
     *
     * @param preference - the preference whose summary is set
     * @param value      - the preference's new value
     */
    private static boolean updateSummary(Preference preference, Object value) {
        // Preference types other than ListPreference and TimePreference1 keep their summary
        // unchanged, and the method returns true for every type so the new value is stored.
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            // The summary is the readable entry at the stored value's index: with entryValues
            // {"d","w"} and entries {"Daily","Weekly"}, value "w" gives index 1 and summary
            // "Weekly", while an unknown value gives -1 and clears the summary.
            int index = listPreference.findIndexOfValue(stringValue);
            // Set the summary to reflect the new value.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else if (preference instanceof TimePreference1) {
            // For time preferences, simply set the summary to the value.
            preference.setSummary(stringValue);
        }
        // return true means the new value is accepted
        return true;
    }

    /**
     * Shows exactly one of two entries based on the new kind value: a value containing "eekly"
     * hides timeEveryDay and shows timeOnDay, and anything else does the reverse. The caller
     * passes the time preference as timeEveryDay and the every-day preference as timeOnDay. Null
     * entries are skipped, and the result is always true so the value is accepted.
     */
    private static boolean updateWeeklyVisibility(final Preference timeEveryDay, final Preference timeOnDay, final Preference daysToRun, Object newValue) {
        // The match is on a substring, so both "Weekly" and "weekly" count, as does any other
        // value containing it.
        final boolean isWeekly = newValue.toString().contains("eekly");
        if (isWeekly) {
            if (timeEveryDay != null) {
                timeEveryDay.setVisible(false);
            }
            if (timeOnDay != null) {
                timeOnDay.setVisible(true);
            }
        } else {
            if (timeEveryDay != null) {
                timeEveryDay.setVisible(true);
            }
            if (timeOnDay != null) {
                timeOnDay.setVisible(false);
            }

        }
        return true;
    }

    /**
     * Enables the four dependent entries when the switch turns on and disables them when it turns
     * off, cancelling the export alarm through ServicesAlarmBroadcastReceiverT in that case. The
     * caller passes the what, how-much, every-day and time preferences as ammount, when, timeOnDay
     * and daysToRun, and the switch itself as what. Null entries are skipped, and true is returned
     * so the switch value is saved.
     */
    private boolean updateEnabledState(final Preference ammount, final Preference when, final Preference timeOnDay, final Preference daysToRun, final Preference what, Object newValue) {
        // The cast requires a Boolean value, so this listener only works on a preference that
        // stores a Boolean; any other type fails here.
        final boolean isOn = ((Boolean) newValue);
        if (isOn) {
            if (ammount != null) {
                ammount.setEnabled(true);
            }
            if (when != null) {
                when.setEnabled(true);
            }
            if (timeOnDay != null) {
                timeOnDay.setEnabled(true);
            }
            if (daysToRun != null) {
                daysToRun.setEnabled(true);
            }
        } else {
            // Cancel the service alarm when switched off
            ServicesAlarmBroadcastReceiverT.cancelDataExportServiceAlarm(requireContext().getApplicationContext());
            if (ammount != null) {
                ammount.setEnabled(false);
            }
            if (when != null) {
                when.setEnabled(false);
            }
            if (timeOnDay != null) {
                timeOnDay.setEnabled(false);
            }
            if (daysToRun != null) {
                daysToRun.setEnabled(false);
            }
        }
        return true;
    }

    /**
     * Tints the icon of each direct child of the screen with the ColorPrefs primary color.
     * Preferences nested inside categories are not visited, since getPreference returns only
     * direct children.
     */
    private void tintIcons(final PreferenceScreen prefScreen) {
        for (int i = 0; i < prefScreen.getPreferenceCount(); i++) {
            final Preference preference = prefScreen.getPreference(i);

            if (preference == null) {
                continue;
            }

            Drawable icon = preference.getIcon();
            if (icon == null) {
                // Fall back to the icon resource id stored in the preference
                try {
                    // Reflection reads Preference's private icon resource id when getIcon returns
                    // null. Any failure, such as a missing field or a resource that cannot be
                    // loaded, is printed, and that preference is left untinted.
                    Field field = Preference.class.getDeclaredField("mIconResId");
                    field.setAccessible(true);
                    int iconID = (int) field.get(preference);
                    icon = ContextCompat.getDrawable(requireContext(), iconID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (icon != null) {
                // mutate gives this drawable its own state, so the tint does not spread to other
                // drawables loaded from the same resource.
                icon.mutate();
                // wrap returns a drawable that accepts tinting on older platforms, and it is this
                // wrapped drawable that setIcon stores.
                icon = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(icon, ColorPrefs.getPrimaryColor(requireContext()));
                // SRC_ATOP paints the color only over the icon's opaque pixels, so the icon keeps
                // its shape.
                DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_ATOP);
                preference.setIcon(icon);
            }
        }
    }

    /*
     * Loads the preferences, binds their summaries and sets their enabled and visible states.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every findPreference lookup below depends on this resource and returns null for keys it
        // lacks, which is why each use is null-checked.
        addPreferencesFromResource(DimensionResources.export_settings);

        final Preference whatPreference = findPreference(getString(ResourceIds2.key_export_what));
        final Preference howMuchPreference = findPreference(getString(ResourceIds2.key_export_how_much));
        final Preference everyDayPreference = findPreference(getString(ResourceIds2.key_export_every_day));
        final Preference timePreference = findPreference(getString(ResourceIds2.key_export_time));

        if (whatPreference != null)
            bindPreferenceSummary(whatPreference);
        if (howMuchPreference != null)
            bindPreferenceSummary(howMuchPreference);
        if (everyDayPreference != null)
            bindPreferenceSummary(everyDayPreference);
        if (timePreference != null)
            bindPreferenceSummary(timePreference);

        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        if (prefs != null) {
            // The switch defaults to false, so with no stored value all four entries start
            // disabled.
            final boolean isOn = prefs.getBoolean(getString(ResourceIds2.key_export_on), false);
            if (isOn) {
                if (whatPreference != null) {
                    whatPreference.setEnabled(true);
                }
                if (howMuchPreference != null) {
                    howMuchPreference.setEnabled(true);
                }
                if (everyDayPreference != null) {
                    everyDayPreference.setEnabled(true);
                }
                if (timePreference != null) {
                    timePreference.setEnabled(true);
                }
            } else {
                if (whatPreference != null) {
                    whatPreference.setEnabled(false);
                }
                if (howMuchPreference != null) {
                    howMuchPreference.setEnabled(false);
                }
                if (everyDayPreference != null) {
                    everyDayPreference.setEnabled(false);
                }
                if (timePreference != null) {
                    timePreference.setEnabled(false);
                }
            }
            // A weekly kind hides the time entry, and any other value, including a missing one,
            // hides the every-day entry, which matches the rule in updateWeeklyVisibility.
            final String kind = prefs.getString(getString(ResourceIds2.key_export_what), "");
            final boolean isWeekly = kind.contains("eekly");
            if (isWeekly) {
                if (timePreference != null) {
                    timePreference.setVisible(false);
                }
            } else {
                if (everyDayPreference != null) {
                    everyDayPreference.setVisible(false);
                }
            }
        }

        // This replaces the summary listener set by bindPreferenceSummary with one that also
        // updates visibility. Because updateSummary always returns true, the && always goes on to
        // call updateWeeklyVisibility.
        if (whatPreference != null) {
            whatPreference.setOnPreferenceChangeListener((preference, o) ->
                    updateSummary(preference, o)
                            && updateWeeklyVisibility(timePreference, everyDayPreference, preference, o));
        }
        Preference isOnPreference = findPreference(getString(ResourceIds2.key_export_on));
        if (isOnPreference != null) {
            // The lambda captures the preferences found above, so every toggle acts on those same
            // four objects.
            isOnPreference.setOnPreferenceChangeListener((preference, o) ->
                    updateEnabledState(whatPreference, howMuchPreference, everyDayPreference, timePreference, preference, o));
        }
    }

    /**
     * Shows the custom dialog for time preferences, otherwise the default one.
     *
     * @param preference the Preference object requesting the dialog
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        TimePreferenceDialog dialogFragment = null;
        // Only TimePreference1 gets the custom dialog, and its key is passed in the dialog's
        // arguments under "key".
        if (preference instanceof TimePreference1) {
            dialogFragment = new TimePreferenceDialog();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }

        // If it was one of our custom Preferences, show its dialog
        if (dialogFragment != null) {
            // setTargetFragment links the dialog back to this fragment, and the fixed tag names
            // the dialog in the activity's fragment manager.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(requireActivity().getSupportFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            // Could not find a custom Preference type that fits, let the super handle it
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // This schedules the export alarm on every pause, whatever the switch is set to, passing
        // 30 * 1000L, which is the long value 30000.
        ServicesAlarmBroadcastReceiverT.setDataExportServiceAlarm(requireContext().getApplicationContext(), 30 * 1000L);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Tinting runs on every resume, and icons stored by an earlier pass are returned by
        // getIcon and tinted again.
        tintIcons(getPreferenceScreen());
    }

}
