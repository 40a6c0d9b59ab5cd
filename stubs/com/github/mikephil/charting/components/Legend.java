// Stand-in for the MPAndroidChart chart library: the chart's legend, which callers only switch off.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
