// Stand-in for the MPAndroidChart chart library: the series a line chart shows and the bounds of their points.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets;
    private boolean drawValues = true;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public LineData(ILineDataSet... dataSets) {
        this(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** Whether each point's y value is written beside it. */
    public void setDrawValues(boolean drawValues) {
        // Kept on the data here, while the library passes the setting to each series instead.
        this.drawValues = drawValues;
    }

    /** Works out the bounds again from the series' points; all are 0 when there are none. */
    public void notifyDataChanged() {
        boolean any = false;
        for (ILineDataSet set : dataSets) {
            for (Entry e : set.getValues()) {
                if (!any) {
                    xMin = xMax = e.getX();
                    yMin = yMax = e.getY();
                    any = true;
                }
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        // The library leaves empty bounds at the float extremes (min at Float.MAX_VALUE, max at
        // -Float.MAX_VALUE) rather than at 0.
        if (!any)
            xMin = xMax = yMin = yMax = 0f;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
