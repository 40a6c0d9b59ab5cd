/*
 * Computes a net total, a ratio and a per-period amount from twenty-one expense entries, a
 * deduction and a period count, all typed into EditText fields. onCreateView binds every input and
 * output view, fills them with preset values through resetFields and wires the two buttons. The
 * calculate button reads the fields, sums the expenses, subtracts the deduction, and writes three
 * values formatted by formatCurrency. The reset button restores the presets, including precomputed
 * results that match what calculate yields for them.
 */
package com.pa.weatherapps.calculators;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import app.res.LayoutRes;
import app.res.ResourceIds;

public class CalculatorFragment extends Fragment {
    /**
     * The twenty-one expense inputs, the deduction input and the period-count input; all are bound
     * in onCreateView and must be set before resetFields or calculate touches them.
     */
    private EditText expense1,expense2,expense3,expense4,expense5,expense6,expense7,expense8,expense9,expense10,
    expense11,expense12,expense13,expense14,expense15,expense16,expense17,expense18,expense19,expense20,expense21,
    deduction,periodCount;
    /**
     * Output views that only this class writes, with text built by formatCurrency.
     */
    private TextView periodResult,netTotal,ratioResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        View view  = inflater.inflate(LayoutRes.fragmentCalculator,container,false);
        expense1 = view.findViewById(ResourceIds.expense1Input);
        expense2 = view.findViewById(ResourceIds.expense2Input);
        expense3 = view.findViewById(ResourceIds.expense3Input);
        expense4 = view.findViewById(ResourceIds.expense4Input);
        expense6 = view.findViewById(ResourceIds.expense6Input);
        expense5 = view.findViewById(ResourceIds.expense5Input);
        expense7 = view.findViewById(ResourceIds.expense7Input);
        expense8 = view.findViewById(ResourceIds.expense8Input);
        expense9 = view.findViewById(ResourceIds.expense9Input);
        expense10 = view.findViewById(ResourceIds.expense10Input);
        expense11 = view.findViewById(ResourceIds.expense11Input);
        expense12 = view.findViewById(ResourceIds.expense12Input);
        expense13 = view.findViewById(ResourceIds.expense13Input);
        expense14 = view.findViewById(ResourceIds.expense14Input);
        expense15 = view.findViewById(ResourceIds.expense15Input);
        expense16 = view.findViewById(ResourceIds.expense16Input);
        expense17 = view.findViewById(ResourceIds.expense17Input);
        expense18 = view.findViewById(ResourceIds.expense18Input);
        expense19 = view.findViewById(ResourceIds.expense19Input);
        expense20 = view.findViewById(ResourceIds.expense20Input);
        expense21 = view.findViewById(ResourceIds.expense21Input);
        deduction = view.findViewById(ResourceIds.deductionInput);
        periodCount = view.findViewById(ResourceIds.periodCountInput);
        netTotal = view.findViewById(ResourceIds.netTotalText);
        ratioResult = view.findViewById(ResourceIds.ratioResultText);
        periodResult = view.findViewById(ResourceIds.periodResultText);
        Button reset = view.findViewById(ResourceIds.resetButton);
        Button calculate = view.findViewById(ResourceIds.calculateButton);

        // Button colouring is applied only when the host activity is a CalculatorsActivity; under
        // any other host the buttons keep their layout styling.
        if (requireActivity() instanceof CalculatorsActivity) {
            ((CalculatorsActivity) requireActivity()).applyButtonColor(reset);
            ((CalculatorsActivity) requireActivity()).applyButtonColor(calculate);
        }
        // Called after all views are bound, since it writes to every field; a fresh view therefore
        // opens with the preset entries and their results.
        resetFields();

        reset.setOnClickListener(this::onResetClicked);

        calculate.setOnClickListener(this::onCalculateClicked);

