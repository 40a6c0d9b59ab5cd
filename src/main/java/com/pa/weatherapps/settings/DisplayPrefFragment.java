/*
 * Builds the display settings screen from an XML resource and wires up its preferences. Two color
 * entries open preset color pickers. Two entries open drag-to-reorder dialogs whose order is saved
 * as a JSON string list. Several list preferences show their chosen entry as the summary. Changes
 * to certain keys made after the screen has resumed go through showConfirmDialog; on confirmation
 * the code clears MainActivity.currentLatLng and relaunches the app. The static resumed flag is
 * false during onCreatePreferences and becomes true in onResume, so binding summaries at creation
 * never opens a restart prompt.
 */
package com.pa.weatherapps.settings;

import app.log.AppPrefs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorShape;
import com.pa.weatherapps.R;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.main.MainActivity;
import com.pa.weatherapps.view.CustomColorPreference;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import app.ui.ReorderAdapter;

public class DisplayPrefFragment extends PreferenceFragmentCompat {

    /**
     * It is static, so every instance shares it. It stays false from onCreatePreferences until
     * onResume, so listener calls made while the screen is being built never open a restart
     * prompt.
     */
    private static boolean resumed;
    static boolean isScreenResumed() {
        return resumed;
    }


    /**
     * Sets a preference's summary from its new value. For the keys d4, R4, k4 and z4, once the
     * screen has resumed, it also asks whether to restart. Returning true lets the new value be
     * stored at once, whatever the user later answers in the prompt.
     */
    private final Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // For a multi-select value this is the text form of the set, for example "[a, b]", or
            // "[]" when nothing is selected.
            String stringValue = newValue.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for a value with no matching entry, and the summary
                // is then cleared to null.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);
            } else if (preference instanceof MultiSelectListPreference) {
                // Multi-select preferences keep their summary unchanged.
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Each key check also requires isScreenResumed, so the immediate calls from
            // bindPreferenceSummary during creation fall through without a dialog.
            if (DisplayPrefFragment.isScreenResumed() &&
                    preference.getKey().equals(requireContext().getResources().getString(com.pa.weatherapps.R.string.d4))) {
                // On confirmation the code clears the cached location and starts the app's own
                // launch intent with the clear-task flag, which relaunches the app with the new
                // setting.
                showConfirmDialog((dialog, which) -> {
                    MainActivity.currentLatLng = null;
                    Intent mStartActivity = requireActivity().getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(requireActivity().getBaseContext().getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    requireActivity().startActivity(mStartActivity);
                });
            } else if (DisplayPrefFragment.isScreenResumed() &&
                    preference.getKey().equals(requireContext().getResources().getString(com.pa.weatherapps.R.string.R4))) {
                // Same restart steps as for d4.
                showConfirmDialog((dialog, which) -> {
                    MainActivity.currentLatLng = null;
                    Intent mStartActivity = requireActivity().getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(requireActivity().getBaseContext().getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    requireActivity().startActivity(mStartActivity);
                });
            } else if (DisplayPrefFragment.isScreenResumed() &&
                    preference.getKey().equals(requireContext().getResources().getString(com.pa.weatherapps.R.string.k4))) {
                // Same restart steps as for d4.
                showConfirmDialog((dialog, which) -> {
                    MainActivity.currentLatLng = null;
                    Intent mStartActivity = requireActivity().getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(requireActivity().getBaseContext().getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    requireActivity().startActivity(mStartActivity);
                });
            } else if (DisplayPrefFragment.isScreenResumed() &&
                    preference.getKey().equals(requireContext().getResources().getString(com.pa.weatherapps.R.string.z4))) {
                // An empty selection prints as "[]". Returning false rejects the change, so it is
                // not stored and no prompt appears; an empty selection is never saved through this
                // listener.
                if (stringValue.equals("[]")) {
                    return false;
                }
                showConfirmDialog((dialog, which) -> {
                    // Unlike the other branches, this one also turns user tabs on through AppPrefs
                    // before relaunching, the same step resetAndRestart takes.
                    new AppPrefs(requireContext()).setUserTabsEnabled(true);
                    MainActivity.currentLatLng = null;
                    Intent mStartActivity = requireActivity().getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(requireActivity().getBaseContext().getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    requireActivity().startActivity(mStartActivity);
                });
            }

            // Every path except an empty z4 selection accepts the change.
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #preferenceChangeListener
     */
    private void bindPreferenceSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        // Trigger the listener immediately with the preference's
        // current value.
        preferenceChangeListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Opens a preset color picker seeded with the stored secondary color, and ColorPrimaryListener
     * handles the pick. The second setShowColorShades call overrides the first, so shades are
     * shown. Returning true marks the click as handled.
     */
    private boolean showPrimaryColorPicker(Preference preference) {
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                .setDialogTitle(com.pa.weatherapps.R.string.Y3)
                .setColorShape(ColorShape.CIRCLE)
                .setPresets(ColorPickerDialog.MATERIAL_COLORS)
                .setAllowCustom(true)
                .setAllowPresets(true)
                .setShowAlphaSlider(false)
                .setShowColorShades(false)
                .setColor(ColorPrefs.getSecondaryColor(requireContext()))
                .setShowColorShades(true)
                .create();

        dialog.setColorPickerDialogListener(new ColorPrimaryListener(this, dialog));

        dialog.setCancelable(true);
        // The tag is "color_" followed by the X3 key string, and it names the dialog in the
        // activity's fragment manager.
        dialog.show(requireActivity().getSupportFragmentManager(), "color_"+getString(com.pa.weatherapps.R.string.X3));
        return true;
    }

    /**
     * Same picker as showPrimaryColorPicker, but seeded with the stored primary color.
     * ColorAccentListener handles the pick and saves it as the primary color.
     */
    private boolean showAccentColorPicker(Preference preference) {
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                .setDialogTitle(com.pa.weatherapps.R.string.W3)
                .setColorShape(ColorShape.CIRCLE)
                .setPresets(ColorPickerDialog.MATERIAL_COLORS)
                .setAllowCustom(true)
                .setAllowPresets(true)
                .setShowAlphaSlider(false)
                .setShowColorShades(false)
                .setColor(ColorPrefs.getPrimaryColor(requireContext()))
                .setShowColorShades(true)
                .create();

        dialog.setColorPickerDialogListener(new ColorAccentListener(this, dialog));

        dialog.setCancelable(true);
        dialog.show(requireActivity().getSupportFragmentManager(), "color_"+getString(com.pa.weatherapps.R.string.V3));
        return true;
    }


    /**
     * Returns false, so the click is not reported as consumed and the preference's own click
     * handling still runs.
     */
    private boolean onOptionsClicked(Preference preference) {
        showOptionsDialog();
        return false;
    }


    private boolean onTypesClicked(Preference preference) {
        showTypesDialog();
        return false;
    }

    /**
     * Negative-button action of showConfirmDialog: it closes the prompt and does nothing else.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        // Reset here so the summary binding below runs with the restart prompts turned off;
        // onResume turns them back on.
        resumed = false;

        // Every findPreference call below depends on this XML, and a key missing from it yields
        // null.
        addPreferencesFromResource(com.pa.weatherapps.R.xml.b);

        Preference primaryColorPref = findPreference(getString(com.pa.weatherapps.R.string.X3));
        if (primaryColorPref != null) {
            primaryColorPref.setOnPreferenceClickListener(preference -> showPrimaryColorPicker(preference));
        }

        Preference accentColorPref = findPreference(getString(com.pa.weatherapps.R.string.V3));
        if (accentColorPref != null) {
            accentColorPref.setOnPreferenceClickListener(preference -> showAccentColorPicker(preference));
        }

        Preference optionsPref = findPreference(getString(com.pa.weatherapps.R.string.H4));
        if (optionsPref != null) {
            optionsPref.setOnPreferenceClickListener(this::onOptionsClicked);
        }

        Preference typesPref = findPreference(getString(com.pa.weatherapps.R.string.T3));
        if (typesPref != null) {
            typesPref.setOnPreferenceClickListener(this::onTypesClicked);
        }

        // Each bind installs the shared listener and calls it once with the stored string.
        // requireNonNull makes a missing d4, R4, k4 or G4 entry fail here with a
        // NullPointerException. G4 has no restart branch, so it only gets a summary.
        bindPreferenceSummary(
                Objects.requireNonNull(findPreference(getString(com.pa.weatherapps.R.string.d4))));
        bindPreferenceSummary(
                Objects.requireNonNull(findPreference(getString(com.pa.weatherapps.R.string.R4))));
        bindPreferenceSummary(
                Objects.requireNonNull(findPreference(getString(com.pa.weatherapps.R.string.k4))));
        bindPreferenceSummary(
                Objects.requireNonNull(findPreference(getString(com.pa.weatherapps.R.string.G4))));


        // V3 shows the primary color and X3 the secondary color, matching the value each picker is
        // seeded with.
        CustomColorPreference cp = findPreference(getString(com.pa.weatherapps.R.string.V3));
        if (cp != null) {
            cp.setIconColor(ColorPrefs.getPrimaryColor(requireActivity()));
        }
        CustomColorPreference cs = findPreference(getString(com.pa.weatherapps.R.string.X3));
        if (cs != null) {
            cs.setIconColor(ColorPrefs.getSecondaryColor(requireActivity()));
        }

        // z4 gets the listener but is not bound, so the listener is not called for it at creation;
        // only its changes after resume are checked.
        Preference unitsPref = findPreference(getString(com.pa.weatherapps.R.string.z4));
        if (unitsPref != null) {
            unitsPref.setOnPreferenceChangeListener(preferenceChangeListener);
        }

    }



    /**
     * Tints the icon of each direct child of the screen with the stored primary color. The loop
     * does not recurse, so preferences nested inside categories are not visited.
     */
    private void tintPreferenceIcons(PreferenceScreen screen) {

        for (int i = 0; i < screen.getPreferenceCount(); i++) {

            Preference pref = screen.getPreference(i);

            if (pref == null) continue;

            Drawable icon = pref.getIcon();

            // When getIcon returns null, the icon resource id is read by reflection from
            // Preference's private mIconResId field and then loaded. Any exception, for example
            // from a missing field or an id of 0, is printed, and that preference keeps no icon.
            if (icon == null) {
                try {
                    Field field = Preference.class.getDeclaredField("mIconResId");

                    if (field != null) {

                        field.setAccessible(true);

                        int iconResId = (int) field.get(pref);

                        icon = ContextCompat.getDrawable(requireContext(), iconResId);

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }
            }

            if (icon != null) {
                // avoid color sharing across icons
                icon.mutate();

                // tint the icon
                icon = DrawableCompat.wrap(icon);
                // wrap gives a drawable that accepts a tint on all API levels. SRC_ATOP paints the
                // tint color over the icon's opaque pixels and keeps its transparent areas.
                DrawableCompat.setTint(icon, ColorPrefs.getPrimaryColor(requireContext()));
                DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_ATOP);

                // The icon must be set back because wrap may return a new drawable object.
                pref.setIcon(icon);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Tinting runs on every resume, so a changed primary color is applied. The flag is set
        // afterwards, which turns restart prompts on from here.
        tintPreferenceIcons(getPreferenceScreen());

        resumed = true;
    }

    /**
     * Confirmation action after the options order is saved: it enables user tabs, clears
     * MainActivity.currentLatLng and relaunches the app from its launch intent with the clear-task
     * flag.
     */
    private void resetAndRestart(DialogInterface dialog, int which) {

        AppPrefs appPrefs = new AppPrefs(requireContext());
        appPrefs.setUserTabsEnabled(true);

        MainActivity.currentLatLng = null;
        Intent mStartActivity = requireActivity().getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(requireActivity().getBaseContext().getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        requireActivity().startActivity(mStartActivity);
    }

    /**
     * Stores adapter.getSelectedValues() as a JSON array under the preference key named by the
     * string resource ds, for example ["2","0","1"] for that order. apply writes asynchronously.
     * The restart prompt appears only when restartApp is true, as it is for the options list.
     */
    private void saveListSelection(int ds, ReorderAdapter adapter, boolean restartApp, DialogInterface dialog, int which){
        TypeToken<ArrayList<String>> token = new StringListTypeToken(this);
        PreferenceManager.getDefaultSharedPreferences(requireContext())
                .edit()
                .putString(
                        requireContext()
                                .getResources()
                                .getString(ds),
                        new Gson().toJson(adapter.getSelectedValues(), token.getType()))
                .apply();

        if (restartApp) {
            showConfirmDialog(this::resetAndRestart);
        }
    }

    /**
     * Negative-button action of the reorder dialog: nothing is saved, and the AlertDialog button
     * closes the dialog by itself.
     */
    private static void ignoreClick(DialogInterface dialog, int which) {

    }

    /**
     * Builds the reorder dialog for the T3 list. It first adds labels and values in the stored
     * order, then appends each key from array c that is not yet present. For example, with all =
     * "0".."10" and saved = ["3","0"], the values become 3, 0, 1, 2, 4, and so on up to 10. Keys
     * other than "0" to "10" get no row.
     */
    private void showTypesDialog() {

        ArrayList<String> displayLabels = new ArrayList<>();
        ArrayList<String> displayValues = new ArrayList<>();

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(requireContext());

        ArrayList<String> all =
                new ArrayList<>(Arrays.asList(
                        requireContext().getResources().getStringArray(
                                R.array.c)));

        TypeToken<ArrayList<String>> token =
                new TypeToken<ArrayList<String>>() {};

        // A missing entry defaults to the full list as JSON, so a first run shows every key in
        // array order. A null or empty parse also falls back to that list.
        ArrayList<String> saved =
                new Gson().fromJson(
                        prefs.getString(
                                requireContext().getResources().getString(
                                        R.string.T3),
                                new Gson().toJson(
                                        new ArrayList<>(all),
                                        token.getType())),
                        token.getType());

        if (saved == null || saved.isEmpty()) {
            saved = new ArrayList<>(all);
        }


        // Each label is added together with its value, so the two lists stay aligned by index.
        for (String key : saved) {
            switch (key) {
                case "0" -> {
                    displayLabels.add("FoV");
                    displayValues.add("0");
                }
                case "1" -> {
                    displayLabels.add("Aspect Ratio");
                    displayValues.add("1");
                }
                case "2" -> {
                    displayLabels.add("Star Trails");
                    displayValues.add("2");
                }
                case "3" -> {
                    displayLabels.add("DoF");
                    displayValues.add("3");
                }
                case "4" -> {
                    displayLabels.add("Exposure");
                    displayValues.add("4");
                }
                case "5" -> {
                    displayLabels.add("Print Quality");
                    displayValues.add("5");
                }
                case "6" -> {
                    displayLabels.add("CODB");
                    displayValues.add("6");
                }
                case "7" -> {
                    displayLabels.add("Hyperfocal");
                    displayValues.add("7");
                }
                case "8" -> {
                    displayLabels.add("Time Lapse");
                    displayValues.add("8");
                }
                case "9" -> {
                    displayLabels.add("Regular");
                    displayValues.add("9");
                }
                case "10" -> {
                    displayLabels.add("Flash Range");
                    displayValues.add("10");
                }
            }
        }

        // Appends the keys that are in the array but not in the saved list, in the array's order.
        for (String key : all) {
            switch (key) {
                case "0" -> {
                    if (!displayValues.contains("0")) {
                        displayLabels.add("FoV");
                        displayValues.add("0");
                    }
                }
                case "1" -> {
                    if (!displayValues.contains("1")) {
                        displayLabels.add("Aspect Ratio");
                        displayValues.add("1");
                    }
                }
                case "2" -> {
                    if (!displayValues.contains("2")) {
                        displayLabels.add("Star Trails");
                        displayValues.add("2");
                    }
                }
                case "3" -> {
                    if (!displayValues.contains("3")) {
                        displayLabels.add("DoF");
                        displayValues.add("3");
                    }
                }
                case "4" -> {
                    if (!displayValues.contains("4")) {
                        displayLabels.add("Exposure");
                        displayValues.add("4");
                    }
                }
                case "5" -> {
                    if (!displayValues.contains("5")) {
                        displayLabels.add("Print Quality");
                        displayValues.add("5");
                    }
                }
                case "6" -> {
                    if (!displayValues.contains("6")) {
                        displayLabels.add("CODB");
                        displayValues.add("6");
                    }
                }
                case "7" -> {
                    if (!displayValues.contains("7")) {
                        displayLabels.add("Hyperfocal");
                        displayValues.add("7");
                    }
                }
                case "8" -> {
                    if (!displayValues.contains("8")) {
                        displayLabels.add("Time Lapse");
                        displayValues.add("8");
                    }
                }
                case "9" -> {
                    if (!displayValues.contains("9")) {
                        displayLabels.add("Regular");
                        displayValues.add("9");
                    }
                }
                case "10" -> {
                    if (!displayValues.contains("10")) {
                        displayLabels.add("Flash Range");
                        displayValues.add("10");
                    }
                }
            }
        }


        // The saved list, not the merged one, goes to the adapter as its saved values. restartApp
        // is false, so saving this order needs no restart.
        showReorderDialog(
                requireContext().getResources().getString(R.string.S),
                R.string.T3,
                false,
                displayLabels,
                displayValues,
                saved);
    }

    /**
     * Shows a dialog with a draggable list. The positive button hands the adapter to
     * saveListSelection, and the negative one discards the new order. Labels and values must have
     * the same length and order, because each drag swaps them together.
     */
    private void showReorderDialog(String title, int ds, boolean restartApp, ArrayList<String> displayLabels, ArrayList<String> displayValues, ArrayList<String> savedValues) {


        // Layout q1 must contain a RecyclerView with id gb; otherwise findViewById returns null
        // and setLayoutManager throws.
        View dialogView = getLayoutInflater().inflate(com.pa.weatherapps.R.layout.q1, null);
        RecyclerView recyclerView = dialogView.findViewById(com.pa.weatherapps.R.id.gb);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));

        // The drag callback below works on the lists the adapter returns from getValues and
        // getLabels.
        final ReorderAdapter adapter = new ReorderAdapter(displayLabels, displayValues, savedValues);
        recyclerView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(dialogView);
        builder.setTitle(title);
        // Not cancelable, so back or an outside tap cannot close it; the user must press one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(requireContext().getResources().getString(R.string.w5), (dialog, which) -> {
            saveListSelection(ds, adapter, restartApp, dialog, which);
        });
        builder.setNegativeButton(requireContext().getResources().getString(R.string.T), (dialog, which) -> ignoreClick(dialog, which));
        builder.show();

        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Only drag flags are set, in all four directions. No swipe direction is given, so
                // onSwiped is not reached.
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                                ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder vh,
                                  @NonNull RecyclerView.ViewHolder target) {
                int from = vh.getBindingAdapterPosition();
                int to = target.getBindingAdapterPosition();
                // Swapping both lists at the same positions keeps each label with its value. For
                // example, moving position 0 to 1 turns values 3, 0, 1 into 0, 3, 1. Returning
                // true accepts the move.
                Collections.swap(adapter.getValues(), from, to);
                Collections.swap(adapter.getLabels(), from, to);
                adapter.notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {}
        }).attachToRecyclerView(recyclerView);
    }



    /**
     * Same merge as showTypesDialog, but for the H4 list: keys "0" to "4" come from array y and
     * labels from string resources. It passes restartApp as true, so saving the order leads to a
     * restart prompt that resetAndRestart handles.
     */
    private void showOptionsDialog() {

        ArrayList<String> displayLabels = new ArrayList<>();
        ArrayList<String> displayValues = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        ArrayList<String> all = new ArrayList<>(Arrays.asList(requireContext().getResources().getStringArray(R.array.y)));
        TypeToken<ArrayList<String>> token = new TypeToken<ArrayList<String>>() {};
        // A missing entry defaults to the whole array as JSON, and a null or empty parse falls
        // back to it as well.
        ArrayList<String> saved = new Gson().fromJson(prefs.getString(requireContext().getResources().getString(R.string.H4), new Gson().toJson(new ArrayList<>(all), token.getType())), token.getType());
        if (saved == null || saved.isEmpty()) {
            saved = new ArrayList<>(all);
        }

        for (String key : saved) {
            switch (key) {
                case "0" -> {
                    displayLabels.add(requireContext().getResources().getString(R.string.i0));
                    displayValues.add("0");
                }
                case "1" -> {
                    displayLabels.add(requireContext().getResources().getString(R.string.z1));
                    displayValues.add("1");
                }
                case "2" -> {
                    displayLabels.add(requireContext().getResources().getString(R.string.M7));
                    displayValues.add("2");
                }
                case "3" -> {
                    displayLabels.add(requireContext().getResources().getString(R.string.h6));
                    displayValues.add("3");
                }
                case "4" -> {
                    displayLabels.add(requireContext().getResources().getString(R.string.F0));
                    displayValues.add("4");
                }
            }
        }

        for (String key : all) {
            switch (key) {
                case "0" -> {
                    if (!displayValues.contains("0")) {
                        displayLabels.add(requireContext().getResources().getString(R.string.i0));
                        displayValues.add("0");
                    }
                }
                case "1" -> {
                    if (!displayValues.contains("1")) {
                        displayLabels.add(requireContext().getResources().getString(R.string.z1));
                        displayValues.add("1");
                    }
                }
                case "2" -> {
                    if (!displayValues.contains("2")) {
                        displayLabels.add(requireContext().getResources().getString(R.string.M7));
                        displayValues.add("2");
                    }
                }
                case "3" -> {
                    if (!displayValues.contains("3")) {
                        displayLabels.add(requireContext().getResources().getString(R.string.h6));
                        displayValues.add("3");
                    }
                }
                case "4" -> {
                    if (!displayValues.contains("4")) {
                        displayLabels.add(requireContext().getResources().getString(R.string.F0));
                        displayValues.add("4");
                    }
                }
            }
        }

        showReorderDialog(
                requireContext().getResources().getString(R.string.H6),
                R.string.H4,
                true,
                displayLabels,
                displayValues,
                saved);
    }

    /**
     * Shared confirmation prompt used by this fragment and both color listeners. The positive
     * button runs the given action. The negative button, back or an outside tap closes the prompt
     * without running it.
     */
    public void showConfirmDialog(DialogInterface.OnClickListener positiveButtonListener) {
        // Invoke a dialog box

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setTitle(requireContext().getResources().getString(R.string.v))
                .setMessage(requireContext().getResources().getString(R.string.h3))
                .setPositiveButton(R.string.r5, positiveButtonListener)
                .setNegativeButton(requireContext().getResources().getString(R.string.u3), DisplayPrefFragment::dismissDialog)
                .setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
