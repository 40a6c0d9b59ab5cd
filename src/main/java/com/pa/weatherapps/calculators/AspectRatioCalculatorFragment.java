/*
 * Calculates aspect-ratio scaling over four integer fields (width, height, scaled width, scaled
 * height), which onCreateView tags 1 to 4. When a field loses focus, or the calculate button is
 * pressed, calculate uses that field's tag (or the last focused one) to pick which scaled
 * dimension to rewrite from the width:height ratio. Integer.MAX_VALUE marks an unknown value,
 * which is displayed as "NaN". Reset restores width 4, height 3 and the scaled values from string
 * resources.
 */
package com.pa.weatherapps.calculators;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.res.LayoutRes;
import app.res.ResourceIds;
import res.StringRes;

public class AspectRatioCalculatorFragment extends Fragment {

    private EditText widthInput;
    private EditText heightInput;
    private EditText scaledWidthInput;
    private EditText scaledHeightInput;
    // Tag of the input that most recently gained focus
    private int lastFocusedTag = 0;

    public AspectRatioCalculatorFragment() {}

    /**
     * Losing focus recalculates at once with the field's own tag. Gaining focus only records the
     * tag for the calculate button.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            int tag = (int) v.getTag();
            calculate(tag);
        } else {
            lastFocusedTag = (int) v.getTag();
        }
    }

    private void resetDefaults(View v) {
        widthInput.setText("4");
        heightInput.setText("3");
        scaledWidthInput.setText(getResources().getString(StringRes.defaultScaledWidth));
        scaledHeightInput.setText(getResources().getString(StringRes.defaultScaledHeight));
    }

    private void onCalculateClick(View v) {
        calculate(lastFocusedTag);
    }

    private void showMessage(String msg) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * An empty width or height aborts with a toast. Empty or non-numeric scaled fields make
     * parseInt throw, and the catch below shows that as a toast instead.
     */
    void calculate(int tag) {
        try {
            String naN = "NaN";
            if (widthInput.getText().toString().isEmpty()) {
                showMessage("Width is empty");
                return;
            } else if (heightInput.getText().toString().isEmpty()){
                showMessage("Height is empty");
                return;
            }

            // Integer.MAX_VALUE stands for an unknown value, shown as "NaN"
            int w = Integer.parseInt(widthInput.getText().toString());
            int h = Integer.parseInt(heightInput.getText().toString());
            int sw = scaledWidthInput.getText().toString().equals("NaN") ? Integer.MAX_VALUE :
                    Integer.parseInt(scaledWidthInput.getText().toString());
            int sh = scaledHeightInput.getText().toString().equals("NaN") ? Integer.MAX_VALUE :
                    Integer.parseInt(scaledHeightInput.getText().toString());
            // Tags 1 and 4 (width, scaled height) recompute scaled width from scaled height. Tags
            // 2 and 3 (height, scaled width) recompute scaled height from scaled width.
            switch (tag) {
                case 1:
                case 4:
                    // Integer division truncates. For example, w=4, h=3, sh=480 gives
                    // sw=(480*4)/3=640. A zero height yields "NaN" instead of dividing.
                    sw = h == 0 ? Integer.MAX_VALUE : (sh * w)/h;
                    scaledWidthInput.setText(sw != Integer.MAX_VALUE ? String.valueOf(sw) : naN);
                    break;

                case 2:
                case 3:
                    // For example, w=16, h=9, sw=1280 gives sh=(1280*9)/16=720. A zero width
                    // yields "NaN".
                    sh = w == 0 ? Integer.MAX_VALUE : (sw * h)/w;
                    scaledHeightInput.setText(sh != Integer.MAX_VALUE ? String.valueOf(sh) : naN);
                    break;

                // Tag 0 means no field has gained focus yet, so the calculate button does nothing.
                case 0:
                default:
                    break;
            }

        } catch (Exception e) {
            showMessage(e.getLocalizedMessage());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_aspectratiocalculator, container, false);
        widthInput = view.findViewById(ResourceIds.width_content);
        heightInput = view.findViewById(ResourceIds.height_content);
        scaledWidthInput = view.findViewById(ResourceIds.scaledWidth_content);
        scaledHeightInput = view.findViewById(ResourceIds.scaledHeight_content);
        // These tags must match the case labels in calculate. onFocusChanged casts them back to
        // int.
        widthInput.setTag(1);
        heightInput.setTag(2);
        scaledWidthInput.setTag(3);
        scaledHeightInput.setTag(4);

        Button calculateButton = view.findViewById(ResourceIds.calculateAspectRatio_button);
        Button resetButton = view.findViewById(ResourceIds.reset_button);

        // The button colour is applied only when the host activity is a CalculatorsActivity.
        if (requireActivity() instanceof CalculatorsActivity) {
            ((CalculatorsActivity) requireActivity()).applyButtonColor(calculateButton);
            ((CalculatorsActivity) requireActivity()).applyButtonColor(resetButton);
        }

        // One listener serves all four fields and tells them apart by tag.
        View.OnFocusChangeListener focusChangeListener = this::onFocusChanged;

        widthInput.setOnFocusChangeListener(focusChangeListener);
        heightInput.setOnFocusChangeListener(focusChangeListener);
        scaledWidthInput.setOnFocusChangeListener(focusChangeListener);
        scaledHeightInput.setOnFocusChangeListener(focusChangeListener);

        resetButton.setOnClickListener(this::resetDefaults);
        calculateButton.setOnClickListener(this::onCalculateClick);

        return view;
    }
}