        return view;
    }

    private void onResetClicked(View view) {
        resetFields();
    }
    private void onCalculateClicked(View view) {
        calculate();
    }


    /**
     * Reads every input on each click; nothing is cached between calls, so results always reflect
     * the current text.
     */
    private void calculate(){

    // The local expense1 shadows the field of the same name and holds the running total, which is
    // why the fields below are reached through this.
    float expense1 = 0, da = 0;
    int days = 0;

        // Sum all expense fields; entries that don't parse count as zero.
        try {
            // The first entry is assigned rather than added; if it fails to parse, the total stays
            // at its initial 0 and later entries still add to it.
            expense1 = Float.parseFloat(this.expense1.getText().toString());
        }catch (Exception ignored){}
        try {
            // Float.parseFloat ignores the device locale, so an entry written with a comma as the
            // decimal separator fails to parse and contributes nothing.
            expense1 += Float.parseFloat(this.expense2.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense3.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense4.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense5.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense6.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense7.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense8.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense9.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense10.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense11.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense12.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense13.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense14.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense15.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense16.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense17.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense18.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense19.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense20.getText().toString());
        }catch (Exception ignored){}
        try {
            expense1 += Float.parseFloat(this.expense21.getText().toString());
        }catch (Exception ignored){}


        // A blank or unparseable deduction leaves da at 0, so the total is used unchanged.
        try {
            da = Float.parseFloat(this.deduction.getText().toString());
        }catch (Exception ignored){}
        expense1 = expense1 - da;
        // The net total divided by 50; for the presets, 63300 / 50 gives 1266.
        float ratio = expense1 / 50;
        // The period count is parsed as an int; a blank, decimal or non-numeric entry leaves
        // days at 0.
        try {
            days = Integer.parseInt(periodCount.getText().toString());
        }catch (Exception ignored){}

        netTotal.setText(formatCurrency(expense1));
        ratioResult.setText(formatCurrency(ratio));
        // The net total divided by the period count; with the presets, 63300 / 40 gives 1582.5,
        // shown as "$ 1582.50" in a locale that uses a dot.
        periodResult.setText(formatCurrency(expense1/days));
    }

    /**
     * Prefixes "$ " and rounds to two decimals using the default locale, so the decimal separator
     * in the output follows the device settings.
     */
    private String formatCurrency(float amount) {
        return "$ " + String.format(Locale.getDefault(),"%.2f",amount);
    }

    /**
     * Restores preset text in every input and writes the matching results directly instead of
     * calling calculate.
     */
    private void resetFields() {
        // The twenty-one presets sum to 63300, the figure used for the results below.
        expense1.setText(String.valueOf(6000));
        expense2.setText(String.valueOf(2400));
        expense3.setText(String.valueOf(8000));
        expense4.setText(String.valueOf(500));
        expense5.setText(String.valueOf(500));
        expense6.setText(String.valueOf(1200));
        expense7.setText(String.valueOf(200));
        expense8.setText(String.valueOf(5000));
        expense9.setText(String.valueOf(1500));
        expense10.setText(String.valueOf(300));
        expense11.setText(String.valueOf(500));
        expense12.setText(String.valueOf(2500));
        expense13.setText(String.valueOf(300));
        expense14.setText(String.valueOf(1200));
        expense15.setText(String.valueOf(3600));
        expense16.setText(String.valueOf(300));
        expense17.setText(String.valueOf(5000));
        expense18.setText(String.valueOf(1000));
        expense19.setText(String.valueOf(1800));
        expense20.setText(String.valueOf(1500));
        expense21.setText(String.valueOf(20000));

        // A zero deduction keeps the net total equal to the expense sum.
        deduction.setText("0");
        periodCount.setText("40");

        // These literals must be kept in step with the presets above: net 63300, ratio 63300 / 50
        // = 1266, and per period 63300 / 40 = 1582.5.
        netTotal.setText(formatCurrency(63300));
        ratioResult.setText(formatCurrency(1266f));
        periodResult.setText(formatCurrency((float) (63300.0/40)));
    }
}
