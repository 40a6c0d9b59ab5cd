/*
 * Solves the exposure triangle of aperture, shutter time and ISO, which are held in three text
 * fields. Leaving a field or pressing Enter runs calculate with that field's tag. In the default
 * mode, calculate stores an EV normalised to ISO 100 from all three values. In the other mode,
 * toggled by the mode button, it keeps that stored EV and solves for shutter or aperture instead.
 * Every path ends in updateFields, which snaps results to the nearest standard stop from the three
 * tables and rewrites all three fields.
 */
package com.pa.weatherapps.calculators;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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

public class ExposureFragment extends Fragment{

    private Button btn_c2;
    // when set, editing a field recalculates the others at the stored EV
    private boolean WO;
    private EditText aperture;
    private EditText shutterSpeed;
    private EditText iso;

    /**
     * All three tables must stay in ascending order. nearestValue stops scanning at the first
     * entry that is farther away than the previous one, and it treats the first and last entries
     * as range bounds.
     */
    private final double[] apertureValues = { 0.7, 0.8, 0.9, 1, 1.1, 1.2, 1.4, 1.6, 1.8, 2.0, 2.2, 2.5, 2.8, 3.2, 3.5, 4.0, 4.5, 5.0, 5.6, 6.3, 7.1, 8, 9, 10, 11, 13, 14, 16, 18, 20, 22, 27, 32, 38, 45, 54, 64, 76, 91, 108 };

    //                                1/8000,       1/6400,    1/5000,   1/4000,   1/3200,    1/2500,   1/2000,  1/1600,   1/1250,   1/1000,   1/800,    1/640,    1/500,    1/400,    1/320,    1/250,    1/200,   1/160,   1/125, 1/100, 1/80, 1/60, 1/50, 1/40, 1/30,  1/25,   1/20,    1/15,  1/13    1/10, 1/8, 1/6, 1/5, 1/4, 0.3s, 2/5, 1/2,  0.6s,  0.8s,  1s,    1.3s, 1.6s, 2s,  2.5s, 3.2s, 4s,  5s
    private final double[] shutterSpeedValues = { 0.000125, 0.00015625, 0.0002, 0.00025, 0.0003125, 0.0004, 0.0005, 0.000625, 0.0008, 0.001, 0.00125, 0.0015625, 0.002, 0.0025, 0.003125, 0.004, 0.005, 0.00625, 0.008, 0.01, 0.0125, 1.0/60.0, 0.02, 0.025, 1.0/30.0, 0.04, 0.05, 1.0/15.0, 1.0/13.0, 0.1, 0.125, 1.0/6.0, 0.2, 0.25, 0.3, 0.4, 0.5, 0.6, 0.8, 1.0, 1.3, 1.6, 2.0, 2.5, 3.2, 4, 5 };

    private final double[] isoValues = { 50, 100, 125, 160, 200, 250, 320, 400, 500, 640, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6400, 12800, 25600 };

