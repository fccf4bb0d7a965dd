/*
 * Builds the quiz's question-number grid. It reads the cached question list from Hawk, wraps each
 * question id in a QuestionNumber and hands the list to QuizStatusAdapter in a five-column grid.
 * Resume responses are loaded only when the "resumebar" preference is true, the same flag the
 * adapter checks.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.degust.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.QuestionNumber
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.persistance.dao.ApplicationDao

import kotlinx.android.synthetic.main.fragment_quiz_status.*

import org.koin.android.ext.android.inject

class QuizStatusFragment : Fragment() {
    private lateinit var mAdapter: QuizStatusAdapter
    /**
     * Resolved by Koin on first use and passed to the adapter for per-question status lookups.
     */
    private val applicationDao: ApplicationDao by inject()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quiz_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val quizData = Hawk.get<List<Question>>("quiz_data")
        val questionNumberList = ArrayList<QuestionNumber>()
        // Stays empty when resumebar is false, and the adapter does not read it in that case.
        var resumeData = ArrayList<RespResumeQuiz>()
        if (Prefs.getBoolean("resumebar", false)) {
            resumeData = Hawk.get<Any>("resume_data") as ArrayList<RespResumeQuiz>
        }
        // The order of quizData sets the grid order, and cells are numbered by position, so the
        // question at index 0 shows as 1.
        for (element in quizData) {
            val questionNumber = QuestionNumber()
            questionNumber.questionId = element.id
            questionNumberList.add(questionNumber)
        }
        // The click callback does nothing, so tapping a cell has no effect here. context!!
        // requires the fragment to be attached.
        mAdapter =
            QuizStatusAdapter(questionNumberList, applicationDao, resumeData, context!!, { })

        // With five columns, ten questions fill two rows.
        number_que.layoutManager = GridLayoutManager(context,5)
        number_que.adapter = mAdapter
    }
}
