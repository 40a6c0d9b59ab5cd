// Stand-in for the MPAndroidChart chart library: the horizontal axis and where its labels go.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    /**
     * Starts at BOTTOM here, while the library's XAxis starts at TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean centerAxisLabels;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    /** Centred labels stand midway between two label values instead of on them. */
    public void setCenterAxisLabels(boolean centerAxisLabels) {
        this.centerAxisLabels = centerAxisLabels;
    }
}
