// Stand-in for MPAndroidChart, which the registry does not serve;
// a chart as its bar renderer reads it.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.BarData;

public interface BarDataProvider extends ChartValues {
    BarData getBarData();
}
