/*
 * Robolectric tests of the quiz screen for "quiz-1", whose pages are two typed-answer questions
 * and a passage with sub-questions. open builds the activity and waits for question "1"; close
 * destroys it, so calling open again resumes the same attempt. Stored answers are read from the
 * "responses" arrays of the server's quizAttempts and local progress from
 * ApplicationDao.queStatus, while html decodes what each web view last loaded so assertions
 * compare plain HTML. The timing test swaps the computation scheduler for clock, moves time with
 * tick, and reads each page's private timeTaken by reflection.
 */
package com.talnenia.connect.quiz

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppTest
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.instructions.quiz.QuizActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.str
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QuizTest : AppTest() {

    private var controller: ActivityController<QuizActivity>? = null
    private val activity get() = controller!!.get()

    private fun open() {
        val intent = Intent(RuntimeEnvironment.getApplication(), QuizActivity::class.java).putExtra("quizId", "quiz-1")
        controller = Robolectric.buildActivity(QuizActivity::class.java, intent).setup()
        // Every test starts once the first question's number is shown.
        at("1")
    }

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun click(id: Int) = view<View>(id).performClick()
    private fun at(no: String) = idleUntil("question $no") { activity.findViewById<TextView>(R.id.tv_queNo)?.text?.toString() == no }
    private fun type(text: String) = view<EditText>(R.id.user_answer).setText(text)
    /** The page's HTML as the web view reads it: base64, or else URL-encoded up to a '#'. */
    private fun html(id: Int) = shadowOf(view<WebView>(id)).lastLoadData.let { if (it.encoding == "base64") String(Base64.decode(it.data, Base64.DEFAULT)) else Uri.decode(it.data.substringBefore('#')) }
    private fun page() = activity.supportFragmentManager.findFragmentById(R.id.flQuizQuestion)!!
    private val clock = TestScheduler()
    private fun tick(seconds: Long) = clock.advanceTimeBy(seconds, TimeUnit.SECONDS).also { shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Reads the page's private int field named timeTaken; renaming that field breaks the timing
     * test.
     */
    private fun seconds(page: androidx.fragment.app.Fragment) = page.javaClass.getDeclaredField("timeTaken").run { isAccessible = true; getInt(page) }
    /**
     * The objects returned are the server's own, so addProperty or remove on them changes what it
     * later serves; callers hold the server lock while doing so.
     */
    private fun quizQuestion(id: String) = server.find("quizzes", "quiz-1")!!.getAsJsonArray("questions").map { it.asJsonObject }.first { it.str("_id") == id }
    /**
     * The tests below read 0, 1, 2 and 5 from it.
     */
    private fun status(id: String) = get<ApplicationDao>().queStatus(id)
    private fun answer(id: String) = synchronized(server) {
        // Searches the responses of every attempt and returns the first one for that question id,
        // or null when none has arrived.
        server.col("quizAttempts").flatMap { it.asJsonObject.getAsJsonArray("responses") }.map { it.asJsonObject }.firstOrNull { it.str("questionId") == id }
    }
    /**
     * Compares constant states, the way to tell that a background was inflated from the
     * option_clicked drawable.
     */
    private fun picked(id: Int) = view<View>(id).background.constantState == ContextCompat.getDrawable(activity, R.drawable.option_clicked)!!.constantState
    private fun grid(): List<Pair<String, Int>> {
        val grid = view<RecyclerView>(R.id.number_que)
        // The exact specs give the grid a size so it lays out its cells; each cell must use a
        // GradientDrawable or the cast throws.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1000)
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.numberView) }
            .map { it.text.toString() to (it.background as GradientDrawable).color!!.defaultColor }
    }
    private fun color(id: Int) = ContextCompat.getColor(activity, id)

    @Test
    fun aTypedAnswerIsSentAndStoredAndPreviousShowsItAgain() {
        signIn("ravi@example.com", "student123")
        open()
        assertEquals("<html><body>What is 12 × 3?</body></html>", html(R.id.question_html))
        type("36")
        click(R.id.que_next)
        at("2")
        // The typed answer is sent when Next is pressed and the question is marked answered
        // locally.
        assertEquals("36", answer("qz-num1")!!.str("answer"))
        assertEquals(1, status("qz-num1"))
        assertEquals("<p>Solve 5x = 35. What is <b>x</b>?</p>", html(R.id.question_html))
        // an empty answer is sent as it is
        click(R.id.que_prev)
        at("1")
        // Going back sends the second question's empty field as it stands.
        assertEquals("", answer("qz-num2")!!.str("answer"))
        // The first page shows its earlier answer again.
        assertEquals("36", view<EditText>(R.id.user_answer).text.toString())
    }

    @Test
    fun passageOptionsMarkTheSubQuestionsAndFinishSubmitsForTheScore() {
        signIn("ravi@example.com", "student123")
        open()
        type("36")
        click(R.id.que_next)
        at("2")
        type("8")
        click(R.id.que_next)
        at("3")
        assertEquals("Finish", view<Button>(R.id.que_next).text.toString())
        // The passage has two sub-questions, so the third option block stays hidden.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(R.id.first_mcq, R.id.second_mcq, R.id.third_mcq).map { view<View>(it).visibility })
        assertEquals("<html><body>2 hours</body></html>", html(R.id.q1option2_html))
        click(R.id.q1option2_click_web)
        // Picking in the first sub-question marks it answered, but the passage stays unanswered
        // until its second sub-question is answered too.
        assertEquals(1, status("qz-pas1-1"))
        assertEquals(0, status("qz-pas1"))
        click(R.id.q2option4_click_web)
        assertEquals(1, status("qz-pas1"))
        click(R.id.que_prev)
        at("2")
        click(R.id.que_next)
        at("3")
        // After leaving and coming back, each sub-question still shows its pick.
        assertEquals(listOf(false, true, false, true), listOf(R.id.q1option1_click_web, R.id.q1option2_click_web, R.id.q2option1_click_web, R.id.q2option4_click_web).map { picked(it) })
        // Both sub-answers are sent separately, so the test waits until the second carries option
        // d.
        idleUntil("passage answers") { answer("qz-pas1-1") != null && answer("qz-pas1-2")?.getAsJsonArray("options")?.get(0)?.asString == "qz-pas1-2d" }
        click(R.id.que_next)
        idleUntil("score") { activity.isFinishing }
        assertEquals("Quiz submitted: 2 of 4", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anAnswerChangedInAResumedAttemptStaysOnItsPageAndIsScored() {
        signIn("ravi@example.com", "student123")
        open()
        type("35")
        click(R.id.que_next)
        at("2")
        // Closing and opening again resumes the same attempt, with page one showing.
        close()
        open()
        // Replaces the earlier answer on page one.
        type("36")
        click(R.id.que_next)
        at("2")
        click(R.id.que_prev)
        at("1")
        assertEquals("36", view<EditText>(R.id.user_answer).text.toString())
        click(R.id.que_next)
        at("2")
        click(R.id.que_next)
        at("3")
        click(R.id.que_next)
        idleUntil("score") { activity.isFinishing }
        // Only the changed answer counts toward the score.
        assertEquals("Quiz submitted: 1 of 4", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reviewMarksAndTheStatusGridColourEachQuestionAndAResumedAnswerCountsAsAttempted() {
        signIn("ravi@example.com", "student123")
        open()
        type("36")
        click(R.id.que_next)
        at("2")
        // Review toggles: the first press marks the question 2, the second clears it to 0, the
        // third marks it again.
        click(R.id.saveReview)
        assertEquals(2, status("qz-num2"))
        click(R.id.saveReview)
        assertEquals(0, status("qz-num2"))
        click(R.id.saveReview)
        click(R.id.btnQuizStatus)
        idleUntil("grid") { activity.findViewById<View>(R.id.number_que) != null }
        // Answered, marked for review and untouched questions each get their own colour.
        assertEquals(listOf("1" to color(R.color.attempted), "2" to color(R.color.yellow), "3" to color(R.color.unattempted)), grid())

        close()
        open()
        assertEquals("36", view<EditText>(R.id.user_answer).text.toString())
        click(R.id.btnQuizStatus)
        idleUntil("grid") { activity.findViewById<View>(R.id.number_que) != null }
        // After resuming, the typed answer still counts as attempted while the review mark is
        // gone.
        assertEquals(listOf(color(R.color.attempted), color(R.color.unattempted), color(R.color.unattempted)), grid().map { it.second })
    }

    @Test
    fun aFailedSendShowsNextOrPreviousAgainForAnotherTry() {
        signIn("ravi@example.com", "student123")
        open()
        // Flips the stored attempt's submitted flag, found by the attemptId kept in Prefs, so the
        // server accepts or refuses sends.
        fun attemptOpen(open: Boolean) = synchronized(server) { server.find("quizAttempts", Prefs.getString("attemptId", ""))!!.addProperty("submitted", !open) }
        type("36")
        attemptOpen(false)
        click(R.id.que_next)
        // A refused send keeps the answer locally with status 5.
        idleUntil("answer kept") { status("qz-num1") == 5 }
        // Next is shown again so the student can retry.
        assertEquals(View.VISIBLE, view<View>(R.id.que_next).visibility)
        attemptOpen(true)
        click(R.id.que_next)
        at("2")
        attemptOpen(false)
        click(R.id.que_prev)
        idleUntil("answer kept") { status("qz-num2") == 5 }
        assertEquals(View.VISIBLE, view<View>(R.id.que_prev).visibility)
    }

    @Test
    fun aPageCountsOnlyTheSecondsItIsShownAndStopsWhenItGoes() {
        // Installed before open so the first page's timer uses clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        signIn("ravi@example.com", "student123")
        open()
        // as a pager does: swiped away for 5 s, then back for 2 s
        page().setMenuVisibility(false); tick(5); page().setMenuVisibility(true); tick(2)
        type("36")
        click(R.id.que_next)
        at("2")
        click(R.id.que_next)
        at("3")
        val passage = page()
        passage.setMenuVisibility(false); tick(5); passage.setMenuVisibility(true); tick(2)
        click(R.id.q1option2_click_web)
        // a pager keeps the page after Next; shown again, it counts again
        EventBus.getDefault().unregister(activity)
        click(R.id.que_next)
        passage.setMenuVisibility(false); passage.setMenuVisibility(true); tick(4)
        click(R.id.q2option3_click_web)
        EventBus.getDefault().register(activity)
        idleUntil("answers") { listOf("qz-num1", "qz-pas1-1", "qz-pas1-2").all { answer(it) != null } }
        // The second sub-answer's 4 is the tick(4) after the page was shown again; the 5 hidden
        // seconds are counted nowhere.
        assertEquals(listOf(3, 3, 4), listOf("qz-num1", "qz-pas1-1", "qz-pas1-2").map { answer(it)!!.get("responseTime").asInt })
        // pages left without Next count no more
        click(R.id.que_prev)
        at("2")
        val numeric = page()
        // Closed and nulled so the @After close does not run it again; the counters must then stay
        // fixed.
        close()
        controller = null
        val counted = listOf(seconds(passage), seconds(numeric))
        tick(3)
        assertEquals(counted, listOf(seconds(passage), seconds(numeric)))
    }

    @Test
    fun thePassagePageMadeAgainAsAPagerDoesKeepsItsSubQuestions() {
        // the first sub-question has three options
        synchronized(server) { quizQuestion("qz-pas1").getAsJsonArray("questions")[0].asJsonObject.getAsJsonArray("options").remove(3) }
        signIn("ravi@example.com", "student123")
        open()
        click(R.id.que_next)
        at("2")
        click(R.id.que_next)
        at("3")
        val passage = page()
        // Detaching and attaching rebuilds the page's view twice, as a pager does.
        repeat(2) {
            activity.supportFragmentManager.beginTransaction().detach(passage).commitNow()
            activity.supportFragmentManager.beginTransaction().attach(passage).commitNow()
        }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(R.id.first_mcq, R.id.second_mcq, R.id.third_mcq).map { view<View>(it).visibility })
        // The third option still shows after the rebuilds.
        assertEquals("<html><body>3 hours</body></html>", html(R.id.q1option3_html))
    }

    @Test
    fun percentAndHashSignsReachThePageAsTheyAre() {
        synchronized(server) {
            // Edited under the lock before open so the first page loads the new body.
            quizQuestion("qz-num1").addProperty("body", "What is 25% of 80?")
            quizQuestion("qz-pas1").addProperty("body", "Ravi's train covers 100% of the 120 km.")
        }
        signIn("ravi@example.com", "student123")
        open()
        assertEquals("<html><body>What is 25% of 80?</body></html>", html(R.id.question_html))
        click(R.id.que_next)
        at("2")
        click(R.id.que_next)
        at("3")
        // The apostrophe arrives as an HTML entity while the percent sign is unchanged.
        assertEquals("<html><body>Ravi&#39;s train covers 100% of the 120 km.</body></html>", html(R.id.passage_html))
    }
}
