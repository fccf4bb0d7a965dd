// Stand-in for the KaTeX MathView library (katex.hourglass.in.mathlib), which the registry does not
// serve. The real view is a renderer (KaTeX in a WebView); this one is a plain view that shows the
// given text, HTML markup applied and LaTeX left as it is.
package katex.hourglass.`in`.mathlib

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

class MathView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var displayText: String = ""
        private set

    fun setDisplayText(text: String) {
        displayText = text
        setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT))
    }
}
