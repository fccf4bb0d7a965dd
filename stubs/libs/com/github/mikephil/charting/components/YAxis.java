// Stand-in for MPAndroidChart, which the registry does not serve;
// a value axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float mSpaceBottom = 10f;

    public float getSpaceBottom() { return mSpaceBottom; }
    public void setSpaceBottom(float percent) { mSpaceBottom = percent; }
}
