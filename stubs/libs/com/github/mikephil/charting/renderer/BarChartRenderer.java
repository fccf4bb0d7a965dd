// Stand-in for MPAndroidChart, which the registry does not serve;
// draws each bar as a plain rectangle, 0.85 x-units wide, grown by the animation phase.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {
    protected final BarDataProvider mChart;
    private final RectF mBar = new RectF();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        for (IBarDataSet set : mChart.getBarData().getDataSets()) {
            mRenderPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // The width is fixed at 0.85 x-units and only phase Y applies; the library reads
                // BarData.getBarWidth(), default 0.85, and applies phase X too.
                mBar.set(mChart.getPixelX(e.getX() - 0.425f), mChart.getPixelY(e.getY() * mAnimator.getPhaseY()),
                        mChart.getPixelX(e.getX() + 0.425f), mChart.getPixelY(0f));
                mBar.sort();
                drawBar(c, mBar, mRenderPaint);
            }
        }
    }

    protected void drawBar(Canvas c, RectF bar, Paint paint) {
        c.drawRect(bar, paint);
    }
}
