// Stand-in for MPAndroidChart, which the registry does not serve;
// a chart with x and value axes: maps values into the view and writes the x labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected boolean mDragEnabled = true, mScaleEnabled = true, mPinchZoom = false;
    protected boolean mDrawGridBackground = false, mDrawBorders = false;
    protected int mBorderColor = Color.BLACK;
    protected float mVisibleXRangeMinimum, mVisibleXRangeMaximum;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public boolean isDragEnabled() { return mDragEnabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }
    public void setBorderColor(int color) { mBorderColor = color; }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXRangeMinimum = minXRange;
        mVisibleXRangeMaximum = maxXRange;
    }

    /**
     * Without a custom minimum, the x range is padded by 0.5 on each side for every chart type,
     * while MPAndroidChart gives a line chart no such padding.
     */
    private float xMin() {
        return mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : mData.getXMin() - 0.5f;
    }

    private float yMin() {
        return mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : Math.min(0f, mData.getYMin());
    }

    public float getPixelX(float x) {
        float min = xMin();
        float range = mVisibleXRangeMaximum > 0f ? mVisibleXRangeMaximum : mData.getXMax() + 0.5f - min;
        RectF r = mViewPortHandler.getContentRect();
        return r.left + (x - min) / Math.max(range, 1e-3f) * r.width();
    }

    public float getPixelY(float y) {
        float min = yMin();
        float max = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : mData.getYMax();
        if (max <= min) max = min + 1f;
        RectF r = mViewPortHandler.getContentRect();
        return r.bottom - (y - min) / (max - min) * r.height();
    }

    /**
     * Only the x labels are drawn here, and only when a formatter is set, while MPAndroidChart
     * also draws the grid, the axis lines, the value labels and the limit lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !mXAxis.isEnabled() || mXAxis.getValueFormatter() == null) return;
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float shift = mXAxis.isCenterAxisLabels() ? 0.5f : 0f;
        for (int i = 0; i < mXAxis.getLabelCount(); i++) {
            String label = mXAxis.getValueFormatter().getFormattedValue(i);
            canvas.drawText(label, getPixelX(xMin() + i + shift), getHeight() - 8f, mTextPaint);
        }
    }
}
