// Stand-in for MPAndroidChart, which the registry does not serve;
// a data set as the chart reads it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();
    T getEntryForIndex(int index);
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    int getColor();
    void setDrawValues(boolean enabled);
    boolean isDrawValuesEnabled();
    void setValueTextSize(float size);
}
