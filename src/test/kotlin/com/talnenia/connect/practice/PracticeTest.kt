/*
 * Robolectric tests of the practice and challenge screens, signed in as the student account,
 * reading the question number, option backgrounds, global counters and the server's
 * "practiceAnswers" collection. With PracticeActivity, a subtopicId extra gives the practice flow
 * with submit_answer and a subjectid extra the challenge flow with challenge_submit_answer, where
 * one button both checks the answer and then moves on. Two @After methods destroy the activity and
 * reset RxJava hooks so a scheduler one test installs does not reach the next. The timing tests
 * swap the computation scheduler for clock before open, move time with tick, and read each page's
 * private timeTaken by reflection.
 */
package com.talnenia.connect.practice

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.degust.connect.R
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppTest
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.model.practice.QuestionsItem
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.practice.PracticeActivity
import com.talnenia.connect.ui.parent.practice.PracticeDetailsActivity
import com.talnenia.connect.ui.parent.practice.challenege.ChallengeFragment
import com.talnenia.connect.utils.Constants
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import katex.hourglass.`in`.mathlib.MathView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import server.str
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PracticeTest : AppTest() {

    /**
     * Nullable so close can run even for a test that never opened an activity.
     */
    private var controller: ActivityController<*>? = null
    /**
     * The controller is star-projected, so its activity is cast to Activity for the shared
     * helpers.
     */
    private val activity get() = controller!!.get() as android.app.Activity

    private fun open(type: Class<out android.app.Activity>, vararg extras: Pair<String, String>) {
        signIn("ravi@example.com", "student123")
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        extras.forEach { intent.putExtra(it.first, it.second) }
        controller = Robolectric.buildActivity(type, intent).setup()
    }

    @After
    fun close() {
        // Ends the activity after each test so its subscriptions and timers stop before the next
        // test.
        controller?.pause()?.stop()?.destroy()
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun click(id: Int) = view<View>(id).performClick()
    private fun number() = activity.findViewById<TextView>(R.id.tv_queNo)?.text?.toString()
    /**
     * Copies the collection while holding server's monitor, the same lock other tests hold when
     * they change server data.
     */
    private fun answers(): List<JsonObject> = synchronized(server) { server.col("practiceAnswers").map { it.asJsonObject } }
    private fun color(id: Int) = ContextCompat.getColor(activity, id)
    private val fragments get() = (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager
    private fun page() = fragments.findFragmentById(R.id.flPracticeQuestion)!!
    /**
     * A TestScheduler moves only when advanceTimeBy is called, so timers the activity starts on it
     * are frozen between ticks.
     */
    private val clock = TestScheduler()
    /**
     * After moving the clock, the main looper is drained so work posted to the main thread by the
     * timer runs before the assertion.
     */
    private fun tick(seconds: Long) = clock.advanceTimeBy(seconds, TimeUnit.SECONDS).also { shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Reads the page's private int field named timeTaken; renaming that field breaks these tests.
     */
    private fun seconds(page: androidx.fragment.app.Fragment) = page.javaClass.getDeclaredField("timeTaken").run { isAccessible = true; getInt(page) }
    private fun background(id: Int) = view<View>(id).let {
        // Options drawn as web views report the colour through their shadow; any other option view
        // must carry a ColorDrawable or the cast throws.
        if (it is android.webkit.WebView) shadowOf(it).backgroundColor else (it.background as android.graphics.drawable.ColorDrawable).color
    }

    @Test
    fun practiceStoresEachAnswerAndShowsWhetherItIsRight() {
        open(PracticeActivity::class.java, "subtopicId" to "st-lin", "title" to "Linear equations")
        idleUntil("first question") { number() == "1" }
        assertEquals("<html><body>Solve 2x + 3 = 7. What is x?</body></html>", view<MathView>(R.id.practiceMathViewQ).displayText)
        assertEquals("<html><body>4</body></html>", view<MathView>(R.id.practiceMathViewOption4).displayText)

        click(R.id.option1_click_web)
        click(R.id.submit_answer)
        idleUntil("stored answer") { answers().size == 1 }
        // The first option is wrong here; the stored answer records that and the option's id as
        // the one chosen.
        assertEquals(false, answers()[0].get("correct").asBoolean)
        assertEquals("q-lin1-a", answers()[0].getAsJsonArray("options")[0].asString)
        assertEquals(color(R.color.incorrect_color), background(R.id.practiceMathViewOption1))
        // The frame around the second option appears, marking it as the right answer.
        assertEquals(View.VISIBLE, view<View>(R.id.corrFrame_2).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.solution_textView).visibility)
        // After a submit the button reads Next, so the next click moves on rather than submitting
        // again.
        assertEquals("Next", view<Button>(R.id.submit_answer).text.toString())

        click(R.id.submit_answer)
        idleUntil("second question") { number() == "2" }
        click(R.id.option3_click_web)
        click(R.id.submit_answer)
        idleUntil("second answer") { answers().size == 2 }
        assertEquals(true, answers()[1].get("correct").asBoolean)
        assertEquals(color(R.color.correct_color), background(R.id.practiceMathViewOption3))
        assertEquals(View.GONE, view<View>(R.id.corrFrame_3).visibility)
        // Global counters: one right and one wrong after the two answers.
        assertEquals(1, Constants.RIGHT_COUNT)
        assertEquals(1, Constants.INCORRECT_COUNT)
    }

    @Test
    fun submitWithoutAnOptionShowsTheRightAnswerAndTheLastQuestionEndsThePractice() {
        open(PracticeActivity::class.java, "subtopicId" to "st-tri")
        idleUntil("question") { number() == "1" }
        click(R.id.submit_answer)
        // the store call still goes out, without a question id, and the server refuses it
        idleUntil("refused store") { ShadowLog.getLogsForTag("PracticeAns").any { it.msg == "APIResponseFail==400" } }
        // The refused store leaves the collection empty, yet the right answer is still shown.
        assertTrue(answers().isEmpty())
        assertEquals(View.VISIBLE, view<View>(R.id.corrFrame_2).visibility)
        assertEquals(0, Constants.RIGHT_COUNT + Constants.INCORRECT_COUNT)

        // On the last question the second click ends the practice.
        click(R.id.submit_answer)
        assertEquals("Practice finished: 0 right, 0 wrong", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun challengeStoresEachAnswerWithTheTimeSinceThePreviousOneAndFinishesOnTheLast() {
        open(PracticeActivity::class.java, "subjectid" to "sub-math")
        idleUntil("first question") { number() == "1" }
        click(R.id.option2_click_web)
        click(R.id.challenge_submit_answer)
        assertEquals("Next", view<Button>(R.id.challenge_submit_answer).text.toString())
        assertEquals(color(R.color.correct_color), background(R.id.option2_html))
        // Set directly: the stored responseTime is their difference, 95 - 80 = 15 seconds.
        PracticeActivity.runningTym = 95
        PracticeActivity.sendingTym = 80
        click(R.id.challenge_submit_answer)
        // The answer is stored on moving on and arrives separately, so both conditions are
        // awaited.
        idleUntil("second question") { number() == "2" && answers().size == 1 }
        assertEquals("q-lin1", answers()[0].str("questionId"))
        assertEquals(15, answers()[0].get("responseTime").asInt)
        assertEquals(true, answers()[0].get("correct").asBoolean)

        click(R.id.option1_click_web)
        click(R.id.challenge_submit_answer)
        assertEquals(color(R.color.incorrect_color), background(R.id.option1_html))
        // The first click showed the colours; this one moves to the third question and stores the
        // second answer.
        click(R.id.challenge_submit_answer)
        idleUntil("third question") { number() == "3" && answers().size == 2 } // the answers land in order
        // The third question is submitted with no option chosen, and the button turns to Finish.
        click(R.id.challenge_submit_answer)
        assertEquals("Finish", view<Button>(R.id.challenge_submit_answer).text.toString())
        click(R.id.challenge_submit_answer)
        assertTrue(activity.isFinishing)
        assertEquals("Challenge finished: 1 of 3 wrong", ShadowToast.getTextOfLatestToast())
        // The last answer may reach the server after the activity finishes, so the test waits for
        // it.
        idleUntil("all answers") { answers().size == 3 }
        assertEquals(listOf("q-lin1", "q-quad1", "q-tri1"), answers().map { it.str("questionId") })
        assertEquals(listOf(true, false, false), answers().map { it.get("correct").asBoolean })
    }

    @Test
    fun startingPracticeOnASubtopicRecordsTheSubjectStudied() {
        // Opens the subject page for a subject, marked as coming from the dashboard.
        open(PracticeDetailsActivity::class.java, "subjectid" to "sub-math", "isFromDashboard" to "true")
        idleUntil("subtopics") { view<TextView>(R.id.tvPracticeSubject).text.isNotEmpty() }
        assertEquals("Mathematics", view<TextView>(R.id.tvPracticeSubject).text.toString())
        click(R.id.tvSubtopicName)
        idleUntil("content") { view<TextView>(R.id.tvSubtopicContent).isShown }
        // Each content line of the subtopic is shown with a leading ▶ and joined by newlines.
        assertEquals("▶ Solving linear equations\n▶ Word problems", view<TextView>(R.id.tvSubtopicContent).text.toString())

        click(R.id.btnSubtopicPractice)
        // Starting practice records the subject's id and name in Prefs before the practice screen
        // is opened.
        assertEquals("sub-math", Prefs.getString("studied_id", ""))
        assertEquals("Mathematics", Prefs.getString("subject_studied", ""))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PracticeActivity::class.java.name, next.component!!.className)
        // The practice screen is started for the subtopic that was clicked.
        assertEquals("st-lin", next.getStringExtra("subtopicId"))
    }

    @Test
    fun aSubjectWithoutAChallengeSaysSo() {
        open(PracticeActivity::class.java, "subjectid" to "sub-sci")
        idleUntil("refusal") { view<TextView>(R.id.tvPracticeMessage).text.isNotEmpty() }
        // The server's refusal text is shown in the message view.
        assertEquals("No challenge for this subject", view<TextView>(R.id.tvPracticeMessage).text.toString())
    }

    @Test
    fun aQuestionCountsOnlyTheSecondsItIsShownAndStopsWhenItGoes() {
        // Installed before open so the timer the page starts uses clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        open(PracticeActivity::class.java, "subtopicId" to "st-lin")
        idleUntil("first question") { number() == "1" }
        val first = page()
        // as a pager does: swiped away for 5 s, then back for 2 s
        first.setMenuVisibility(false); tick(5); first.setMenuVisibility(true); tick(2)
        click(R.id.option1_click_web)
        click(R.id.submit_answer)
        idleUntil("stored answer") { answers().size == 1 }
        // The five seconds the page was hidden are not counted.
        assertEquals(3, answers()[0].get("responseTime").asInt)
        click(R.id.submit_answer)
        idleUntil("second question") { number() == "2" }
        // Once the page is gone its counter is fixed: three more seconds leave it unchanged.
        val counted = seconds(first)
        tick(3)
        assertEquals(counted, seconds(first))
    }

    @Test
    fun aStoredChoiceShownAgainIsSubmittedAsChosen() {
        signIn("ravi@example.com", "student123")
        synchronized(server) { // the questions come once the choice kept on the device is stored
            controller = Robolectric.buildActivity(PracticeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PracticeActivity::class.java).putExtra("subtopicId", "st-lin")).setup()
            // Stores option b of the first question as chosen in the local database while the
            // server is held, so the choice is in place before the questions arrive.
            get<ApplicationDao>().updateUserResponse(QuizUserResponse().apply { ques_id = "q-lin1"; ques_status = 1; optionId = "q-lin1-b" })
        }
        idleUntil("first question") { number() == "1" }
        // No option is clicked; the stored choice is what gets submitted.
        click(R.id.submit_answer)
        idleUntil("stored answer") { answers().size == 1 }
        assertEquals("q-lin1-b", answers()[0].getAsJsonArray("options")[0].asString)
        assertEquals(color(R.color.correct_color), background(R.id.practiceMathViewOption2))
        assertEquals(1, Constants.RIGHT_COUNT)
    }

    @Test
    fun aChallengeAnswerIsStoredForItsOwnQuestionAndOnce() {
        open(PracticeActivity::class.java, "subjectid" to "sub-math")
        idleUntil("first question") { number() == "1" }
        click(R.id.option2_click_web)
        click(R.id.challenge_submit_answer)
        // a pager makes the next page ahead of time
        val item = page().requireArguments().getSerializable("question_key") as QuestionsItem
        // Added with no container and a copy of the shown question whose id is changed, as a page
        // made ahead would be; submitting must still use the shown page's question.
        fragments.beginTransaction().add(ChallengeFragment.newInstance(item.copy(questionId = item.questionId!!.copy(_id = "q-quad1")), 2, 3), null).commitNow()
        click(R.id.challenge_submit_answer)
        idleUntil("second question") { number() == "2" && answers().size == 1 }
        // The stored answer carries the shown question's id, not the id of the page added above.
        assertEquals("q-lin1", answers()[0].str("questionId"))
        click(R.id.challenge_submit_answer)
        click(R.id.challenge_submit_answer)
        click(R.id.challenge_submit_answer)
        idleUntil("third question") { number() == "3" && answers().size == 2 }
        // The added page does not end the challenge early: after two stored answers it is on
        // question three and not finishing.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aRefusedChallengeAnswerIsReported() {
        open(PracticeActivity::class.java, "subjectid" to "sub-math")
        idleUntil("first question") { number() == "1" }
        // Empties the attempts collection under the lock, removing from the front until none
        // remain, so the server cannot find the running attempt.
        synchronized(server) { server.col("practiceAttempts").apply { while (size() > 0) remove(0) } }
        // Submit, then Next, which sends the answer that the server refuses.
        click(R.id.challenge_submit_answer)
        click(R.id.challenge_submit_answer)
        idleUntil("refusal") { ShadowToast.getTextOfLatestToast() == "No such challenge attempt" }
    }
}
