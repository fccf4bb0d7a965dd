// Stand-in for the KaTeX MathView library (katex.hourglass.in.mathlib), which the registry does not
// serve. The real view renders LaTeX with KaTeX in a WebView; this one is a WebView that shows the
// given text as it is, as HTML.
package katex.hourglass.`in`.mathlib

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class MathView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    var displayText: String = ""
        private set

    fun setDisplayText(text: String) {
        displayText = text
        loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)
    }
}
