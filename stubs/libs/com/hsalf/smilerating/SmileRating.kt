// Stand-in for SmileRating (com.hsalf.smilerating), which the registry does not serve: a row of
// five faces from terrible (0) to great (4). Tapping a face selects it, highlights it and tells
// the listener its index and whether it was already the selected one.
package com.hsalf.smilerating

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class SmileRating(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface OnSmileySelectionListener {
        fun onSmileySelected(smiley: Int, reselected: Boolean)
    }

    private var listener: OnSmileySelectionListener? = null
    private var selected = -1

    init {
        orientation = HORIZONTAL
        for (i in 0..4) addView(Face(context, i).apply { setOnClickListener { select(i) } }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    fun setOnSmileySelectionListener(listener: OnSmileySelectionListener) {
        this.listener = listener
    }

    private fun select(smiley: Int) {
        val reselected = smiley == selected
        selected = smiley
        for (i in 0 until childCount) getChildAt(i).isSelected = i == smiley
        listener?.onSmileySelected(smiley, reselected)
    }

    /** One face; its mouth curves from a frown (0) to a smile (4). */
    private class Face(context: Context, private val smiley: Int) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 3 * resources.displayMetrics.density }
        private val mouth = Path()

        override fun onDraw(canvas: Canvas) {
            val r = minOf(width, height) * 0.4f
            val cx = width / 2f
            val cy = height / 2f
            paint.style = Paint.Style.FILL
            paint.color = if (isSelected) 0xFFFFC107.toInt() else 0xFFDDDDDD.toInt()
            canvas.drawCircle(cx, cy, r, paint)
            paint.color = 0xFF424242.toInt()
            canvas.drawCircle(cx - r / 3, cy - r / 4, r / 9, paint)
            canvas.drawCircle(cx + r / 3, cy - r / 4, r / 9, paint)
            paint.style = Paint.Style.STROKE
            mouth.reset()
            mouth.moveTo(cx - r / 2, cy + r / 3)
            mouth.quadTo(cx, cy + r / 3 + (smiley - 2) * r / 5, cx + r / 2, cy + r / 3)
            canvas.drawPath(mouth, paint)
        }
    }
}
