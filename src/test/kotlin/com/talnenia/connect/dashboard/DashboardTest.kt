/*
 * Checks the student home screen's figures, score chart, continue button and announcements link
 * against the seeded server, for a student with records and for one without. One screen is held at
 * a time through controller, and close tears down whichever is current. The announcements step
 * swaps controller to the screen that the home screen started. The last test holds the server's
 * lock while a screen is created and destroyed, so the answers arrive only after it has gone.
 */
package com.talnenia.connect.dashboard

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.degust.connect.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppTest
import com.talnenia.connect.ui.parent.home.StudentHomeActivity
import com.talnenia.connect.ui.parent.practice.PracticeDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class DashboardTest : AppTest() {

    /**
     * Nullable, so close does nothing when a test never built a screen.
     */
    private var controller: ActivityController<*>? = null
    /**
     * Reads the current controller's activity, so after the swap every lookup goes to the
     * announcements screen.
     */
    private val activity get() = controller!!.get() as android.app.Activity

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun dashboardShowsTheStudentsRecordsAndOpensThePracticeAndTheAnnouncements() {
        signIn("ravi@example.com", "student123")
        // These Prefs entries supply the subject shown as the lesson and passed on to the practice
        // screen.
        Prefs.putString("studied_id", "sub-math")
        Prefs.putString("subject_studied", "Mathematics")
        controller = Robolectric.buildActivity(StudentHomeActivity::class.java).setup()
        // Waits until the attempts count reads 3, then asserts the other figures in one go.
        idleUntil("dashboard") { text(R.id.tvAttempt) == "3" }
        assertEquals(listOf("10000/-", "66%", "2", "3", "Mathematics", "Mathematics"),
            listOf(R.id.tvFees, R.id.tvAttendancepercent, R.id.tvDoubts_one, R.id.tvDoubts_two, R.id.tvLessonName, R.id.tvLessonSubHeading).map { text(it) })
        val scores = activity.findViewById<LineChart>(R.id.chart1).data.getDataSetByIndex(0) as LineDataSet
        // Each record is an entry whose x is its index and whose y is its score, so three records
        // give x values 0, 1 and 2.
        assertEquals(listOf(0f to 2f, 1f to 4f, 2f to 3f), (0 until scores.entryCount).map { scores.getEntryForIndex(it).let { e -> e.x to e.y } })

        activity.findViewById<View>(R.id.continueButton).performClick()
        val practice = shadowOf(activity).nextStartedActivity
        assertEquals(PracticeDetailsActivity::class.java.name, practice.component!!.className)
        // isFromDashboard travels as the string "true", not as a boolean extra.
        assertEquals("sub-math" to "true", practice.getStringExtra("subjectid") to practice.getStringExtra("isFromDashboard"))

        activity.findViewById<View>(R.id.imgAnnouce).performClick()
        // Builds whichever activity the announcement icon started, by its class name, and makes it
        // the current screen.
        controller = Robolectric.buildActivity(Class.forName(shadowOf(activity).nextStartedActivity.component!!.className) as Class<android.app.Activity>).setup()
        val list = activity.findViewById<LinearLayout>(R.id.llAnnouncements)
        // Four children are expected, and the titles are read from children 2 and 3 only.
        idleUntil("announcements") { list.childCount == 4 }
        assertEquals(listOf("Unit test", "Holiday on Friday"), (2 until 4).map { list.getChildAt(it).findViewById<TextView>(R.id.tvAnnouncementTitle).text.toString() })
        assertEquals("12 Sep 2025", list.getChildAt(2).findViewById<TextView>(R.id.tvAnnouncementDate).text.toString())
    }

    @Test
    fun aStudentWithNoRecordsSeesZeroAttemptsAndNoChartAndNoContinueButton() {
        signIn("arjun@example.com", "student123")
        controller = Robolectric.buildActivity(StudentHomeActivity::class.java).setup()
        idleUntil("dashboard") { text(R.id.tvLessonName).isNotEmpty() }
        // A student with no records shows 0 attempts, "-" for each figure and "Start Practicing"
        // as the lesson.
        assertEquals(listOf("0", "-", "-", "-", "-", "Start Practicing"),
            listOf(R.id.tvAttempt, R.id.tvFees, R.id.tvAttendancepercent, R.id.tvDoubts_one, R.id.tvDoubts_two, R.id.tvLessonName).map { text(it) })
        assertNull(activity.findViewById<LineChart>(R.id.chart1).data)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.continueButton).visibility)
    }

    @Test
    fun leavingTheDashboardBeforeItsFiguresComeIsFine() {
        signIn("ravi@example.com", "student123")
        synchronized(server) { // the figures come once the student has left
            Robolectric.buildActivity(StudentHomeActivity::class.java).setup().pause().stop().destroy()
        }
        // Once the lock is released, idles the main looper for about a second, so the late answers
        // reach a destroyed screen; the test passes if nothing throws.
        repeat(10) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
    }
}
