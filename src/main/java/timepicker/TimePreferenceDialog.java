/*
 * Edits a TimePreference1's hour and minute with a TimePicker inside a preference dialog.
 * onCreateDialogView creates the picker, onBindDialogView loads the stored hour and minute, and
 * onDialogClosed writes them back on OK, persisting the formatted time only if the change listener
 * accepts it.
 */
package timepicker;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.pa.weatherapps.export1.TimePreference1;

public class TimePreferenceDialog extends PreferenceDialogFragmentCompat
        implements DialogPreference.TargetFragment {

    /**
     * Stays null until onCreateDialogView runs, and the framework runs that before
     * onBindDialogView.
     */
    TimePicker timePicker = null;

    @Override
    public Preference findPreference(CharSequence key) {
        return getPreference();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        timePicker.setIs24HourView(false);  // 12 Hour format
        TimePreference1 pref = (TimePreference1) getPreference();
        timePicker.setHour(pref.hour);
        timePicker.setMinute(pref.minute);
    }

    @Override
    protected View onCreateDialogView(Context context) {
        timePicker = new TimePicker(context);
        return(timePicker);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
            if (positiveResult){
                TimePreference1 pref = (TimePreference1) getPreference();
                pref.hour = timePicker.getHour();
                pref.minute = timePicker.getMinute();
                String time = TimePreference1.formatTime(pref.hour, pref.minute);

                // A listener returning false vetoes persistence, although the preference's hour
                // and minute fields were already updated.
                if (pref.callChangeListener(time)){
                    pref.persistValue(time);
                }
            }
    }
}
