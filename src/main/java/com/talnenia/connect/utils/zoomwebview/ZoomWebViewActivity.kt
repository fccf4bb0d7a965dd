/*
 * Shows one piece of content full screen with zooming, taken from an intent extra and rendered
 * either as LaTeX in a MathView or as HTML in a WebView. The injected DetectHtml and Utils choose
 * the path: LaTeX goes to the math view in both branches, HTML is loaded as it is, and plain text
 * is first converted through utils.getHtmlString. The window is marked secure before any content
 * is shown.
 */
package com.talnenia.connect.utils.zoomwebview

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import katex.hourglass.`in`.mathlib.MathView
import org.koin.android.ext.android.inject
import com.connect.talnenia.R as TalneniaR

class ZoomWebViewActivity : AppCompatActivity() {
    private val utils: Utils by inject()
    private val detectHtml: DetectHtml by inject()
    private var htmlString: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoom_web_view)
        if(intent != null){
            // The caller must set the "web view zoom" extra; if it is missing, the !! throws here
            // and the activity fails to start.
            htmlString = intent.getStringExtra("web view zoom")!!
        }
        findViewById<View>(TalneniaR.id.toolbar_zoom_web).apply {
            findViewById<TextView>(TalneniaR.id.tvAdminToolbarHeading).text = "View"
            findViewById<ImageView>(TalneniaR.id.button_back_toolbar).setOnClickListener {
                onBackPressed()
            }
        }
        // FLAG_SECURE blocks screenshots and keeps the window's content off non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        //open the zoom view of the text
        findViewById<WebView>(TalneniaR.id.web_zoom).settings.apply {
            // These settings apply to the WebView even when the MathView ends up showing the
            // content.
            defaultFontSize = 17
            javaScriptEnabled = true
            builtInZoomControls = true
            displayZoomControls = true
        }
        //LaTeX goes to the math view, everything else to the web view
        if (detectHtml.isHtml(htmlString)){
            if (utils.isLatex(htmlString)){
                findViewById<MathView>(TalneniaR.id.math_web_zoom).setDisplayText(htmlString)
                findViewById<MathView>(TalneniaR.id.math_web_zoom).visibility = View.VISIBLE
            }else{
                findViewById<WebView>(TalneniaR.id.web_zoom).visibility = View.VISIBLE
                // A null base URL loads the page as about:blank, so relative links in the HTML
                // have nothing to resolve against.
                findViewById<WebView>(TalneniaR.id.web_zoom).loadDataWithBaseURL(
                    null,
                    htmlString,
                    "text/html",
                    null,
                    null
                )
            }
        }else{
            if(utils.isLatex(htmlString)){
                findViewById<MathView>(TalneniaR.id.math_web_zoom).setDisplayText(htmlString)
                findViewById<MathView>(TalneniaR.id.math_web_zoom).visibility = View.VISIBLE
            }
            else {
                // Plain text is wrapped into HTML by utils.getHtmlString first, then loaded with
                // the same null base URL and encoding as the HTML branch.
                findViewById<WebView>(TalneniaR.id.web_zoom).loadDataWithBaseURL(
                    null,
                    utils.getHtmlString(htmlString),
                    "text/html",
                    null,
                    null
                )
                findViewById<WebView>(TalneniaR.id.web_zoom).visibility = View.VISIBLE
            }
        }
    }
}
