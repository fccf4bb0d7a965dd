package com.talnenia.connect.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView drawn on a filled circle with a ring; a background drawn over it takes the circle's place. */
class CircularTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var strokeWidth: Int = 0
    var strokeColor: String = "#00000000"
    var solidColor: String = "#00000000"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Each cell colours its own copy, as drawables from one resource share their state. */
    @Suppress("DEPRECATION")
    override fun setBackgroundDrawable(background: Drawable?) = super.setBackgroundDrawable(background?.mutate())

    override fun draw(canvas: Canvas) {
        val radius = minOf(width, height) / 2f
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor(strokeColor)
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        paint.color = Color.parseColor(solidColor)
        canvas.drawCircle(width / 2f, height / 2f, radius - strokeWidth * resources.displayMetrics.density, paint)
        super.draw(canvas)
    }
}
