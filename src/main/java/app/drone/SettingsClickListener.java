/*
 * Click handler that carries a settings dialog's switches, seek bars, helper and dialog, and hands
 * them with the clicked view to DroneFragment.saveFromDialog. The widgets are held by reference,
 * so the call sees their state at click time, not at construction.
 */
package app.drone;

import app.log.AppPrefs;
import com.pa.weatherapps.helpers.WeatherTextHelper;

import android.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

public final class SettingsClickListener implements View.OnClickListener
{
    /**
     * Every field is set once in the constructor and passed on unchanged. The argument order in
     * onClick mirrors the constructor order, first through seventh.
     */
    public final DroneFragment settingsSaver;
    public final AppPrefs settings;
    public final SwitchCompat firstSwitch;
    public final SwitchCompat secondSwitch;
    public final SwitchCompat thirdSwitch;
    public final SwitchCompat fourthSwitch;
    public final SwitchCompat fifthSwitch;
    public final SwitchCompat sixthSwitch;
    public final SeekBar firstSeekBar;
    public final SeekBar secondSeekBar;
    public final SeekBar thirdSeekBar;
    public final SeekBar fourthSeekBar;
    public final SeekBar fifthSeekBar;
    public final SeekBar sixthSeekBar;
    public final SeekBar seventhSeekBar;
    public final WeatherTextHelper helper;
    public final AlertDialog dialog;

    public SettingsClickListener(DroneFragment settingsSaver, AppPrefs settings, SwitchCompat firstSwitch, SwitchCompat secondSwitch, SwitchCompat thirdSwitch, SwitchCompat fourthSwitch, SwitchCompat fifthSwitch, SwitchCompat sixthSwitch, SeekBar firstSeekBar, SeekBar secondSeekBar,
                           SeekBar thirdSeekBar, SeekBar fourthSeekBar, SeekBar fifthSeekBar, SeekBar sixthSeekBar, SeekBar seventhSeekBar, WeatherTextHelper helper, AlertDialog dialog) {
        this.settingsSaver = settingsSaver;
        this.settings = settings;
        this.firstSwitch = firstSwitch;
        this.secondSwitch = secondSwitch;
        this.thirdSwitch = thirdSwitch;
        this.fourthSwitch = fourthSwitch;
        this.fifthSwitch = fifthSwitch;
        this.sixthSwitch = sixthSwitch;
        this.firstSeekBar = firstSeekBar;
        this.secondSeekBar = secondSeekBar;
        this.thirdSeekBar = thirdSeekBar;
        this.fourthSeekBar = fourthSeekBar;
        this.fifthSeekBar = fifthSeekBar;
        this.sixthSeekBar = sixthSeekBar;
        this.seventhSeekBar = seventhSeekBar;
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        // The static helper gets the fragment instance explicitly as its first argument. The
        // arguments must stay in the helper's parameter order: many share a type, so a swap would
        // still compile.
        DroneFragment.saveFromDialog(settingsSaver, settings, firstSwitch, secondSwitch, thirdSwitch, fourthSwitch, fifthSwitch, sixthSwitch, firstSeekBar, secondSeekBar, thirdSeekBar, fourthSeekBar, fifthSeekBar, sixthSeekBar, seventhSeekBar, helper, dialog, v);
    }
}
