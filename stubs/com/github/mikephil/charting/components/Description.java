// Stand-in for the MPAndroidChart chart library: the chart's description text, which callers only switch off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
