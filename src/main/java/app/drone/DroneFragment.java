/*
 * Shows a day-by-day list of flying conditions for a location and lets the user tune the limits
 * behind them. A forecast reaches showForecast either from the host MainActivity in onViewCreated
 * or from an outside caller. Its hourly data, location name and time zone go to a
 * DroneForecastConverter, whose callback fills the RecyclerView adapter and colours the status
 * banner from the first entry of the first day. Two dialogs change stored preferences: an altitude
 * picker that reloads the list on every slider move, and a settings dialog of switches and sliders
 * that saves everything at once and then reloads. Slider labels sit over their thumbs, placed from
 * either live seekbar geometry or geometry saved in preferences.
 */
package app.drone;

import app.aurora.DroneForecastConverter;

import app.weather.DailyDroneData;
import app.weather.DroneData;
import app.weather.SeekbarSettings;

import app.data.CompleteForecast;

import app.log.AppPrefs;
import app.log.DebugLog;

import app.res.ArrayRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import res.StringRes;

import app.showcase.ShowcasePresenter;
import app.showcase.ShowcaseStep;

import app.ui.DayListAdapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.pa.weatherapps.helpers.WeatherTextHelper;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.main.MainActivity;
import com.pa.weatherapps.main.ScrollableFragment;
import com.pa.weatherapps.upgrade.UpgradeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Keeps the inflated root view and the last forecast across view re-creation, so a returning view
 * is refilled from the stored forecast instead of being inflated again.
 */
public class DroneFragment extends ScrollableFragment {

    private NestedScrollView scrollView;
    private TextView statusView;

    private CardView upgradeCard;

    private RecyclerView recyclerView;

    private String TAG = "DroneFragment1";

    /**
     * Set together with timeZone by showForecast; reloadDroneList needs locationName and
     * loadDroneData needs timeZone, so no list is built before the first non-null forecast
     * arrives.
     */
    private String locationName;

    /**
     * Resolved from the forecast's time zone id; TimeZone.getTimeZone falls back to GMT for an id
     * it does not recognise.
     */
    private TimeZone timeZone;

    private DayListAdapter adapter;
    private NestedScrollView.OnScrollChangeListener scrollListener;
    /**
     * Inflated once; onCreateView hands back this same view on later calls, so its lookups and
     * click listeners run only the first time.
     */
    private View rootView;
    /**
     * Last forecast shown; onViewCreated reuses it instead of asking the host activity again.
     */
    private CompleteForecast forecast;

    private ImageView helpIcon;

    /**
     * Swapped by showForecast; both may still be null if a forecast arrives before onCreateView
     * has run.
     */
    private View loadingView;
    private ConstraintLayout contentLayout;

    /**
     * Points a showcase step with id 1010 at the help icon, with the precipitation level range
     * text; any exception while building or showing it is caught and ignored, so a detached
     * fragment or an unset helpIcon leaves no tutorial and no crash.
     */
    public void showTutorial() {
        try {
            ShowcaseStep step = new ShowcaseStep();
            step.setId(1010);
            step.setText(getResources().getString(StringRes.precip_level_range));

            // The target is found by the help icon's id inside the activity, so onCreateView must
            // have assigned helpIcon first.
            ViewTarget target = new ViewTarget(helpIcon.getId(), requireActivity());

            ShowcasePresenter sp = new ShowcasePresenter(requireActivity());
            sp.showTutorial(target, step);
        } catch (Exception e) {


        }
    }

    @Override
    public NestedScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public void setOnScrollChangeListener2(NestedScrollView.OnScrollChangeListener listener) {
        scrollListener = listener;
    }

    /**
     * A null forecast is ignored and the current list stays. Otherwise forecast, location and time
     * zone are stored before reloadDroneList, because loadDroneData reads timeZone and
     * locationName and stops without them. The loading and content views are toggled only when
     * they exist.
     */
    public void showForecast(CompleteForecast forecast, String locationName) {
        if (forecast == null) {
            return;
        }
        this.forecast = forecast;
        DebugLog.log(TAG, "getDroneData:", "forecast:" + forecast);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        this.locationName = locationName;
        this.timeZone = TimeZone.getTimeZone(forecast.getTimezone());
        reloadDroneList();
    }

    private void setUpgradeVisible(boolean isVisible) {
        if (isVisible) {
            upgradeCard.setVisibility(View.VISIBLE);
        } else {
            upgradeCard.setVisibility(View.GONE);
        }
    }

