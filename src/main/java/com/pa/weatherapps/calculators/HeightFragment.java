/*
 * Computes a height from a number typed into a text field and two factors chosen from spinners,
 * and shows it in a TextView. onCreateView fills both spinners from string arrays and passes the
 * display view to the button's click handler. calculateHight checks the input, calls
 * computeHeight, and then prints the result or shows a toast.
 */
package com.pa.weatherapps.calculators;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import app.res.ArrayRes;
import app.res.LayoutRes;
import app.res.ResourceIds;

public class HeightFragment extends Fragment {

    Spinner u1Unit;
    Spinner u2Unit;
    EditText lbinput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.hight_calculator, container, false);
        Button calculateBT = view.findViewById(ResourceIds.hight_button);
        if (requireActivity() instanceof CalculatorsActivity)
        {
            ((CalculatorsActivity) requireActivity()).applyButtonColor(calculateBT);
        }
        u1Unit = view.findViewById(ResourceIds.first_unit_spinner);
        lbinput = view.findViewById(ResourceIds.height_input);
        u2Unit = view.findViewById(ResourceIds.second_unit_spinner);


        String[] shutterNO = getResources().getStringArray(ArrayRes.height_first_values);
        String[] apertureN = getResources().getStringArray(ArrayRes.height_second_values);
        // Despite their names, these adapters hold the two height factor arrays. Each spinner item
        // must be a numeric string, because computeHeight parses it.
        ArrayAdapter<String> shutterNameadapter = new ArrayAdapter<>(requireContext(),LayoutRes.spinner_above_api_lvl21, shutterNO);
        shutterNameadapter.setDropDownViewResource(LayoutRes.spinner_below_api_lvl21);
        u1Unit.setAdapter(shutterNameadapter);

        ArrayAdapter<String> shutterName2adapter = new ArrayAdapter<>(requireContext(),LayoutRes.spinner_above_api_lvl21, apertureN);
        shutterName2adapter.setDropDownViewResource(LayoutRes.spinner_below_api_lvl21);
        u2Unit.setAdapter(shutterName2adapter);

        TextView hight = view.findViewById(ResourceIds.Hight_display);
        calculateBT.setOnClickListener(view1 -> calculateHight(hight, view1));

        return view;
    }

    private void calculateHight(TextView hight, View view) {
        String u1 = u1Unit.getSelectedItem().toString();
        String lineText = lbinput.getText().toString();
        String u2 = u2Unit.getSelectedItem().toString();

        // Only empty input is checked here; non-numeric text throws in computeHeight and is
        // caught below.
        if (!lineText.isEmpty()) {

            double h;
            try {
                // A spinner item that isn't numeric also throws NumberFormatException here and
                // gets the same toast.
                h = computeHeight(lineText,u1,u2);
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(),  "Invalid number", Toast.LENGTH_LONG).show();
                return;
            }
            // computeHeight already rounds to three decimals; this shows two, using the device
            // locale's decimal separator.
            hight.setText("H = " + String.format(Locale.getDefault(), "%.2f", h));
        }
        else
        {
            Toast.makeText(getActivity(),  "All data Required", Toast.LENGTH_LONG).show();
        }
    }

    private double computeHeight(String lb, String u1, String u2) {

        double lbValue = Double.parseDouble(lb);
        double u1Value = Double.parseDouble(u1);
        double u2Value = Double.parseDouble(u2);

        // H = L + L²/(u1·u2). For example, L 10, u1 2 and u2 5 give 10 + 100/10 = 20.0, shown as H
        // = 20.00.
        double hv = lbValue + (lbValue * lbValue / (u1Value * u2Value));

        // Rounds half up to three decimal places, so 12.34567 becomes 12.346.
        return Math.round(hv * 1000) / 1000.0;
    }
}
