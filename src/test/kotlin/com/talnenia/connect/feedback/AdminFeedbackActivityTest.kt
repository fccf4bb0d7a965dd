/*
 * Walks the admin feedback survey end to end: open signs in as admin, clicks the feedback button
 * on the admin home and builds the survey activity from the intent that click started. Pages live
 * in a ViewPager2 whose fragments are found by the tag "f" plus the current position, so page()
 * always reads the page on screen. Every click is followed by a one-second main-looper idle so
 * page changes and request callbacks take effect. answers holds one action for each question page
 * in order, and the tests check the stored feedback document, the saved "feedback_time" and
 * whether the activity finishes.
 */
package com.talnenia.connect.feedback

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppTest
import com.talnenia.connect.admin.model.feedback.RespAdminFeedback
import com.talnenia.connect.admin.views.feedback.viewmodel.FeedbackViewModel
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackActivity
import com.talnenia.connect.admin.views.main.activity.AdminHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import server.obj
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdminFeedbackActivityTest : AppTest() {

    private lateinit var activity: AdminFeedbackActivity
    private lateinit var controller: ActivityController<AdminFeedbackActivity>
    /**
     * A getter, so it reads the new activity after a recreate.
     */
    private val pager get() = activity.findViewById<ViewPager2>(R.id.feedbackViewPager)
    private val next = R.id.btnNextQuestion

    /** Signs in as the admin and opens the survey the way the admin home does. */
    private fun open() {
        signIn("admin@example.com", "admin123")
        val home = Robolectric.buildActivity(AdminHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btnAdminFeedback).performClick()
        controller = Robolectric.buildActivity(AdminFeedbackActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        activity = controller.get()
        settle()
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Depends on the pager adapter tagging each page fragment "f" followed by its position.
     */
    private fun page(): View = activity.supportFragmentManager.findFragmentByTag("f${pager.currentItem}")!!.requireView()

    private fun click(id: Int) {
        page().findViewById<View>(id).performClick()
        settle()
    }

    /**
     * Clicks the child of the smiley row at the given index.
     */
    private fun smiley(index: Int) = page().findViewById<ViewGroup>(R.id.smileyFeedback).getChildAt(index).performClick()

    /** An answer for each of pages 1 to 8, in page order. */
    private val answers = listOf<() -> Unit>(
        { smiley(4) }, { smiley(3) }, { click(R.id.mcb2); click(R.id.mcb5) }, { click(R.id.mcb1) },
        { smiley(2) }, { smiley(4) }, { click(R.id.mcb3) }, { smiley(3) })

    /**
     * Writes the comment on the comments page, then finishes to move on to the submit page.
     */
    private fun comments(text: String) {
        page().findViewById<TextView>(R.id.etComments).text = text
        click(R.id.btnFinish)
    }

    private fun stored() = server.col("feedback").map { it.asJsonObject }

    @Test
    fun fullSurveyIsStoredWithEveryAnswerAndTheActivityCloses() {
        open()
        click(R.id.btnStartFeedback)
        answers.forEach { it(); click(next) }
        comments("Great support")
        // Start moves to page 1, the eight answers reach page 9, and finishing the comments
        // reaches page 10.
        assertEquals(10, pager.currentItem)
        click(R.id.btnSubmitFeedback)
        idleUntil("submit") { activity.isFinishing }
        val survey = stored().single()
        // Drops the generated fields so the remaining ones can be compared exactly.
        listOf("_id", "userId", "createdAt").forEach { survey.remove(it) }
        // The question answered with two checkboxes, mcb2 and mcb5, is stored as a JSON array of
        // both labels.
        val describe = server.gson.toJsonTree(listOf("High quality", "Good value for money"))
        assertEquals(obj("orgId" to "org-1", "recommend" to 5, "describe" to describe, "satisfaction" to "Somewhat satisfied",
            "meetNeeds" to "Extremely well", "valueForMoney" to "Average", "responsive" to "Extremely responsive",
            "howLongCustomer" to "Six months to a year", "quality" to "High quality", "comment" to "Great support"), survey)
        // The saved submit time must be within one minute of now.
        assertEquals(System.currentTimeMillis().toDouble(), Prefs.getLong("feedback_time", 0).toDouble(), 60_000.0)
    }

    @Test
    fun answersGivenBeforeARecreateAreSentToo() {
        open()
        click(R.id.btnStartFeedback)
        answers.take(3).forEach { it(); click(next) }
        activity = controller.recreate().get()
        settle()
        // Start puts the pager on page 1 and three answered pages bring it to 4; the recreated
        // activity comes back on that page and keeps the earlier answers.
        assertEquals(4, pager.currentItem)
        answers.drop(3).forEach { it(); click(next) }
        comments("Great support")
        click(R.id.btnSubmitFeedback)
        idleUntil("submit") { activity.isFinishing }
        val survey = stored().single()
        assertEquals(listOf("5", "Somewhat satisfied", "Great support"), listOf("recommend", "satisfaction", "comment").map { survey.get(it).asString })
    }

    @Test
    fun anAnswerWithoutAMessageStillClosesTheSurvey() {
        open()
        // Calls the finish callback straight through the static interface, skipping the pages.
        AdminFeedbackActivity.adminFeedbackInterface.onFinishFeedback()
        val lazy = AdminFeedbackActivity::class.java.getDeclaredField("feedbackViewModel\$delegate").apply { isAccessible = true }
        ((lazy.get(activity) as Lazy<*>).value as FeedbackViewModel).adminFeedbackResponse().let { it as MutableLiveData }.value = RespAdminFeedback()
        assertEquals(true, activity.isFinishing)
        assertEquals(System.currentTimeMillis().toDouble(), Prefs.getLong("feedback_time", 0).toDouble(), 60_000.0)
    }

    @Test
    fun unansweredPagesStayAndBlankCommentsGoAsOneSpace() {
        open()
        click(R.id.btnStartFeedback)
        answers.forEachIndexed { i, answer ->
            ShadowToast.reset()
            // On the page at index 2, which takes checkboxes, a box that is checked and then
            // unchecked counts as no answer.
            if (i == 2) { click(R.id.mcb1); click(R.id.mcb1) } // checked, then unchecked again
            click(next)
            // Next without an answer leaves the pager on the same page and shows a toast.
            assertEquals(i + 1, pager.currentItem)
            assertEquals(if (i == 2) "Please select one or more options" else "Select an option", ShadowToast.getTextOfLatestToast())
            answer()
            click(next)
            // Once answered, next moves on by one page.
            assertEquals(i + 2, pager.currentItem)
        }
        comments("   ")
        click(R.id.btnSubmitFeedback)
        idleUntil("submit") { activity.isFinishing }
        // A comment of only spaces is stored as a single space.
        assertEquals(" ", stored().single().get("comment").asString)
    }

    @Test
    fun backDoesNothingAndAServerErrorLeavesTheLastPageOpen() {
        open()
        // Back on the start page neither closes the activity nor changes the page.
        activity.onBackPressed()
        click(R.id.btnStartFeedback)
        answers.take(3).forEach { it(); click(next) }
        activity.onBackPressed()
        settle()
        // Back during the questions also leaves the pager on page 4.
        assertEquals(4, pager.currentItem)
        answers.drop(3).forEach { it(); click(next) }
        comments("")
        // No organisation saved: the server refuses the survey.
        Prefs.putString("my_organization", "")
        click(R.id.btnSubmitFeedback)
        // Waits until the refusal message shows up in the log under the activity's tag.
        idleUntil("refusal") { ShadowLog.getLogsForTag("AdminFeedbackActivityTAG").any { it.msg == "orgId is required" } }
        assertFalse(activity.isFinishing)
        assertEquals(10, pager.currentItem)
        assertEquals(0L, Prefs.getLong("feedback_time", 0))
        // After the refusal the last page stays open and nothing is saved, neither the time nor a
        // document.
        assertEquals(0, stored().size)
        // Once the organisation is back, submitting again from the same page succeeds.
        Prefs.putString("my_organization", "org-1")
        // Submitting again from page 10 stores exactly one survey.
        click(R.id.btnSubmitFeedback)
        idleUntil("submit") { activity.isFinishing }
        assertEquals(1, stored().size)
    }
}
