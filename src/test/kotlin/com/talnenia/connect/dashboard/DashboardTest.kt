package com.talnenia.connect.dashboard

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.degust.connect.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppTest
import com.talnenia.connect.ui.parent.announcements.AnnouncementActivity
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

    private var controller: ActivityController<*>? = null
    private val activity get() = controller!!.get() as android.app.Activity

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun open(type: Class<out android.app.Activity>) {
        controller = Robolectric.buildActivity(type).setup()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun dashboardShowsTheStudentsRecordsAndOpensAnnouncementsAndThePractice() {
        signIn("ravi@example.com", "student123")
        Prefs.putString("studied_id", "sub-math")
        Prefs.putString("subject_studied", "Mathematics")
        open(StudentHomeActivity::class.java)
        idleUntil("dashboard") { text(R.id.tvAttempt) == "3" }
        assertEquals("5500/-", text(R.id.tvFees))
        assertEquals("75%", text(R.id.tvAttendancepercent))
        assertEquals("2", text(R.id.tvDoubts_one))
        assertEquals("3", text(R.id.tvDoubts_two))
        assertEquals("Mathematics", text(R.id.tvLessonName))
        val scores = activity.findViewById<LineChart>(R.id.chart1).data.getDataSetByIndex(0) as LineDataSet
        assertEquals(listOf(0f to 12f, 1f to 9f, 2f to 15f), (0 until scores.entryCount).map { scores.getEntryForIndex(it).let { e -> e.x to e.y } })
        // the toggles after setData turn the default circles and values off
        assertEquals(false to false, scores.isDrawCirclesEnabled to scores.isDrawValuesEnabled)

        assertEquals("Mathematics", text(R.id.tvLessonSubHeading))
        activity.findViewById<View>(R.id.continueButton).performClick()
        val practice = shadowOf(activity).nextStartedActivity
        assertEquals(PracticeDetailsActivity::class.java.name, practice.component!!.className)
        assertEquals("sub-math", practice.getStringExtra("subjectid"))
        assertEquals("true", practice.getStringExtra("isFromDashboard"))
        activity.findViewById<View>(R.id.imgAnnouce).performClick()
        assertEquals(AnnouncementActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aStudentWithNoRecordsSeesZeroAttemptsAndNoChartAndNoContinueButton() {
        signIn("arjun@example.com", "student123")
        open(StudentHomeActivity::class.java)
        idleUntil("dashboard") { text(R.id.tvLessonName).isNotEmpty() }
        assertEquals("0", text(R.id.tvAttempt))
        assertEquals(listOf("-", "-", "-", "-"), listOf(R.id.tvFees, R.id.tvAttendancepercent, R.id.tvDoubts_one, R.id.tvDoubts_two).map { text(it) })
        assertEquals("Start Practicing", text(R.id.tvLessonName))
        assertNull(activity.findViewById<LineChart>(R.id.chart1).data)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.continueButton).visibility)
    }

    @Test
    fun announcementsListTheOrganisationsNoticesNewestFirst() {
        signIn("ravi@example.com", "student123")
        open(AnnouncementActivity::class.java)
        val list = activity.findViewById<LinearLayout>(R.id.llAnnouncements)
        idleUntil("announcements") { list.childCount == 4 }
        assertEquals(listOf("Unit test", "Holiday on Friday"), (2 until 4).map { list.getChildAt(it).findViewById<TextView>(R.id.tvAnnouncementTitle).text.toString() })
        assertEquals("12 Sep 2025", list.getChildAt(2).findViewById<TextView>(R.id.tvAnnouncementDate).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvAnnouncementsEmpty).visibility)
    }
}
