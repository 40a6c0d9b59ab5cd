/*
 * Shows the setup page where the user picks a type from a spinner, toggles drone and tips switches
 * and chooses a unit in a radio group. Every change calls the listener's onSettingsChanged, and
 * the host then reads the state back through getSelectedUnit, isDroneEnabled and isTipsEnabled. A
 * spinner pick is also stored in WeatherDatabase and sets the drone switch. Views are bound in
 * onViewCreated, so the getters need the view to exist.
 */
package com.pa.weatherapps.welcome;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.WeatherDatabase;
import app.log.DebugLog;
import res.Ids;
import res.Layouts;
import res.StringArrays;
import res.Strings;

public class UnitPreferencesFragment extends Fragment {

    private Spinner unitSpinner;
    private SwitchCompat droneSwitch, tipsSwitch;
    private AppCompatRadioButton metricRadio, imperialRadio;
    private RadioGroup unitGroup;

    public interface SettingsChangeListener {
        void onSettingsChanged();
    }

    /**
     * Passed through the constructor rather than the fragment arguments. When the system recreates
     * the fragment, the hosting activity is notified instead if it implements the listener.
     */
    private final SettingsChangeListener listener;

    /**
     * Used when the system recreates the fragment. getActivity is read at each call and instanceof
     * is false for null, so a change while detached notifies no one.
     */
    public UnitPreferencesFragment() {
        this.listener = () -> {
            if (getActivity() instanceof SettingsChangeListener) {
                ((SettingsChangeListener) getActivity()).onSettingsChanged();
            }
        };
    }

    public UnitPreferencesFragment(final SettingsChangeListener listener) {
        this.listener = listener;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (false) because the fragment manager adds the view to the container;
        // binding waits for onViewCreated.
        View view = inflater.inflate(Layouts.fragment_unit_preferences, container, false);


        return view;
    }

    private void bindViews(View view){
        unitSpinner = (Spinner) view.findViewById(Ids.type_spinner);
        droneSwitch = (SwitchCompat) view.findViewById(Ids.drone_switch);
        tipsSwitch = (SwitchCompat) view.findViewById(Ids.tips_switch);
        metricRadio = (AppCompatRadioButton) view.findViewById(Ids.metric_radio);
        imperialRadio = (AppCompatRadioButton) view.findViewById(Ids.imperial_radio);
        unitGroup = view.findViewById(Ids.unit_group);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        // The prompt goes in at position 0, which shifts each real item one place, so the array's
        // first item sits at position 1.
        String[] strEventArr = getResources().getStringArray(StringArrays.photographer_types);
        List<String> list = new ArrayList<String>(Arrays.asList(strEventArr));
        list.add(0, getString(Strings.spinner_prompt));
        strEventArr = list.toArray(new String[list.size()]);

        // Both overrides cast the row to TextView, so both row layouts need a TextView root.
        // Dropdown rows are centered and the closed spinner's text is set to 16 sp.
        ArrayAdapter<String> filtersAdapter = new ArrayAdapter<String>(requireActivity(), Layouts.spinner_item, strEventArr) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setGravity(Gravity.CENTER);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                View view = super.getView(position, convertView, parent);
                TextView tv=(TextView) view;
                tv.setTextSize(16);
                return view;
            }
        };
        filtersAdapter.setDropDownViewResource(Layouts.spinner_dropdown_item);
        unitSpinner.setAdapter(filtersAdapter);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A database is opened for each selection and closed after the listener returns.
                // For example, position 3 stores "2", and only position 5, the array's fifth item,
                // turns the drone switch on.
                WeatherDatabase database = new WeatherDatabase(getActivity());
                // position 0 is the prompt entry and is stored like the first real item
                database.saveUserPhotographerTypes(""+(position==0?0:position-1));
                // setChecked does not fire the switch's click listener, so the spinner notifies
                // the listener itself on the next line.
                droneSwitch.setChecked(position==5);
                listener.onSettingsChanged();
                database.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Click listeners run after the switch toggles, so isChecked already gives the new value
        // when the host reads it.
        droneSwitch.setOnClickListener(view1 -> onDroneSwitchChanged(view1));
        tipsSwitch.setOnClickListener(view1 -> onTipsSwitchChanged(view1));

        unitGroup.setOnCheckedChangeListener((group, checkedId) -> onUnitChanged(group, checkedId));
    }

    private void onDroneSwitchChanged(View view){

        DebugLog.log("WelcomeScreenTwo", "drone_switch", "");
        listener.onSettingsChanged();
    }
    private void onTipsSwitchChanged(View view){

        DebugLog.log("WelcomeScreenTwo", "tips_switch", "");
        listener.onSettingsChanged();
    }
    private void onUnitChanged(RadioGroup group, int checkedId){
        DebugLog.log("WelcomeScreenTwo", "radioGroup", ""+checkedId);
        listener.onSettingsChanged();
    }

    /**
     * With neither radio checked it returns the unit_default string, which the host's
     * finishWelcome maps to no unit keys.
     */
    public String getSelectedUnit(){

        if(metricRadio.isChecked()){
            return getResources().getString(Strings.unit_metric);
        }else if(imperialRadio.isChecked()){
            return getResources().getString(Strings.unit_imperial);

        }
        return getResources().getString(Strings.unit_default);
    }

    public boolean isDroneEnabled(){
        return droneSwitch.isChecked();
    }

    public boolean isTipsEnabled(){
        return tipsSwitch.isChecked();
    }

}
