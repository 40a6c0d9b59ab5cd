// Stand-in for the MPAndroidChart chart library: one series of points and how its line and fill look.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    public enum Mode {
        LINEAR, HORIZONTAL_BEZIER
    }

    private List<Entry> values;
    private Mode mode = Mode.LINEAR;
    /** In dp. */
    private float lineWidth = 1f;
    private int color = Color.rgb(140, 234, 255);
    private boolean drawCircles = true;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    private boolean highlightEnabled = true;
    /** By default the fill reaches down to the lowest point of the chart's data. */
    private IFillFormatter fillFormatter = (dataSet, dataProvider) -> dataProvider.getLineData().getYMin();

    /** The label names the series in a legend, which this stand-in does not draw. */
    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /** A width of 0 draws no line. */
    public void setLineWidth(float lineWidth) {
        // Kept in dp and unclamped, with a default of 1, while the library clamps it to 0–10,
        // converts it to pixels and defaults to 2.5.
        this.lineWidth = lineWidth;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    @Override
    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    /** A fill drawable, when set, is drawn instead of the fill colour. */
    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    @Override
    public IFillFormatter getFillFormatter() {
        // This default fills to the data's lowest y, while the library's fills to 0 when the
        // series crosses zero and otherwise towards the chart's axis bounds.
        return fillFormatter;
    }

    public void setFillFormatter(IFillFormatter fillFormatter) {
        this.fillFormatter = fillFormatter;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /** Highlights follow touches, which this stand-in does not take: nothing is highlighted. */
    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    /** Highlights follow touches, which this stand-in does not take: there is no indicator to draw. */
    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
    }
}
