package com.talnenia.connect.ui.parent.instructions.quiz

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.data.model.quiz.RespQuiz
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuestionNUMERICFragment
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuestionPASSAGEFragment
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuizStatusFragment
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent
import kotlinx.android.synthetic.main.activity_quiz.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject

/**
 * A quiz (extra "quizId"), one question page at a time, with the status grid on demand. The last
 * page's Next submits the attempt and shows its score.
 */
class QuizActivity : AppCompatActivity() {

    companion object {
        /** Whether answers can be sent now; without a connection the pages queue them. */
        var availability = true
        var questionId = ""
        var questionType = ""
        var numeralsOption = ""
        var storeAnswer = ""
        var storeQuestionId = ""
        var storeQuestionType = ""
        var flagQuestionId = ""
        var flagQuestionType = ""
        val storeOption = ArrayList<String>()
        /** Answers kept on the device, by question id; sent before the attempt is submitted. */
        val offlineIdList = ArrayList<String>()
        val offlineAnswersMap = HashMap<String, Any>()
        /** The question types that have a page; others are not shown. */
        private val pages = listOf("NUMERIC", "PASSAGE")
    }

    private val viewModel: QuizFetchViewModel by inject()
    private val applicationDao: ApplicationDao by inject()
    private val utils: Utils by inject()
    private var questions: List<Question> = listOf()
    private var resume = ArrayList<RespResumeQuiz>()
    private val answered = ArrayList<String>()
    private var current = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        tvQuizTitle.text = intent.getStringExtra("title")
        offlineIdList.clear()
        offlineAnswersMap.clear()
        applicationDao.clear()
        viewModel.quiz.observe(this) { begin(it) }
        viewModel.result.observe(this) {
            utils.showMessage(getString(R.string.quiz_score, it.score, it.total))
            finish()
        }
        viewModel.error.observe(this) { tvQuizMessage.text = it }
        viewModel.startQuiz(intent.getStringExtra("quizId") ?: "")
        EventBus.getDefault().register(this)
    }

    /** Keeps the questions where the pages and the grid read them, each with an unanswered row. */
    private fun begin(quiz: RespQuiz) {
        questions = quiz.questions.filter { it.questionType in pages }
        if (questions.isEmpty()) return tvQuizMessage.setText(R.string.quiz_no_questions)
        resume = quiz.resume
        resume.firstOrNull()?.responses?.forEach { r ->
            if (r?.questionId != null && (!r.options.isNullOrEmpty() || !r.answer.isNullOrBlank())) answered.add(r.questionId)
        }
        Prefs.putBoolean("resumebar", resume.isNotEmpty())
        if (resume.isNotEmpty()) Hawk.put("resume_data", resume)
        Hawk.put("quiz_data", questions)
        for (question in questions) for (id in listOf(question.id) + question.questions.map { it.id }) {
            applicationDao.updateUserResponse(QuizUserResponse().apply { ques_id = id; optionId = "null" })
        }
        tvQuizTitle.text = quiz.name
        btnQuizStatus.visibility = View.VISIBLE
        btnQuizStatus.setOnClickListener {
            if (flQuizStatus.visibility == View.VISIBLE) flQuizStatus.visibility = View.GONE
            else {
                flQuizStatus.visibility = View.VISIBLE
                supportFragmentManager.beginTransaction().replace(R.id.flQuizStatus, QuizStatusFragment()).commit()
            }
        }
        show()
    }

    private fun show() {
        availability = utils.isConnectedToInternet()
        val question = questions[current]
        val last = current == questions.size - 1
        // the resumed answers, each replaced by the one stored since, as a page puts them over the stored one
        val resumed = ArrayList(resume.map { attempt -> attempt.copy(responses = attempt.responses?.map { r ->
            applicationDao.getQuestionStatusById(r?.questionId ?: "")?.takeIf { it.ques_status == 1 || it.ques_status == 5 }?.let { r?.copy(answer = it.optionId) } ?: r }) })
        val page: Fragment = if (question.questionType == "PASSAGE") QuestionPASSAGEFragment.newInstance(question, current + 1, last, resumed, answered)
        else QuestionNUMERICFragment.newInstance(question, current + 1, last, resumed, answered)
        // as a pager marks the page on screen, which starts the page's own clock
        page.setMenuVisibility(true)
        supportFragmentManager.beginTransaction().replace(R.id.flQuizQuestion, page).commit()
    }

    @Subscribe
    fun onNextQuestion(event: NextQueEvent) {
        if (current < questions.size - 1) {
            current++
            show()
        } else viewModel.submitQuiz(ArrayList(offlineAnswersMap.values))
    }

    @Subscribe
    fun onPreviousQuestion(event: PreviousQueEvent) {
        if (current > 0) {
            current--
            show()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        viewModel.disposeElements()
        super.onDestroy()
    }
}
