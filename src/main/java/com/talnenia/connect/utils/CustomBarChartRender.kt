/*
 * Replaces the renderer's bar drawing with rounded rectangles whose corner radius is set in
 * pixels.
 */
package com.talnenia.connect.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Draws the bars with rounded corners of the given radius.
 */
class CustomBarChartRender(chart: BarDataProvider?, animator: ChartAnimator?, viewPortHandler: ViewPortHandler?) :
    BarChartRenderer(chart, animator, viewPortHandler) {

    /**
     * Stays zero until setRadius is called, which gives square corners.
     */
    private var radius = 0f

    /**
     * Whole pixels are stored as the float that drawRoundRect takes, and the same value is used
     * for both the x and y radius.
     */
    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
    }

    override fun drawBar(c: Canvas, bar: RectF, paint: Paint) {
        c.drawRoundRect(bar, radius, radius, paint)
    }
}
