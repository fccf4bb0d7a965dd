// Stand-in for MPAndroidChart, which the registry does not serve;
// the area of the view that the data is drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    public void setChartDimens(float width, float height, float offsetLeft, float offsetBottom) {
        mContentRect.set(offsetLeft, 8f, width - 8f, height - offsetBottom);
    }

    public RectF getContentRect() { return mContentRect; }
}
