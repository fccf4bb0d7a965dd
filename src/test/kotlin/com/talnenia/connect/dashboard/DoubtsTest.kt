/*
 * Drives the doubts screen and the zoom screen under Robolectric against the test server, checking
 * what the two doubt lists show, how their bookmark buttons and row clicks behave, how the batch
 * picker reloads the lists, and how a row holder is rebound. Each test signs in, opens one
 * activity through open, then waits with idleUntil for the asynchronous lists before reading rows
 * laid out at a fixed size. Server collections are read and written inside synchronized(server),
 * so the test thread holds the server's lock while it touches them. controller holds the one live
 * activity, and open and close end the previous one through pause, stop and destroy.
 */
package com.talnenia.connect.dashboard

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppTest
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.SubjectDoubtsActivity
import com.talnenia.connect.utils.zoomwebview.ZoomWebViewActivity
import katex.hourglass.`in`.mathlib.MathView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.obj
import server.str
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DoubtsTest : AppTest() {

    /**
     * Nullable so that close does nothing when a test fails before any activity was opened.
     */
    private var controller: ActivityController<*>? = null
    /**
     * Casts because controller is typed ActivityController<*>; throws if no activity has been
     * opened yet.
     */
    private val activity get() = controller!!.get() as android.app.Activity

    @After
    fun close() {
        // Ends the last opened activity after each test so its lifecycle is finished before the
        // next test starts.
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Ends any earlier activity first, so this class keeps at most one activity alive; setup takes
     * the new one through create, start and resume.
     */
    private fun open(type: Class<out android.app.Activity>, intent: Intent? = null) {
        controller?.pause()?.stop()?.destroy()
        controller = Robolectric.buildActivity(type, intent).setup()
    }

    /** The list's rows, laid out. */
    private fun rows(list: RecyclerView): List<View> {
        // A forced measure and layout on an exact 1080 by 8000 pixel box makes the RecyclerView
        // attach views for its rows; the tall box lets every row of these short lists be laid out
        // at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        // Only attached children are returned, so a row lying below 8000 pixels would be missing.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rows(id: Int) = rows(activity.findViewById<RecyclerView>(id))
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun titles(id: Int) = rows(id).map { text(it, R.id.doubt_title) }
    /**
     * Returns the stored bookmarks of category "doubt" as (bookmarkId, title) pairs, read under
     * the server lock.
     */
    private fun bookmarks() = synchronized(server) {
        server.col("bookmarks").map { it.asJsonObject }.filter { it.str("category") == "doubt" }.map { it.str("bookmarkId") to it.str("title") }
    }

    @Test
    fun bothListsShowTheBatchDoubtsAndTheirButtonsWork() {
        signIn("ravi@example.com", "student123")
        open(SubjectDoubtsActivity::class.java)
        // Each list has its own request, so the wait needs both: 3 doubts for the batch and 2
        // asked by the signed-in student.
        idleUntil("both lists") { titles(R.id.rvAllDoubts).size == 3 && titles(R.id.rvMyDoubts).size == 2 }
        assertEquals("Class 10 - Morning", text(activity.window.decorView, R.id.tvDoubtsBatch))
        assertEquals(listOf("Quadratic formula", "Triangle angles", "Sign of the root"), titles(R.id.rvAllDoubts))
        assertEquals(listOf("Quadratic formula", "Sign of the root"), titles(R.id.rvMyDoubts))
        val all = rows(R.id.rvAllDoubts)
        assertEquals("Meera Nair", text(all[1], R.id.userName))
        // Only the third doubt of the batch list has an image; the other two hide the image view.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), all.map { it.findViewById<View>(R.id.doubt_image).visibility })
        assertEquals("September 5, 2025", text(all[1], R.id.timestamp)) // asked 2025-09-05T09:00:00.000Z

        val bookmark = all[1].findViewById<ImageView>(R.id.markBookmark_one)
        bookmark.performClick()
        // The batch-list bookmark icon changes at once on click, which is checked through the
        // drawable's resource id before any server wait.
        assertEquals(R.drawable.ic_bookmarked, shadowOf(bookmark.drawable).createdFromResId)
        rows(R.id.rvMyDoubts)[1].findViewById<View>(R.id.markBookmark).performClick()
        // Compared as a set because the order in which the two bookmarks are stored is not fixed
        // by the test.
        idleUntil("stored bookmarks") { bookmarks().toSet() == setOf("d-2" to "Triangle angles", "d-1" to "Sign of the root") }

        // Clicking a row body, not its bookmark button, starts the zoom screen.
        all[0].performClick()
        val zoom = shadowOf(activity).nextStartedActivity
        assertEquals(ZoomWebViewActivity::class.java.name, zoom.component!!.className)
        // The doubt's raw text goes in the "web view zoom" extra with its $$ LaTeX delimiters
        // kept.
        assertEquals("How is \$\$x = \\frac{-b \\pm \\sqrt{b^2-4ac}}{2a}\$\$ derived?", zoom.getStringExtra("web view zoom"))
    }

    @Test
    fun pickingAnotherBatchReloadsItsDoubtsAndPickingTheCurrentOneDoesNot() {
        signIn("meera@example.com", "student123")
        open(SubjectDoubtsActivity::class.java)
        // each list has its own request: wait for both
        idleUntil("first batch") { titles(R.id.rvAllDoubts).size == 3 && titles(R.id.rvMyDoubts) == listOf("Triangle angles") }
        // Opens the batch dialog, checks that it lists both batches, picks one, and checks that
        // exactly one radio button ends up checked.
        fun pick(name: String) {
            activity.findViewById<View>(R.id.btnSortDoubts).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            // A lambda, so the rows are read again after the click has rebound them.
            val batches = { rows(dialog.findViewById<RecyclerView>(R.id.batches_recycler)).map { it as RadioButton } }
            assertEquals(listOf("Class 10 - Morning", "Class 12 - Science"), batches().map { it.text.toString() })
            batches().first { it.text == name }.performClick()
            assertEquals(listOf(name), batches().filter { it.isChecked }.map { it.text.toString() })
            // Advancing the main looper by 600 ms is what lets the dialog close before isShowing
            // is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            assertFalse(dialog.isShowing)
        }

        pick("Class 12 - Science")
        idleUntil("second batch") { titles(R.id.rvAllDoubts) == listOf("Mole concept") && titles(R.id.rvMyDoubts) == listOf("Mole concept") }
        // The picked batch name is saved under "doubtfiltername".
        assertEquals("Class 12 - Science", Prefs.getString("doubtfiltername", ""))

        // a doubt stored now shows only if the list reloads
        synchronized(server) { server.col("doubts").add(obj("_id" to "d-9", "batchId" to "b-3", "userId" to "u-student2", "title" to "Isotopes", "created_at" to "2025-09-20T00:00:00.000Z")) }
        // Picking the batch that is already selected must not request again, so the doubt just
        // added on the server stays out of the list.
        pick("Class 12 - Science")
        // The real sleep leaves time for any request to come back on another thread before the
        // main looper is drained.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Mole concept"), titles(R.id.rvAllDoubts))
    }

    @Test
    fun zoomViewShowsHtmlAsItIsLatexInTheMathViewAndPlainTextWrappedWithZoomControls() {
        // Opens the zoom screen with the given text and returns both of its views; the tests
        // expect only one of them to be visible.
        fun zoom(text: String): Pair<WebView, MathView> {
            open(ZoomWebViewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ZoomWebViewActivity::class.java).putExtra("web view zoom", text))
            return activity.findViewById<WebView>(R.id.web_zoom) to activity.findViewById<MathView>(R.id.math_web_zoom)
        }
        var (web, math) = zoom("<p>Angles add up to <b>180</b></p>")
        assertEquals(View.VISIBLE to View.GONE, web.visibility to math.visibility)
        // HTML without $$ is loaded into the WebView unchanged.
        assertEquals("<p>Angles add up to <b>180</b></p>", shadowOf(web).lastLoadDataWithBaseURL.data)
        assertTrue(web.settings.builtInZoomControls && web.settings.displayZoomControls)

        // Reassigns the outer var pair, because destructuring cannot assign to variables that
        // already exist.
        zoom("<p>\$\$x^2\$\$</p>").let { web = it.first; math = it.second }
        assertEquals(View.GONE to View.VISIBLE, web.visibility to math.visibility)
        // Text containing $$ goes to the MathView instead, unchanged, and the WebView is hidden.
        assertEquals("<p>\$\$x^2\$\$</p>", math.displayText)

        web = zoom("a < b\nb < c").first
        // Plain text is HTML-escaped, its newlines become <br/> and it is wrapped in html and body
        // tags, so "a < b\nb < c" turns into the string asserted here.
        assertEquals("<html><body>a &lt; b<br/>b &lt; c</body></html>", shadowOf(web).lastLoadDataWithBaseURL.data)
        assertEquals(View.VISIBLE, web.visibility)
        activity.findViewById<View>(R.id.button_back_toolbar).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aReusedRowShowsItsOwnDoubtsBookmarkAndAvatar() {
        // With the avatar removed from the first student's user, the doubt at position 0, which is
        // that student's own, has no avatar.
        synchronized(server) { server.find("users", "u-student1")!!.getAsJsonObject("extras").remove("avatar") }
        signIn("ravi@example.com", "student123")
        open(SubjectDoubtsActivity::class.java)
        idleUntil("both lists") { titles(R.id.rvAllDoubts).size == 3 && titles(R.id.rvMyDoubts).size == 2 }
        // Pairs each list with its own bookmark button id, since the two row layouts use different
        // ids.
        for ((id, mark) in listOf(R.id.rvAllDoubts to R.id.markBookmark_one, R.id.rvMyDoubts to R.id.markBookmark)) {
            val list = activity.findViewById<RecyclerView>(id)
            val row = rows(list)[1]
            row.findViewById<View>(mark).performClick()
            row.findViewById<ImageView>(R.id.userImage).setImageResource(R.drawable.ic_bookmarked) // the avatar it showed
            // the holder is reused for the student's own doubt, not bookmarked, asked with no avatar
            @Suppress("UNCHECKED_CAST")
            (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(list.getChildViewHolder(row), 0)
            // The rebound row must reset the bookmark icon and clear the avatar instead of keeping
            // what the earlier binding set.
            assertEquals(R.drawable.ic_bookmark, shadowOf(row.findViewById<ImageView>(mark).drawable).createdFromResId)
            assertNull(row.findViewById<ImageView>(R.id.userImage).drawable)
        }
    }
}