    /**
     * Only computeEv sets this, and computeAperture and computeShutter read it, so the other mode
     * solves against the EV from the last default-mode calculation.
     */
    private double ev = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.exposure_calculator, container, false);

        aperture = (EditText) view.findViewById(ResourceIds.aperture_input);
        shutterSpeed = (EditText) view.findViewById(ResourceIds.shutter_input);
        iso = (EditText) view.findViewById(ResourceIds.iso_input);

        // The tags tell calculate which field was edited: 1 is aperture, 2 is shutter, 3 is ISO.
        aperture.setTag(1);
        shutterSpeed.setTag(2);
        iso.setTag(3);

        View.OnFocusChangeListener ofocusListener = (v, hasFocus) -> {
            if (!hasFocus) {
                int id = (int) v.getTag();
                calculate(id);
            }
        };

        View.OnKeyListener okeyListener = (v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                int id = (int) v.getTag();
                calculate(id);
            }
            // Returning false lets the EditText still handle the key itself.
            return false;
        };

        aperture.setOnFocusChangeListener(ofocusListener);
        shutterSpeed.setOnFocusChangeListener(ofocusListener);
        iso.setOnFocusChangeListener(ofocusListener);

        aperture.setOnKeyListener(okeyListener);
        shutterSpeed.setOnKeyListener(okeyListener);
        iso.setOnKeyListener(okeyListener);

        btn_c2 = (Button) view.findViewById(ResourceIds.mode_button);
        if (requireActivity() instanceof CalculatorsActivity)
        {
            ((CalculatorsActivity) requireActivity()).applyButtonColor(btn_c2);
        }
        btn_c2.setText(StringRes.tv);
        WO = false;
        // Fills all three fields at start-up from the defaults used for empty text: f/8, 1/1000
        // and ISO 100. This stores an EV of about 15.97.
        calculate(0);

        View.OnClickListener oclickListener = v -> {
            // Switching mode only changes the label; nothing is recalculated until a field is
            // edited.
            WO = !WO;
            if(WO) {
                btn_c2.setText(StringRes.showEV);
            } else {
                btn_c2.setText(StringRes.tv);
            }
        };

        btn_c2.setOnClickListener(oclickListener);
        return view;
    }

    private void calculate(int id) {
        try {
            // Empty fields fall back to defaults. Any parse failure lands in the catch and shows
            // as a toast, leaving the fields unchanged.
            double n = TextUtils.isEmpty(aperture.getText().toString()) ? 8 : Double.parseDouble(aperture.getText().toString());
            double t = parseShutter(TextUtils.isEmpty(shutterSpeed.getText().toString()) ? "1/1000" : shutterSpeed.getText().toString());
            double s = TextUtils.isEmpty(iso.getText().toString()) ? 100 : Double.parseDouble(iso.getText().toString());

            if(!WO) {
                computeEv(n, t, s);

            } else {
                // Editing aperture or ISO keeps those values and solves for shutter, while editing
                // the shutter solves for aperture. Any other id leaves the fields as they are.
                if((id == 1) || (id == 3)) {
                    computeShutter(n, s);

                } else if(id == 2) {
                    computeAperture(t, s);

                }

            }
        }
        catch (Exception e)
        {
            Toast.makeText(requireContext(), "."+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // exposure value normalised to ISO 100
    private void computeEv(double n, double t, double s) {
        // EV = log2(N²/t) − log2(S/100). For example, f/8 at 1/1000 and ISO 100 gives log2(64000)
        // − 0 ≈ 15.97 with the approximate log2.
        double ev1 = log2(n * n / t);
        double ev2 = log2(s / 100);

        ev = ev1 - ev2;
        updateFields(n, t, s);
    }

    private void computeAperture(double t, double s) {
        double ev2 = log2(s / 100);
        // Inverts the EV formula for aperture: N = sqrt(t · 2^(EV + log2(S/100))).
        double n = Math.sqrt(t * Math.pow(2, ev + ev2));

        updateFields(n, t, s);

    }

    private void computeShutter(double n, double s) {
        double ev2 = log2(s / 100);
        // Example: EV 15.97 at f/11 and ISO 100 gives about 121/64000 ≈ 0.0019 s, which
        // updateFields snaps to 0.002 and shows as 1/500.
        double t = n * n / Math.pow(2, ev + ev2);

        updateFields(n, t, s);
    }

    private double nearestValue(double nearetTo, double[] values) {
        double nearest = nearetTo;

        // Values outside the table come back unchanged, so a caller that needs them in range must
        // clamp them itself.
        if ((nearetTo < values[0]) || (nearetTo > values[values.length - 1])) {
            return nearetTo;
        }

        double delta = Double.POSITIVE_INFINITY;

        for (double v : values)
        {
            // Using <= moves on to the later entry on a tie. The break depends on ascending order,
            // because once the distance starts growing it can only keep growing.
            if (Math.abs(v - nearetTo) <= delta)
            {
                delta = Math.abs(v - nearetTo);
                nearest = v;
            }
            else
            {
                break;
            }
        }
        return nearest;
    }

    private void updateFields(double N, double T, double S){
        double t = nearestValue(T, shutterSpeedValues);

        // Only the shutter time is clamped to its table range; an aperture or ISO outside its
        // table is shown as computed.
        if (t < shutterSpeedValues[0])
        {
            t = shutterSpeedValues[0];
        }

        if (t > shutterSpeedValues[shutterSpeedValues.length - 1])
        {
            t = shutterSpeedValues[shutterSpeedValues.length - 1];
        }

        double n = nearestValue(N, apertureValues);
        double s = nearestValue(S, isoValues);

        // Times below one second go through formatShutter. Longer times are rounded to a tenth
        // below 5 s (1.26 becomes 1.3) and to whole seconds from 5 s up.
        if(t < 1)
        {
            shutterSpeed.setText(formatShutter(t));
        }
        else
        {
            if (t < 5)
            {
                t = Math.round(t * 10) / 10.0;
            }
            else
            {
                t = Math.round(t);

            }
            if(t == Double.POSITIVE_INFINITY) {
                shutterSpeed.setText(getResources().getString(StringRes.ift));
            } else {
                // dont show decimal places for whole numbers like 5, show 3.2
                shutterSpeed.setText((t - (int)t != 0) ? String.valueOf(t) : String.valueOf((int)t));
            }
        }
        aperture.setText(String.valueOf(n));
        // ISO is rounded to a whole number for display.
        iso.setText(String.valueOf(Math.round(s)));
    }



    public String formatShutter(double t) {
        // Times under 0.3 s show as a reciprocal with the denominator truncated, so 0.125 gives
        // 1/8. From 0.3 s up, the plain decimal is shown.
        if (t < 0.3)
        {
            return String.format("1/%d", (int) (1 / t));
        }
        else
        {
            return String.valueOf(t);
        }
    }

    public double parseShutter(String s) {
        // Accepts "Infinite", a fraction of two integers such as "1/250" (1 ÷ 250 = 0.004), or a
        // decimal. Other text, such as "1/2.5", throws NumberFormatException, which calculate
        // catches.
        if(s.equals("Infinite")) {
            return  Double.POSITIVE_INFINITY;
        }
        if (s.contains("/"))
        {
            int pos = s.indexOf("/");
            return Integer.parseInt(s.substring(0, pos)) / (double) Integer.parseInt(s.substring(pos + 1));
        }
        else
        {
            return Double.parseDouble(s);
        }
    }

    // approximate base-2 logarithm
    public double log2(double value) {
        // Dividing by 0.693 instead of ln 2 makes results run slightly high, so log2(2) ≈ 1.0002.
        return Math.log(value) / (0.693);
    }
}
