/*
 * Turns two numbers typed into text fields into seven derived values shown in other text fields,
 * each to two decimals. onCreateView binds the fields and hooks up the calculate button. A click
 * runs calculate, which first calls getValues to parse the inputs into sspeed and iso, then
 * computes a product and six quotients from them. The parsed inputs and the results live in
 * fields, so both methods share them.
 */
package com.pa.weatherapps.calculators;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.res.LayoutRes;
import app.res.ResourceIds;

public class ConversionFragment extends Fragment {
    private EditText product;
    private EditText overSS;
    private EditText isoInput;
    private EditText inputss300;
    private EditText inputss984;
    private EditText inputss150;
    private EditText inputss492;
    private EditText inputss115;
    private EditText inputss377;
    private double sspeed;
    private double iso;
    private double acd;
    private double acd300;
    private double acd984;
    private double acd150;
    private double acd492;
    private double acd115;
    private double acd377;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.acd_conversion, container, false);

        overSS = view.findViewById(ResourceIds.conv_overssvalue);
        isoInput = view.findViewById(ResourceIds.conv_isovalue);
        product = view.findViewById(ResourceIds.conv_product1);
        inputss300 = view.findViewById(ResourceIds.conv_overss300);
        inputss984 = view.findViewById(ResourceIds.conv_overss984);
        inputss150 = view.findViewById(ResourceIds.conv_overss150);
        inputss492 = view.findViewById(ResourceIds.conv_overss492);
        inputss115 = view.findViewById(ResourceIds.conv_overss115);
        inputss377 = view.findViewById(ResourceIds.conv_overss377);

        Button calculateBT = view.findViewById(ResourceIds.conv_calculate);

        // The instanceof check keeps the cast from failing when the fragment sits in any other
        // host activity; there the button simply keeps its default colour.
        if (requireActivity() instanceof CalculatorsActivity)
        {
            ((CalculatorsActivity) requireActivity()).applyButtonColor(calculateBT);
        }

        calculateBT.setOnClickListener(view1 -> calculate(view1));

        return view;
    }

    private void getValues(View view) {
        if (requireActivity() instanceof CalculatorsActivity) {
            ((CalculatorsActivity) requireActivity()).toggleKeyboard();
        }
        // An empty or non-numeric entry in either field throws here and sets both inputs to 0, so
        // every result then shows 0.00. sspeed is zeroed too, even if it parsed on its own.
        try {
            sspeed = (Double.parseDouble(overSS.getText().toString()));
            iso = (Double.parseDouble(isoInput.getText().toString()));
        } catch (NumberFormatException e) {
            sspeed = 0;
            iso = 0;
        }
    }

    private void calculate(View view) {
        getValues(view);
        // Example: sspeed 1200 and iso 400 give 1200*400/1000000 = 0.48. Multiplying and then
        // dividing by 100 leaves the value as it is, so only the %.2f format rounds what is shown.
        acd = ((sspeed * iso / 1000000.0) * 100.0) / 100;
        // Each of the six quotients divides one input by 300, 150 or 115, and the *10/10 leaves it
        // unchanged. With the inputs above, acd300 = 1200/300 shows 4.00 and acd984 = 400/300
        // shows 1.33.
        acd300 = (sspeed / 300.0 * 10) / 10;
        acd984 = (iso / 300.0 * 10) / 10;
        acd150 = (sspeed / 150.0 * 10) / 10;
        acd492 = (iso / 150.0 * 10) / 10;
        acd115 = (sspeed / 115.0 * 10) / 10;
        acd377 = (iso / 115.0 * 10) / 10;

        // String.format without a Locale uses the device default, so the decimal separator may be
        // a comma.
        product.setText(String.format("%.2f", acd));
        inputss300.setText(String.format("%.2f", acd300));
        inputss984.setText(String.format("%.2f", acd984));
        inputss150.setText(String.format("%.2f", acd150));
        inputss492.setText(String.format("%.2f", acd492));
        inputss115.setText(String.format("%.2f", acd115));
        inputss377.setText(String.format("%.2f", acd377));
    }
}
