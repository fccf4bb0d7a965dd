/*
 * Shows one practice multiple-choice question with its four options, lets the user pick one, and
 * on submit marks the answer, shows the solution and posts the response to the server. The
 * question arrives as a serialized argument from newInstance and is read in onViewCreated, which
 * also restores any stored choice. Each option tap goes through setOptionN for the highlight and
 * prepResponse, which rebuilds map and userResponseId; submit then reads those to colour the
 * options, bump the shared counters and send the request. A one-second interval counts how long
 * the page is visible, and that count is copied into map when an option is chosen.
 */
package com.talnenia.connect.ui.parent.practice.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.quiz.QuestionPractice
import com.talnenia.connect.model.practice.ReqStorePractice
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PauseTimer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import katex.hourglass.`in`.mathlib.MathView
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PracticeQuestionMCQFragment : Fragment() {

    private val utils: Utils by inject()

    companion object {
        private const val QUESTION = "question_key"

        // Puts the question under QUESTION and its display number under "no"; onViewCreated reads
        // both back and casts the question without a null check, so the fragment must be created
        // through this method.
        fun newInstance(describable: QuestionPractice, count: Int): PracticeQuestionMCQFragment {
            val fragment = PracticeQuestionMCQFragment()
            val args = Bundle()
            args.putSerializable(QUESTION, describable)
            args.putInt("no", count)
            args.putBoolean("last_element", false)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * 1-based position of the chosen option (1 to 4) and 0 while nothing is chosen; setRightAnswer
     * compares it with the correct option's position.
     */
    private var selectedPos: Int = 0
    private lateinit var questionData: QuestionPractice
    /**
     * Request fields for the current choice, replaced whole by prepResponse on every choice;
     * callStorePracticeApi reads it by key.
     */
    private lateinit var map: HashMap<String, Any>
    private val detectHtml: DetectHtml by inject()
    /**
     * False until the first submit tap; after that the button moves on to the next question
     * instead of marking again.
     */
    private var loadNextQue = false
    /**
     * Seconds shown, counted by the interval set up in setMenuVisibility.
     */
    private var timeTaken = 1
    private val compositeDisposable = CompositeDisposable()


    private val applicationDao: ApplicationDao by inject()

    /**
     * Id of the chosen option, or empty while none is chosen; compared with rightQueId to mark the
     * answer.
     */
    private var userResponseId = ""
    private var rightQueId = ""

    val userService: UserService = ApiUtils.userService

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_practice_question_mcq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        map = HashMap()
        questionData = arguments!!.getSerializable(QUESTION) as QuestionPractice
        view.findViewById<TextView>(R.id.tv_queNo).text = arguments!!.getInt("no").toString()
        // The loop keeps the last option flagged correct; if none is flagged, rightQueId stays
        // empty.
        rightQueId = ""
        for (e in questionData.options) {
            if (e.correct) {
                rightQueId = e.id
            }
        }

        view.findViewById<WebView>(R.id.question_html).settings.defaultFontSize = 17
        view.findViewById<WebView>(R.id.question_html).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.question_html).webViewClient = object : WebViewClient() {}
        view.findViewById<WebView>(R.id.option1_html).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.option1_html).webViewClient = object : WebViewClient() {}
        view.findViewById<WebView>(R.id.option2_html).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.option2_html).webViewClient = object : WebViewClient() {}
        view.findViewById<WebView>(R.id.option3_html).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.option3_html).webViewClient = object : WebViewClient() {}
        view.findViewById<WebView>(R.id.option4_html).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.option4_html).webViewClient = object : WebViewClient() {}

        // A stored choice is restored as a tap restores it: highlight, selectedPos and the
        // response.
        val queStatus = applicationDao.getQuestionStatusById(questionData.id)
        // Only status 1 restores a choice; the when compares optionId with each option id in order
        // and needs options[0] to options[3] to exist when earlier ids don't match.
        if (queStatus != null) {
            if (queStatus.ques_status == 1) {
                when (queStatus.optionId) {
                    questionData.options[0].id -> {
                        selectedPos = 1
                        setOption1()
                        prepResponse(questionData.options[0].id)
                    }
                    questionData.options[1].id -> {
                        selectedPos = 2
                        setOption2()
                        prepResponse(questionData.options[1].id)
                    }
                    questionData.options[2].id -> {
                        selectedPos = 3
                        setOption3()
                        prepResponse(questionData.options[2].id)
                    }
                    questionData.options[3].id -> {
                        selectedPos = 4
                        setOption4()
                        prepResponse(questionData.options[3].id)
                    }
                }
            }
        }
        view.findViewById<Button>(R.id.submit_answer).typeface = utils.getRegularFont();

        val optionHtml = arrayOf(
            view.findViewById<MathView>(R.id.practiceMathViewOption1),
            view.findViewById<MathView>(R.id.practiceMathViewOption2),
            view.findViewById<MathView>(R.id.practiceMathViewOption3),
            view.findViewById<MathView>(R.id.practiceMathViewOption4)
        )

        // One MathView per option, so the loop expects at most four options; plain text is wrapped
        // by utils.getHtmlString, while text detected as HTML is shown as it is.
        for (i in 0 until questionData.options.size) {
            if (detectHtml.isHtml(questionData.options[i].value)) {
                optionHtml[i].setDisplayText(questionData.options[i].value)
            } else {
                optionHtml[i].setDisplayText(utils.getHtmlString(questionData.options[i].value))
            }
        }
        if (detectHtml.isHtml(questionData.body)) {
            view.findViewById<MathView>(R.id.practiceMathViewQ).setDisplayText(questionData.body)
        } else {
            view.findViewById<MathView>(R.id.practiceMathViewQ).setDisplayText(utils.getHtmlString(questionData.body))
        }

        // The first tap reveals and marks the answer and turns the button into "Next"; every later
        // tap only posts NextQueEvent.
        view.findViewById<Button>(R.id.submit_answer).setOnClickListener {
            if (loadNextQue) {
                EventBus.getDefault().post(NextQueEvent())
                loadNextQue = true
            } else {
                view.findViewById<RegularTextView>(R.id.solution_textView).visibility = View.VISIBLE
                if (detectHtml.isHtml(questionData.solution)) {
                    view.findViewById<MathView>(R.id.practiceMathViewAnswer).setDisplayText(questionData.solution)
                } else {
                    view.findViewById<MathView>(R.id.practiceMathViewAnswer).setDisplayText(utils.getHtmlString(questionData.solution))
                }

                // setRightAnswer greens the chosen option when it is right, or shows the frame of
                // the right one; setWrongAnswer reds the chosen option when it is wrong.
                setRightAnswer()
                setWrongAnswer()
                EventBus.getDefault().post(PauseTimer())
                loadNextQue = true
                view.findViewById<Button>(R.id.submit_answer).text = "Next"
                // With no option chosen, map is still the empty one from onViewCreated, so
                // map["questionId"] is null rather than "" and the request is still sent, with
                // null fields.
                if (map["questionId"] != "") {
                    callStorePracticeApi()
                }
            }
        }
        // Indexes 0 to 3 here match the four click areas, so the question is expected to have four
        // options.
        view.findViewById<LinearLayout>(R.id.option1_click_web).setOnClickListener {
            selectedPos = 1
            setOption1()
            prepResponse(questionData.options[0].id)
        }
        view.findViewById<LinearLayout>(R.id.option2_click_web).setOnClickListener {
            selectedPos = 2
            setOption2()
            prepResponse(questionData.options[1].id)
        }

        view.findViewById<LinearLayout>(R.id.option3_click_web).setOnClickListener {
            selectedPos = 3
            setOption3()
            prepResponse(questionData.options[2].id)
        }
        view.findViewById<LinearLayout>(R.id.option4_click_web).setOnClickListener {
            selectedPos = 4
            setOption4()
            prepResponse(questionData.options[3].id)
        }
    }

    /**
     * A call with menuVisible true subscribes a one-second interval on the main thread, and any
     * call stops the one before, so only shown seconds count. timeTaken starts at 1, so after 5
     * shown seconds it reads 6.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        compositeDisposable.clear()
        if (menuVisible) {
            val disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { timeTaken++ }
            compositeDisposable.add(disposable)
        }
        super.setMenuVisibility(menuVisible)
    }

    /**
     * Clears the interval so it stops counting once the fragment is destroyed.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * responseTime is taken when the option is chosen, not when it is submitted: choosing at
     * timeTaken 6 and submitting at 12 sends 6. A null id leaves options empty and keeps the
     * previous userResponseId.
     */
    private fun prepResponse(id: String?) {
        map = HashMap()
        val listOfId: MutableList<String> = ArrayList()
        if (id != null) {
            listOfId.add(id) // set array id of option.
        }
        // Map all data
        map["practiceAttemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = questionData.id
        map["responseTime"] = timeTaken
        map["options"] = listOfId
        if (id != null) {
            userResponseId = id
        }


    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's, so the four values
     * are saved first and put back after.
     */
    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop

        v.setBackgroundResource(backgroundResId)

        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }


    /**
     * Each setOptionN highlights its option and paints the other three white, so only one looks
     * selected.
     */
    private fun setOption1() {
        makeSelection(requireView().findViewById(R.id.practiceMathViewOption1))
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption2))
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption3))
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption4))
    }

    private fun setOption2() {
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption1))
        makeSelection(requireView().findViewById(R.id.practiceMathViewOption2))
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption3))
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption4))

    }

    private fun setOption3() {
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption1))
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption2))
        makeSelection(requireView().findViewById(R.id.practiceMathViewOption3))
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption4))

    }

    private fun setOption4() {
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption1))
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption2))
        makeDeselection(requireView().findViewById(R.id.practiceMathViewOption3))
        makeSelection(requireView().findViewById(R.id.practiceMathViewOption4))

    }

    /**
     * Adds to the shared Constants.INCORRECT_COUNT only when a chosen option is wrong; with no
     * choice userResponseId is empty, matches no option id and nothing is counted.
     */
    private fun setWrongAnswer() {
        if (userResponseId != rightQueId) {

            if (userResponseId == questionData.options[0].id) {
                showIncorrect(requireView().findViewById(R.id.practiceMathViewOption1))
                Constants.INCORRECT_COUNT++
            } else if (userResponseId == questionData.options[1].id) {
                showIncorrect(requireView().findViewById(R.id.practiceMathViewOption2))
                Constants.INCORRECT_COUNT++
            } else if (userResponseId == questionData.options[2].id) {
                showIncorrect(requireView().findViewById(R.id.practiceMathViewOption3))
                Constants.INCORRECT_COUNT++
            } else if (userResponseId == questionData.options[3].id) {
                showIncorrect(requireView().findViewById(R.id.practiceMathViewOption4))
                Constants.INCORRECT_COUNT++
            }
        }
    }

    /**
     * If no option is flagged correct and none was chosen, both ids are empty and RIGHT_COUNT
     * still goes up by one.
     */
    private fun setRightAnswer() {
        if (userResponseId == rightQueId) {
            Constants.RIGHT_COUNT++
        }

        if (rightQueId == questionData.options[0].id) {
            if (selectedPos == 1)
                showCorrect(requireView().findViewById(R.id.practiceMathViewOption1))
            else {
                requireView().findViewById<RelativeLayout>(R.id.corrFrame_1).visibility = View.VISIBLE
            }
        } else if (rightQueId == questionData.options[1].id) {
            if (selectedPos == 2)
                showCorrect(requireView().findViewById(R.id.practiceMathViewOption2))
            else {
                requireView().findViewById<RelativeLayout>(R.id.corrFrame_2).visibility = View.VISIBLE
            }
        } else if (rightQueId == questionData.options[2].id) {
            if (selectedPos == 3)
                showCorrect(requireView().findViewById(R.id.practiceMathViewOption3))
            else {
                requireView().findViewById<RelativeLayout>(R.id.corrFrame_3).visibility = View.VISIBLE
            }
        } else if (rightQueId == questionData.options[3].id) {
            if (selectedPos == 4)
                showCorrect(requireView().findViewById(R.id.practiceMathViewOption4))
            else {
                requireView().findViewById<RelativeLayout>(R.id.corrFrame_4).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The four colour helpers do nothing when the fragment has no context.
     */
    fun makeSelection(mathView: MathView) {
        context?.let {
            mathView.setBackgroundColor(ContextCompat.getColor(it, R.color.selected_pratice_color))
        }
    }

    fun makeDeselection(mathView: MathView) {
        context?.let {
            mathView.setBackgroundColor(ContextCompat.getColor(it, R.color.white))
        }
    }

    fun showCorrect(mathView: MathView) {
        context?.let {
            mathView.setBackgroundColor(ContextCompat.getColor(it, R.color.correct_color))
        }
    }

    fun showIncorrect(mathView: MathView) {
        context?.let {
            mathView.setBackgroundColor(ContextCompat.getColor(it, R.color.incorrect_color))
        }
    }

    /**
     * Logs the outcome only; the UI has already been marked, so no branch changes it. The body can
     * be read once, so string() is called a single time.
     */
    private fun practiceResponseCallback() = object : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if (response.isSuccessful) {
                // A null body on a successful call is logged as an unauthorized user.
                if (call.isExecuted) {
                    if (response.body() != null) {
                        try {
                            val objects = JSONObject(response.body()!!.string())
                            if (objects.optBoolean("status")) {
                                Log.e("PracticeAns", "SuccessFullyAdded")
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else {
                        Log.e("PracticeAns", "UnAuthorizedUser==" + response.code())
                    }
                }
            } else {
                Log.e("PracticeAns", "APIResponseFail==" + response.code())
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Log.e("PracticeAns", "APIresponseFail" + t.localizedMessage)
        }
    }

    /**
     * Reads the token from Prefs for the Bearer header and copies the request fields from map with
     * nullable casts, so a missing key becomes null; practiceAttemptId is read again from utils,
     * not from map.
     */
    fun callStorePracticeApi() {
        val token = Prefs.getString("token", " ")
        val header = "Bearer $token"
        val practice = ReqStorePractice()
        practice.options = map["options"] as MutableList<String>?
        practice.practiceAttemptId = utils.getCurrentAttemptId()
        practice.questionId = map["questionId"] as String?
        practice.questionType = "MCQ"
        practice.responseTime = map["responseTime"] as Int?
        userService.storePracticeResponse(header, practice)
            .enqueue(practiceResponseCallback())
    }
}
