// Stand-in for the MPAndroidChart chart library: an axis, its range, its evenly spread labels and how they look.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Locale;

public abstract class AxisBase extends ComponentBase {

    private int textColor = Color.BLACK;
    /** In dp. */
    private float textSize = 10f;
    private int axisLineColor = Color.GRAY;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int labelCount = 6;
    private float axisMinimum;
    private float axisMaximum;
    private boolean customAxisMinimum;
    private boolean customAxisMaximum;
    /**
     * Always one decimal here, where the library's default formatter takes its decimals from the
     * label step.
     */
    private IAxisValueFormatter valueFormatter = (value, axis) -> String.format(Locale.getDefault(), "%.1f", value);
    /** The label values, from the last calculate. */
    private float[] entries = new float[0];

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        // Kept in dp and unclamped, while the library clamps the size to 6–24 and converts it to
        // pixels.
        this.textSize = textSize;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    /**
     * The labels are always spread evenly from the axis minimum to its maximum, the way the
     * callers ask for them (force = true).
     */
    public void setLabelCount(int count, boolean force) {
        // There is no upper limit here, while the library caps the count at 25.
        this.labelCount = Math.max(2, count);
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
        this.customAxisMinimum = true;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
        this.customAxisMaximum = true;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        // A null formatter is kept here, while the library falls back to its default formatter.
        this.valueFormatter = valueFormatter;
    }

    /**
     * Sets the range from the data where no minimum or maximum was set, widening an empty range
     * by one each way, and spreads the label values over it.
     */
    public void calculate(float dataMin, float dataMax) {
        // No padding is added beyond the data, while the library's YAxis adds 10% each way.
        float min = customAxisMinimum ? axisMinimum : dataMin;
        float max = customAxisMaximum ? axisMaximum : dataMax;
        if (max == min) {
            max += 1f;
            min -= 1f;
        }
        axisMinimum = min;
        axisMaximum = max;
        entries = new float[labelCount];
        for (int i = 0; i < labelCount; i++)
            entries[i] = min + (max - min) * i / (labelCount - 1);
    }

    public int getEntryCount() {
        return entries.length;
    }

    public float getEntry(int index) {
        return entries[index];
    }

    /** The label at index (from the last calculate), or "" past the labels. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= entries.length)
            return "";
        return valueFormatter.getFormattedValue(entries[index], this);
    }
}
