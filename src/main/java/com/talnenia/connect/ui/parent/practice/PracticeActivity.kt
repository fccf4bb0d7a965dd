/*
 * Runs a practice or a challenge by keeping a question index and replacing one page fragment
 * whenever a page posts an event on the EventBus. Each start resets the counters in Constants and
 * the companion clock; the pages update them and end() reads them for the closing message. A
 * one-second interval adds to runningTym unless a PauseTimer event has paused it. The pause lifts
 * once the next page's transaction has committed.
 */
package com.talnenia.connect.ui.parent.practice

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.talnenia.connect.data.model.quiz.QuestionPractice
import com.talnenia.connect.model.practice.QuestionsItem
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.practice.challenege.ChallengeFragment
import com.talnenia.connect.ui.parent.practice.fragments.PracticeQuestionMCQFragment
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.ChallengeQuestionsEvents
import com.talnenia.connect.utils.events.FinishChallengeQuestionEvents
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PauseTimer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_practice.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject

/**
 * A practice on a subtopic (extra "subtopicId") or the challenge of a subject (extra "subjectid"),
 * one question page at a time. After the last question it shows the counts and closes.
 */
class PracticeActivity : AppCompatActivity() {

    /**
     * These are static so the page fragments can read them. Every onCreate resets both to zero, so
     * two screens at once would share one clock.
     */
    companion object {
        /** Seconds run so far, without the pauses after a submission. */
        var runningTym = 0
        /** runningTym at the previous challenge answer. */
        var sendingTym = 0
    }

    private val viewModel: PracticeViewModel by inject()
    private val applicationDao: ApplicationDao by inject()
    private val utils: Utils by inject()
    private var practice: List<QuestionPractice> = listOf()
    private var challenge: List<QuestionsItem> = listOf()
    /**
     * Starts at -1 so that the first next() shows index 0.
     */
    private var current = -1
    private var paused = false
    private var timer: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice)
        tvPracticeTitle.text = intent.getStringExtra("title")
        runningTym = 0
        sendingTym = 0
        Constants.RIGHT_COUNT = 0
        Constants.INCORRECT_COUNT = 0
        applicationDao.clear()
        // Only one of beginPractice and beginChallenge runs per screen, so the other list stays
        // empty and total equals the loaded list's size.
        viewModel.practiceQuestions.observe(this) { practice = it; next() }
        viewModel.challengeQuestions.observe(this) { challenge = it; next() }
        viewModel.error.observe(this) { tvPracticeMessage.text = it }
        val subtopicId = intent.getStringExtra("subtopicId")
        if (subtopicId != null) viewModel.beginPractice(subtopicId)
        else viewModel.beginChallenge(intent.getStringExtra("subjectid") ?: "")
        // Ticks are observed on the main thread, the same thread on which runOnCommit clears
        // paused.
        timer = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (!paused) runningTym++ }
        EventBus.getDefault().register(this)
    }

    /** Shows the next question, or ends after the last; the clock runs again once it is on screen. */
    private fun next() {
        // Worked example with 3 practice questions: current goes from -1 to 0, 1 and 2, showing
        // pages 1 to 3. The fourth call makes it 3, equal to total, so end() runs.
        val total = practice.size + challenge.size
        // With no questions a message is shown and the screen stays open; current is not advanced.
        if (total == 0) {
            tvPracticeMessage.setText(R.string.practice_no_questions)
            return
        }
        current++
        if (current >= total) return end()
        // practice takes precedence: when it has items, challenge is never read. Page numbers are
        // 1-based.
        val page: Fragment = if (practice.isNotEmpty()) PracticeQuestionMCQFragment.newInstance(practice[current], current + 1)
        else ChallengeFragment.newInstance(challenge[current], current + 1, total)
        // as a pager marks the page on screen, which starts the page's own clock
        page.setMenuVisibility(true)
        // runOnCommit clears paused only once the new page is in place, so the seconds between a
        // submission and the next page are not counted.
        supportFragmentManager.beginTransaction().replace(R.id.flPracticeQuestion, page)
            .runOnCommit { paused = false }.commit()
    }

    private fun end() {
        // A practice shows its right and wrong counts; a challenge shows INCORRECT_COUNT against
        // its number of questions.
        utils.showMessage(
            if (practice.isNotEmpty()) getString(R.string.practice_finished, Constants.RIGHT_COUNT, Constants.INCORRECT_COUNT)
            else getString(R.string.challenge_finished, Constants.INCORRECT_COUNT, challenge.size)
        )
        finish()
    }

    @Subscribe
    fun onNextQuestion(event: NextQueEvent) = next()

    @Subscribe
    fun onNextChallengeQuestion(event: ChallengeQuestionsEvents) = next()

    /**
     * A challenge can end early through this event, before its last question.
     */
    @Subscribe
    fun onFinishChallenge(event: FinishChallengeQuestionEvents) = end()

    @Subscribe
    fun onPauseTimer(event: PauseTimer) {
        paused = true
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Disposing the interval stops the clock; otherwise its ticks would go on after the screen
        // closes.
        timer?.dispose()
        viewModel.disposeElements()
        super.onDestroy()
    }
}
