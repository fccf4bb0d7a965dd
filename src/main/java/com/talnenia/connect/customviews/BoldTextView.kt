/*
 * A TextView fixed to bold sans-serif.
 */
package com.talnenia.connect.customviews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView in the app's bold typeface. */
class BoldTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        // Runs after attrs are applied, so it overrides any typeface or textStyle set in the
        // layout.
        typeface = Typeface.create("sans-serif", Typeface.BOLD)
    }
}
