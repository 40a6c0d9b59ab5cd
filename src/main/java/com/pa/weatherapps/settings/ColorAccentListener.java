/*
 * Handles a color chosen in the picker that DisplayPrefFragment.showAccentColorPicker opens. It
 * closes the picker and asks for confirmation through the fragment. Only if the user confirms does
 * it store the color with ColorPrefs.setPrimaryColor, recolor the V3 preference icon and relaunch
 * the app.
 */
package com.pa.weatherapps.settings;

import android.content.Intent;

import androidx.annotation.ColorInt;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.pa.weatherapps.R;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.main.MainActivity;
import com.pa.weatherapps.view.CustomColorPreference;

    /**
     * Keeps the fragment for dialogs, resources and preference lookup, and keeps the picker so the
     * callback can close it.
     */
    class ColorAccentListener implements ColorPickerDialogListener {
        final DisplayPrefFragment fragment;
        final ColorPickerDialog dialog;
        ColorAccentListener(final DisplayPrefFragment fragment,
                            final ColorPickerDialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onColorSelected(final int dialogId, @ColorInt final int color) {
            dialog.dismiss();

            // If the user cancels this prompt, nothing is stored and the chosen color is dropped.
            fragment.showConfirmDialog((dialog, which) -> {
                MainActivity.currentLatLng = null;
                ColorPrefs.setPrimaryColor(fragment.requireActivity(), color);
                CustomColorPreference cp = fragment.findPreference(fragment.getString(R.string.V3));
                if (cp != null) {
                    cp.setIconColor(color);
                }
                // The launch intent can be null, so the clear-task flag is added only when an
                // intent was found.
                Intent mStartActivity = fragment.requireActivity().getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(fragment.requireActivity().getBaseContext().getPackageName());
                if (mStartActivity != null) {
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                fragment.requireActivity().startActivity(mStartActivity);
            });
        }

        /**
         * Nothing needs doing on dismissal, because the color is saved only from onColorSelected.
         */
        @Override
        public void onDialogDismissed(final int dialogId) {
        }
    }
