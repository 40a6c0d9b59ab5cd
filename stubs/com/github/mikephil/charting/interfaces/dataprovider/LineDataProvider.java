// Stand-in for the MPAndroidChart chart library: what a line chart hands to its series' formatters.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {

    LineData getLineData();
}
