// Stand-in for MPAndroidChart, which the registry does not serve;
// a chart as its line renderer reads it.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider extends ChartValues {
    LineData getLineData();
}
