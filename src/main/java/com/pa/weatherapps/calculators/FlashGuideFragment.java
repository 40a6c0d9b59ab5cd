/*
 * Computes a flash subject distance from a guide number and an aperture typed into text fields and
 * an ISO picked from a spinner. onCreateView fills the ISO and f-stop spinners from string arrays
 * and wires up the calculate button. calculate checks the two text fields and passes the parsed
 * numbers to computeDistance, which writes the result into a third text field.
 */
package com.pa.weatherapps.calculators;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.res.ArrayRes;
import app.res.LayoutRes;
import app.res.ResourceIds;

public class FlashGuideFragment extends Fragment {

    private EditText guideNumberET;
    private EditText apertureET;
    private EditText resultET;
    private Spinner isoSp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.flash_guide, container, false);

        isoSp = view.findViewById(ResourceIds.spinner_iso);
        Spinner aperturepSp = view.findViewById(ResourceIds.spinner_aperture);

        String[] iso = getResources().getStringArray(ArrayRes.guide_iso);
        ArrayAdapter<String> isoAdapter = new ArrayAdapter<>(requireContext(),LayoutRes.spinner_above_api_lvl21, iso);
        isoAdapter.setDropDownViewResource(LayoutRes.spinner_below_api_lvl21);
        isoSp.setAdapter(isoAdapter);
        String[] guide= getResources().getStringArray(ArrayRes.guide_fstop);
        ArrayAdapter<String> guideAdapter = new ArrayAdapter<>(requireContext(),LayoutRes.spinner_above_api_lvl21, guide);
        guideAdapter.setDropDownViewResource(LayoutRes.spinner_below_api_lvl21);
        aperturepSp.setAdapter(guideAdapter);

        guideNumberET= view.findViewById(ResourceIds.GN_editText);
        apertureET= view.findViewById(ResourceIds.aperture_editText);
        resultET= view.findViewById(ResourceIds.result_editText);

        Button calculateBT = view.findViewById(ResourceIds.calculate_button);

        if (requireActivity() instanceof CalculatorsActivity)
        {
            ((CalculatorsActivity) requireActivity()).applyButtonColor(calculateBT);
        }
        calculateBT.setOnClickListener(view1 -> calculate(view1));

        return view;
    }


    private void calculate(View view) {

        String guideNumber = guideNumberET.getText().toString();
        String aperture = apertureET.getText().toString();
        // Only empty text is rejected here; non-numeric input such as "." is caught around the
        // parse calls.
        if (guideNumber.matches(""))
        {
            // Only the first missing field is reported; the guide number is checked before the
            // aperture.
            Toast.makeText(getActivity(), "Enter Guide number ", Toast.LENGTH_SHORT).show();
        }
        else if (aperture.matches(""))
        {
            Toast.makeText(getActivity(), "Enter Aperture", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The selected ISO item is parsed as an integer, so a non-integer entry in that array
            // also ends in the "Enter a valid number" toast.
            try {
                computeDistance(Float.parseFloat(guideNumberET.getText().toString()),
                        Integer.parseInt(isoSp.getSelectedItem().toString()),Float.parseFloat(apertureET.getText().toString()));
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), "Enter a valid number", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void computeDistance(float Gn, int iso, float ap) {
        // Distance = GN × sqrt(ISO/100) ÷ aperture, which scales the guide number from its ISO 100
        // value. For example, GN 40, ISO 400 and f/4 give 40 × 2 ÷ 4 = 20.00. An aperture of 0
        // gives an infinite float rather than an exception.
        float d = (float) (Gn * Math.sqrt(iso/100.0) / ap);
        // Writes the result and its three inputs to the error log with an empty tag.
        Log.e("",String.valueOf(d+""));
        Log.e("",String.valueOf(Gn+""));
        Log.e("",String.valueOf(iso+""));
        Log.e("",String.valueOf(ap+""));

        resultET.setText(String.format("%.2f", d));
    }

}
