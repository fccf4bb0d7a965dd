// Stand-in for MPAndroidChart, which the registry does not serve;
// where a chart draws a value (not a library type; shared by the two providers).
package com.github.mikephil.charting.interfaces.dataprovider;

public interface ChartValues {
    float getPixelX(float x);
    float getPixelY(float y);
}