    /**
     * Altitude values for the picker; the stored altitude preference is an index into this array,
     * not an altitude.
     */
    private int[] getUnitValues() {
        return getResources().getIntArray(ArrayRes.altitude_values);
    }

    private void onUnitsClick(View view) {
        showUnitPickerDialog();
    }

    /**
     * Opens a cancelable dialog at the bottom of the screen whose slider picks an index into the
     * altitude array. Each slider move writes the index to preferences and reloads the list at
     * once, so the change holds even if the dialog is cancelled; the button only reloads once more
     * and dismisses.
     */
    private void showUnitPickerDialog() {

        if (requireActivity() == null) {
            return;
        }

        View alert_dialog_layout = requireActivity().getLayoutInflater().inflate(LayoutRes.dialog_drone_altitude, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(alert_dialog_layout);
        builder.setCancelable(true);

        TextView droneLevelText = alert_dialog_layout.findViewById(ResourceIds.drone_level_text);
        Button droneButton = alert_dialog_layout.findViewById(ResourceIds.drone_altitude_button);

        SeekBar droneLevelSeekBar = alert_dialog_layout.findViewById(ResourceIds.drone_level_seekbar);
        // Max 8 gives nine stops, indexes 0 to 8, so altitude_values must hold at least nine
        // entries or the lookups below throw.
        droneLevelSeekBar.setMax(8);

        final AlertDialog alertDialog = builder.create();
        // The window exists only once create() has run, so gravity is applied to the built dialog
        // rather than the builder.
        alertDialog.getWindow().setGravity(android.view.Gravity.BOTTOM);

        int[] altitudeValues = getUnitValues();
        AppPrefs prefs = new AppPrefs(requireActivity());
        int altitude = prefs.getDroneAltitude();
        // Restores the saved index; a stored 3 puts the thumb on the fourth stop and shows
        // altitudeValues[3].
        droneLevelSeekBar.setProgress(altitude);
        droneLevelText.setText(String.valueOf(altitudeValues[altitude]));

        droneLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saving on every move, not on confirm, lets refreshDrones see the new altitude
                // immediately.
                AppPrefs prefs = new AppPrefs(requireActivity());
                prefs.setDroneAltitude(progress);
                droneLevelText.setText(String.valueOf(altitudeValues[progress]));
                refreshDrones(DroneFragment.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        droneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DroneFragment.this.onUnitDialogConfirm(alertDialog, view);
            }
        });
        alertDialog.show();
    }


    private void onSettingsClick(View view) {
        showSettingsDialog();
    }

    /**
     * Builds the settings dialog: six switches, seven sliders and their labels, loaded from
     * preferences, with titles carrying the user's units from WeatherTextHelper. Slider moves here
     * only update labels and write no preference. setCancelable(false) stops back presses and
     * outside taps from closing it, leaving the settings button, whose listener gets every
     * control, the helper and the dialog.
     */
    private void showSettingsDialog() {

        if (requireActivity() == null) {
            return;
        }

        View alert_dialog_layout = requireActivity().getLayoutInflater().inflate(LayoutRes.dialog_drone_settings, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(alert_dialog_layout);
        builder.setCancelable(false);


        SwitchCompat temp_max_switch = alert_dialog_layout.findViewById(ResourceIds.temp_max_switch);
        SwitchCompat temp_min_switch = alert_dialog_layout.findViewById(ResourceIds.temp_min_switch);
        SwitchCompat distance_switch = alert_dialog_layout.findViewById(ResourceIds.distance_switch);
        SwitchCompat wind_speed_switch = alert_dialog_layout.findViewById(ResourceIds.wind_speed_switch);
        SwitchCompat wind_gust_switch = alert_dialog_layout.findViewById(ResourceIds.wind_gust_switch);
        SwitchCompat precip_chance_switch = alert_dialog_layout.findViewById(ResourceIds.precip_chance_switch);

        SeekBar temp_min_seekbar = alert_dialog_layout.findViewById(ResourceIds.temp_min_seekbar);
        SeekBar temp_max_seekbar = alert_dialog_layout.findViewById(ResourceIds.temp_max_seekbar);
        SeekBar distance_seekbar = alert_dialog_layout.findViewById(ResourceIds.distance_seekbar);
        SeekBar wind_speed_seekbar = alert_dialog_layout.findViewById(ResourceIds.wind_speed_seekbar);
        SeekBar wind_gust_seekbar = alert_dialog_layout.findViewById(ResourceIds.wind_gust_seekbar);
        SeekBar precip_chance_seekbar = alert_dialog_layout.findViewById(ResourceIds.precip_chance_seekbar);
        SeekBar precip_level_seekbar = alert_dialog_layout.findViewById(ResourceIds.precip_level_seekbar);

        TextView temp_title_label = alert_dialog_layout.findViewById(ResourceIds.temp_title_label);
        TextView distance_title_label = alert_dialog_layout.findViewById(ResourceIds.distance_title_label);
        TextView wind_speed_title_label = alert_dialog_layout.findViewById(ResourceIds.wind_speed_title_label);
        TextView wind_gust_title_label = alert_dialog_layout.findViewById(ResourceIds.wind_gust_title_label);

        TextView temp_min_label = alert_dialog_layout.findViewById(ResourceIds.temp_min_label);
        TextView temp_max_label = alert_dialog_layout.findViewById(ResourceIds.temp_max_label);
        TextView distance_label = alert_dialog_layout.findViewById(ResourceIds.distance_label);
        TextView wind_speed_label = alert_dialog_layout.findViewById(ResourceIds.wind_speed_label);
        TextView wind_gust_label = alert_dialog_layout.findViewById(ResourceIds.wind_gust_label);
        TextView precip_chance_label = alert_dialog_layout.findViewById(ResourceIds.precip_chance_label);
        TextView precip_level_label = alert_dialog_layout.findViewById(ResourceIds.precip_level_label);

        WeatherTextHelper helper = new WeatherTextHelper(requireContext());

        String temp_title = getResources().getString(StringRes.temperature) + "  ( " + helper.getTemperatureSymbol() + " )";
        String distance_title = getResources().getString(StringRes.distance) + " ( " + helper.getDistanceUnit() + " )";
        String wind_speed_title = getResources().getString(StringRes.wind_speed) + " ( " + helper.getWindSpeedUnit() + " )";
        String wind_gust_title = getResources().getString(StringRes.wind_gust) + " ( " + helper.getWindSpeedUnit() + " )";

        temp_title_label.setText(temp_title);
        distance_title_label.setText(distance_title);
        wind_speed_title_label.setText(wind_speed_title);
        wind_gust_title_label.setText(wind_gust_title);

        AppPrefs prefs = new AppPrefs(requireActivity());

        // Switch order in preferences is temp max, temp min, distance, wind speed, wind gust,
        // precip chance; saveSettings writes them back in the same order.
        boolean[] droneSettingsEnabledVlaues =
                prefs.getDroneSwitches();

        temp_max_switch.setChecked(droneSettingsEnabledVlaues[0]);
        temp_min_switch.setChecked(droneSettingsEnabledVlaues[1]);
        distance_switch.setChecked(droneSettingsEnabledVlaues[2]);
        wind_speed_switch.setChecked(droneSettingsEnabledVlaues[3]);
        wind_gust_switch.setChecked(droneSettingsEnabledVlaues[4]);
        precip_chance_switch.setChecked(droneSettingsEnabledVlaues[5]);

        // Slider order differs from switch order: temp min first, then temp max, distance, wind
        // speed, wind gust, precip chance and precip level; saveSettings keeps this order.
        int[] dronesettings = prefs.getDroneSliderValues();

        // Progress is restored before the setup methods below give each slider its max; SeekBar
        // clamps progress down when its max is lowered beneath it.
        temp_min_seekbar.setProgress(dronesettings[0]);
        temp_max_seekbar.setProgress(dronesettings[1]);
        distance_seekbar.setProgress(dronesettings[2]);
        wind_speed_seekbar.setProgress(dronesettings[3]);
        wind_gust_seekbar.setProgress(dronesettings[4]);
        precip_chance_seekbar.setProgress(dronesettings[5]);
        precip_level_seekbar.setProgress(dronesettings[6]);

        // Each setup writes the initial label text from the restored progress, attaches a listener
        // that rewrites and re-centres the label on every move, and only then sets the slider's
        // range.
        setupTempRangeSeekBars(helper, temp_min_seekbar, temp_max_seekbar, temp_min_label, temp_max_label);
        setupLabelledSeekBars(helper, wind_speed_seekbar, wind_gust_seekbar, wind_speed_label, wind_gust_label);
        setupDistanceSeekBar(helper, distance_seekbar, distance_label);
        setupPrecipSeekBar(precip_chance_seekbar, precip_chance_label);
        setupLevelSeekBar(precip_level_seekbar, precip_level_label);


        // A -1 means no geometry has been saved yet, and labels keep their layout position until a
        // slider moves. Saved geometry is used because these seekbars are not laid out before the
        // dialog is shown and report zero width.
        SeekbarSettings seekbarSettings = prefs.getSeekbarSettings();
        if (seekbarSettings.getTempWidth() != -1 && seekbarSettings.getTempX() != -1) {
            // Both temperature bars share one saved width and x, taken from the min bar in
            // saveSettings; this runs after the setup methods, so getMax already holds each range.
            positionLabelAt(seekbarSettings.getTempWidth(), seekbarSettings.getTempX(), temp_min_label, temp_min_seekbar);
            positionLabelAt(seekbarSettings.getTempWidth(), seekbarSettings.getTempX(), temp_max_label, temp_max_seekbar);
        }

        if (seekbarSettings.getSliderWidth() != -1 && seekbarSettings.getSliderX() != -1) {
            // The other five bars all share geometry saved from the wind gust bar, so they are
            // treated as having equal width and x.
            positionLabelAt(seekbarSettings.getSliderWidth(), seekbarSettings.getSliderX(), distance_label, distance_seekbar);
            positionLabelAt(seekbarSettings.getSliderWidth(), seekbarSettings.getSliderX(), wind_speed_label, wind_speed_seekbar);
            positionLabelAt(seekbarSettings.getSliderWidth(), seekbarSettings.getSliderX(), wind_gust_label, wind_gust_seekbar);
            positionLabelAt(seekbarSettings.getSliderWidth(), seekbarSettings.getSliderX(), precip_chance_label, precip_chance_seekbar);
            positionLabelAt(seekbarSettings.getSliderWidth(), seekbarSettings.getSliderX(), precip_level_label, precip_level_seekbar);
        }

        Button droneButton = alert_dialog_layout.findViewById(ResourceIds.drone_settings_button);

        // The dialog is created before the listener so the listener can be handed the dialog it
        // must dismiss.
        final AlertDialog alertDialog = builder.create();
        droneButton.setOnClickListener(new SettingsClickListener(DroneFragment.this, prefs, temp_max_switch, temp_min_switch, distance_switch, wind_speed_switch, wind_gust_switch, precip_chance_switch, temp_max_seekbar, temp_min_seekbar, distance_seekbar, wind_speed_seekbar, wind_gust_seekbar, precip_chance_seekbar, precip_level_seekbar, helper, alertDialog));

        alertDialog.show();
    }


    /*
     * This can be used to find the position of the label next to the seekbar
     */
    private void positionLabel(TextView labelView, SeekBar seekBar) {

        // Centres the label over the thumb: the usable track is the width minus both paddings, and
        // the thumb offset is the left padding plus the track scaled by progress/max, multiplied
        // before dividing to keep integer precision. With width 600 and padding 30 on each side
        // the track is 540; progress 25 of max 50 gives 30 + 13500/50 = 300, and a 40-wide label
        // lands at seekBar x + 300 - 20.
        int diff = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();

        int offset = seekBar.getPaddingLeft() + diff * seekBar.getProgress() / seekBar.getMax();

        //measure the label width
        labelView.measure(0, 0);
        // Measuring with zero specs, which means UNSPECIFIED, gives the label's natural text width
        // even before layout, so the text must be set before this runs.
        int labelWidth = labelView.getMeasuredWidth();
        int labelHalfWidth = labelWidth / 2;

        //change the label horizontal position
        float viewX = seekBar.getX() + offset - labelHalfWidth;
        labelView.setX(viewX);
    }

    /**
     * Positions the label when the settings dialog is created, using the seekbar width and position previously saved in SeekbarSettings
     */
    private void positionLabelAt(int width, float x, TextView labelView, SeekBar seekBar) {

        // Same centring as positionLabel, but with a saved width and x in place of the live ones,
        // while progress, max and padding still come from the seekbar. Saved width 600, x 40,
        // paddings 30, progress 10 of 30: offset is 30 + 5400/30 = 210, and a 40-wide label goes
        // to 40 + 210 - 20 - 20 = 210.
        int diff = width - seekBar.getPaddingLeft() - seekBar.getPaddingRight();

        int offset = seekBar.getPaddingLeft() + diff * seekBar.getProgress() / seekBar.getMax();

        labelView.measure(0, 0);
        int labelWidth = labelView.getMeasuredWidth();
        int labelHalfWidth = labelWidth / 2;

        float viewX = x + offset - labelHalfWidth - 20;
        labelView.setX(viewX);
    }


    /**
     * Reloads the drone list from the hourly data of the current forecast
     */
    private void reloadDroneList() {

        // Each guard is needed: the forecast and its hourly list feed the converter and
        // locationName is passed to it; if any is missing, the current list stays as it is.
        if (forecast != null && forecast.getForecastHourlyHours() != null && locationName != null) {
            loadDroneData(forecast.getForecastHourlyHours(), locationName);
        }
    }

    /**
     * The min slider covers 0..15 and the max slider 0..24. The min label goes through
     * convertTemperatureInt, while the max label goes through formatHourTemp with 15 as its second
     * argument, so the two labels are formed differently from raw progress.
     */
    private void setupTempRangeSeekBars(WeatherTextHelper helper, SeekBar seekBarTempMin, SeekBar seekBarTempMax, TextView labelMin, TextView labelMax) {
        labelMin.setText(String.valueOf(helper.convertTemperatureInt(seekBarTempMin.getProgress())));
        labelMax.setText(String.valueOf(helper.formatHourTemp(seekBarTempMax.getProgress(), 15)));
        seekBarTempMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "temp_min_seekbar:onProgressChanged:" + seekBar.getProgress());
                labelMin.setText(String.valueOf(helper.convertTemperatureInt(progress)));
                updateLabelPosition(DroneFragment.this, labelMin, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });
        seekBarTempMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "temp_max_seekbar_value:onProgressChanged:" + seekBar.getProgress());
                labelMax.setText(String.valueOf(helper.formatHourTemp(progress, 15)));
                updateLabelPosition(DroneFragment.this, labelMax, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarTempMin.setMax(15);
        seekBarTempMax.setMax(24);
    }

    /**
     * These static forwarders reach private instance methods through an explicit fragment, which
     * the anonymous listeners use to reposition labels and reload the list.
     */
    static void updateLabelPosition(DroneFragment droneFragment, TextView labelView, SeekBar seekbar) {
        droneFragment.positionLabel(labelView, seekbar);
    }

    static void refreshDrones(DroneFragment droneFragment) {
        droneFragment.reloadDroneList();
    }

    /**
     * Both wind sliders run 0..50 and store the raw slider number; labels show it through
     * formatWindSpeedInt, and saveSettings records the wind speed unit alongside each.
     */
    private void setupLabelledSeekBars(WeatherTextHelper helper, SeekBar seekBarWinSpeed, SeekBar seekBarWinGust, TextView labelWinSpeed, TextView labelWinGust) {
        labelWinSpeed.setText(helper.formatWindSpeedInt(seekBarWinSpeed.getProgress()));
        labelWinGust.setText(helper.formatWindSpeedInt(seekBarWinGust.getProgress()));
        seekBarWinSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                labelWinSpeed.setText(helper.formatWindSpeedInt(progress));
                updateLabelPosition(DroneFragment.this, labelWinSpeed, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarWinGust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                labelWinGust.setText(helper.formatWindSpeedInt(progress));
                updateLabelPosition(DroneFragment.this, labelWinGust, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarWinSpeed.setMax(50);
        seekBarWinGust.setMax(50);
    }

    /**
     * The distance slider runs 0..30, and progress is multiplied by 1000 before formatting, so
     * progress 12 is passed as 12000.
     */
    private void setupDistanceSeekBar(WeatherTextHelper helper, SeekBar seekBarDistance, TextView labelDistance) {
        labelDistance.setText(helper.formatDistanceInt(seekBarDistance.getProgress() * 1000));
        seekBarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                labelDistance.setText(helper.formatDistanceInt(progress * 1000));
                updateLabelPosition(DroneFragment.this, labelDistance, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarDistance.setMax(30);
    }

    /**
     * The chance slider runs 0..99 and its label is the bare progress number.
     */
    private void setupPrecipSeekBar(SeekBar seekBarPrecipChance, TextView labelPrecipChance) {
        labelPrecipChance.setText(String.valueOf(seekBarPrecipChance.getProgress()));
        seekBarPrecipChance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "precip_chance_seekbar_value:onProgressChanged:" + seekBar.getProgress());
                labelPrecipChance.setText(String.valueOf(progress));
                updateLabelPosition(DroneFragment.this, labelPrecipChance, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarPrecipChance.setMax(99);
    }

    /**
     * The level slider runs 0..9, ten steps, and its label is the bare number.
     */
    private void setupLevelSeekBar(SeekBar seekBarPrecipLevel, TextView labelPrecipLevel) {
        labelPrecipLevel.setText(String.valueOf(seekBarPrecipLevel.getProgress()));
        seekBarPrecipLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                labelPrecipLevel.setText(String.valueOf(progress));
                updateLabelPosition(DroneFragment.this, labelPrecipLevel, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarPrecipLevel.setMax(9);
    }

    /**
     * Public static entry that forwards every dialog control to the private saveSettings, so code
     * outside this class holding those controls can save them.
     */
    public static void saveFromDialog(DroneFragment droneFragment, AppPrefs prefs, SwitchCompat temp_max_switch, SwitchCompat temp_min_switch, SwitchCompat distance_switch, SwitchCompat wind_speed_switch, SwitchCompat wind_gust_switch, SwitchCompat precip_chance_switch, SeekBar temp_max_seekbar, SeekBar temp_min_seekbar, SeekBar distance_seekbar, SeekBar wind_speed_seekbar, SeekBar wind_gust_seekbar, SeekBar precip_chance_seekbar, SeekBar precip_level_seekbar, WeatherTextHelper helper, AlertDialog alertDialog, View v) {
        droneFragment.saveSettings(prefs, temp_max_switch, temp_min_switch, distance_switch, wind_speed_switch, wind_gust_switch, precip_chance_switch, temp_max_seekbar, temp_min_seekbar, distance_seekbar, wind_speed_seekbar, wind_gust_seekbar, precip_chance_seekbar, precip_level_seekbar, helper, alertDialog, v);

    }

    /**
     * Writes switches, then sliders together with the current temperature and wind speed units,
     * the latter passed once per wind slider, then seekbar geometry. The list is reloaded only
     * after all writes so the converter reads the new limits, and the dialog is dismissed last.
     */
    private void saveSettings(AppPrefs prefs, SwitchCompat temp_max_switch, SwitchCompat temp_min_switch, SwitchCompat distance_switch, SwitchCompat wind_speed_switch, SwitchCompat wind_gust_switch, SwitchCompat precip_chance_switch, SeekBar temp_max_seekbar, SeekBar temp_min_seekbar, SeekBar distance_seekbar, SeekBar wind_speed_seekbar, SeekBar wind_gust_seekbar, SeekBar precip_chance_seekbar, SeekBar precip_level_seekbar, WeatherTextHelper helper, AlertDialog alertDialog, View v) {

        prefs.saveDroneSwitches(temp_max_switch.isChecked(), temp_min_switch.isChecked(),
                distance_switch.isChecked(), wind_speed_switch.isChecked(),
                wind_gust_switch.isChecked(), precip_chance_switch.isChecked());

        Log.d(TAG, "temp_max_seekbar:progress:save:" + temp_max_seekbar.getProgress());
        prefs.saveDroneSliders(temp_min_seekbar.getProgress(), temp_max_seekbar.getProgress(),
                distance_seekbar.getProgress(), wind_speed_seekbar.getProgress(),
                wind_gust_seekbar.getProgress(), precip_chance_seekbar.getProgress(), precip_level_seekbar.getProgress(), helper.getTemperatureUnit(), helper.getWindSpeedUnit(), helper.getWindSpeedUnit());

        // The dialog is on screen at this point, so these seekbars report their laid-out width and
        // x, which the next showSettingsDialog needs before its own layout.
        prefs.saveSeekbarPositions(temp_min_seekbar.getWidth(), temp_min_seekbar.getX(),
                wind_gust_seekbar.getWidth(), wind_gust_seekbar.getX());

        reloadDroneList();

        alertDialog.dismiss();
    }

    public static DroneFragment newInstance() {
        return new DroneFragment();
    }

    private void onUpgradeClick(View view) {
        startActivity(new Intent(requireActivity(), UpgradeActivity.class));
    }


    /**
     * Stops without a time zone. The current adapter is cleared first, so old days do not stay
     * visible until the converter delivers new ones to updateAdapter through its callback.
     */
    private void loadDroneData(List hours, String locationName) {

        if (timeZone == null) {
            return;
        }

        if (recyclerView != null) {
            adapter = null;
            recyclerView.setAdapter(null);
        }

        DroneForecastConverter converter = new DroneForecastConverter(requireContext(), locationName, timeZone, dailyDroneData -> DroneFragment.this.updateAdapter(dailyDroneData));
        converter.convertForecast(hours);

    }

    /**
     * Swaps in a fresh DayListAdapter over the converted days, then recomputes the status banner
     * from the same list.
     */
    private void updateAdapter(ArrayList dailyDroneData) {
        if (recyclerView != null) {

            adapter = null;

            recyclerView.setAdapter(null);
        }

        adapter = new DayListAdapter(requireContext(), dailyDroneData);
        recyclerView.setAdapter(adapter);

        updateStatusBanner(dailyDroneData);
    }

    /**
     * Good is shown only when the first day's first entry has a summary equal to the localised
     * good_conditions string; an empty day list, a day with no entries or any other summary all
     * show poor. The check compares text, so the converter must write that exact resource string
     * for a good result.
     */
    private void updateStatusBanner(ArrayList<DailyDroneData> dailyDroneData) {
        if (!dailyDroneData.isEmpty()) {
            DailyDroneData item = dailyDroneData.get(0);

            ArrayList<DroneData> droneData = item.getDronedata();

            if (droneData != null && !droneData.isEmpty()) {

                DroneData data = droneData.get(0);

                if (data.getSummary().equals(requireContext().getResources().getString(StringRes.good_conditions))) {
                    statusView.setText(requireContext().getResources().getString(StringRes.good_conditions));
                    statusView.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.status_good));
                } else {
                    statusView.setText(requireContext().getResources().getString(StringRes.poor_conditions));
                    statusView.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.status_poor));
                }
            } else {
                statusView.setText(requireContext().getResources().getString(StringRes.poor_conditions));
                statusView.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.status_poor));
            }
        } else {
            statusView.setText(requireContext().getResources().getString(StringRes.poor_conditions));
            statusView.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.status_poor));
        }
    }


    /**
     * Altitude is already saved on each slider move, so confirming only reloads once more and
     * closes the dialog.
     */
    private void onUnitDialogConfirm(AlertDialog alertDialog, View v) {
        reloadDroneList();
        alertDialog.dismiss();
    }


    /**
     * Returns the cached root view when one exists, so lookups and listeners are wired only on the
     * first call. The sort icon opens the altitude picker, the help icon opens the settings
     * dialog, and the upgrade card, made visible only for non-premium users, opens the upgrade
     * screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle extras) {
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(LayoutRes.fragment_drone, parent, false);
        scrollView = rootView.findViewById(ResourceIds.scroll_view);
        // The listener must be set through setOnScrollChangeListener2 before the view is created.
        // Later calls to setOnScrollChangeListener2 do not reach the scroll view.
        scrollView.setOnScrollChangeListener(scrollListener);
        statusView = rootView.findViewById(ResourceIds.status_text);
        helpIcon = rootView.findViewById(ResourceIds.help_icon);
        upgradeCard = rootView.findViewById(ResourceIds.upgrade_card);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        RecyclerView secondaryRecyclerView = rootView.findViewById(ResourceIds.secondary_recycler_view);
        loadingView = rootView.findViewById(ResourceIds.loading_view);
        contentLayout = rootView.findViewById(ResourceIds.content_layout);

        ImageView sortIcon = rootView.findViewById(ResourceIds.sort_icon);
        sortIcon.setOnClickListener((View.OnClickListener) view -> onUnitsClick(view));

        helpIcon.setOnClickListener((View.OnClickListener) view -> onSettingsClick(view));

        upgradeCard.setOnClickListener((View.OnClickListener) view -> onUpgradeClick(view));

        setUpgradeVisible(!WeatherUtilities.isPremium(requireActivity()));
        return rootView;

    }

    public void onDataChanged(String newCity, String cityId) {

    }

    /**
     * With no forecast yet, pulls forecast and location from a MainActivity host; showForecast
     * ignores a null forecast, so nothing is built until the host has data. A stored forecast is
     * shown again with the stored location, rebuilding the list for the new view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.forecast == null) {
            if (requireActivity() instanceof MainActivity) {
                this.forecast = ((MainActivity) requireActivity()).getForecastData();
                String locationName = ((MainActivity) requireActivity()).getLocationName();
                showForecast(this.forecast, locationName);
            }
        } else {
            showForecast(this.forecast, this.locationName);
        }
    }
}
