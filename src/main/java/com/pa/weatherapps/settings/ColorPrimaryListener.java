/*
 * Handles a color chosen in the picker that DisplayPrefFragment.showPrimaryColorPicker opens. It
 * closes the picker, logs the value and asks for confirmation. Only if the user confirms does it
 * store the color with ColorPrefs.setSecondaryColor, recolor the X3 preference icon and relaunch
 * the app.
 */
package com.pa.weatherapps.settings;

import android.content.Intent;
import android.util.Log;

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
    class ColorPrimaryListener implements ColorPickerDialogListener {
        final DisplayPrefFragment fragment;
        final ColorPickerDialog dialog;
        ColorPrimaryListener(final DisplayPrefFragment fragment,
                             final ColorPickerDialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onColorSelected(final int dialogId, @ColorInt final int color) {
            dialog.dismiss();
            // The color is logged as a signed int, so an opaque color such as 0xFF2196F3 prints as
            // -14575885.
            Log.e("DispPrefFra1", "colorPrimary:"+color);
            fragment.showConfirmDialog((dialog, which) -> {
                MainActivity.currentLatLng = null;
                ColorPrefs.setSecondaryColor(fragment.requireActivity(), color);
                // X3 is the same key that showPrimaryColorPicker uses in its dialog tag, so the
                // icon of that entry matches the saved color before the restart.
                CustomColorPreference cp = fragment.findPreference(fragment.getString(R.string.X3));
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
