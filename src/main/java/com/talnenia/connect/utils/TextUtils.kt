package com.talnenia.connect.utils

import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlin.math.abs

object TextUtils {

    /** "₹" and the amount with Indian digit grouping and two decimals: 123456.5 gives "₹1,23,456.50". */
    fun getIndianCurrencyFormat(amount: Number): String {
        val fixed = String.format(Locale.US, "%.2f", abs(amount.toDouble()))
        val whole = fixed.substringBefore(".")
        val grouped = if (whole.length <= 3) whole
        else whole.dropLast(3).reversed().chunked(2).joinToString(",").reversed() + "," + whole.takeLast(3)
        return (if (amount.toDouble() < 0) "-₹" else "₹") + grouped + "." + fixed.substringAfter(".")
    }

    /** The first letters of the first two words, upper-cased. */
    fun getInitials(name: String): String =
        name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2).joinToString("") { it.first().uppercase() }

    /** Puts the drawable left of the text, sized to sizeDp square. */
    @JvmName("leftDrawableOf")
    fun TextView.leftDrawable(drawableId: Int, sizeDp: Int) {
        val size = (sizeDp * resources.displayMetrics.density).toInt()
        val drawable = ContextCompat.getDrawable(context, drawableId)?.apply { setBounds(0, 0, size, size) }
        setCompoundDrawables(drawable, null, null, null)
    }

    fun leftDrawable(textView: TextView, drawableId: Int, sizeDp: Int) = textView.leftDrawable(drawableId, sizeDp)
}
