/*
 * Shows one single-choice challenge question with its body and four options in WebViews, and sends
 * the chosen answer to the server. newInstance packs the question, its position and the total into
 * arguments, and onViewCreated renders the content and wires the click handlers. Tapping an option
 * records its id and index and recolours the four WebViews. The first press of the submit button
 * reveals the solution, marks right and wrong choices and relabels the button; the second press
 * posts an EventBus event and sends the answer. The time reported comes from the activity-wide
 * runningTym and sendingTym pair, while timeTaken counts seconds of visibility per page.
 */
package com.talnenia.connect.ui.parent.practice.challenege

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.google.gson.GsonBuilder
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.model.practice.QuestionsItem
import com.talnenia.connect.model.practice.ReqStoreChallengeAnswer
import com.talnenia.connect.model.practice.RespStoreAnswer
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.practice.PracticeActivity
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.ChallengeQuestionsEvents
import com.talnenia.connect.utils.events.FinishChallengeQuestionEvents
import com.talnenia.connect.utils.events.PauseTimer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

/**
 * Must be created through newInstance, since onViewCreated force-reads the question from arguments
 * and throws when there is no arguments bundle.
 */
class ChallengeFragment : Fragment() {

    /**
     * Filled only by prepResponse with the request fields; reading it before that call throws
     * because it is lateinit.
     */
    private lateinit var map: HashMap<String, Any>
    /**
     * Set from arguments in onViewCreated; every click handler and answer method reads it, so none
     * of them may run before the view is created.
     */
    private lateinit var question_data: QuestionsItem
    /**
     * Holds the same key as the companion's QUESTION, and onViewCreated reads through this one, so
     * both must keep the value newInstance writes under.
     */
    private val QUESTION = "question_key"
    private val utils by inject<Utils>()
    private var timeTaken = 1
    /**
     * False until the first submit press reveals the answer; after that the next press advances
     * instead of revealing again.
     */
    private var loadNextQue = false
    private val detectHtml by inject<DetectHtml>()
    private val compositeDisposable = CompositeDisposable()
    val userService: UserService = ApiUtils.getUserService()
    /**
     * Last option id passed to prepResponse; it keeps its old value when that call gets null.
     */
    private var userResponseId = ""
    private val applicationDao by inject<ApplicationDao>()
    /**
     * Id of the option last tapped; callSetChallengeApi sends it as the only element of the
     * options list.
     */
    private var optId = ""
    /**
     * Index 0 to 3 of the tapped option, or -1 while nothing is chosen; setWrongAnswer indexes the
     * options with it, so it is called only when this is above -1.
     */
    private var setselected = -1
    /**
     * Position and total from arguments; when they are equal, e.g. newInstance(item, 5, 5), the
     * revealed page labels its button Finish and the next press posts the finish event.
     */
    private var pos = -1
    private var tot = -1

    companion object {
        private val QUESTION = "question_key"
        /**
         * The question goes in as a Serializable under QUESTION, the position under no and the
         * total under total; onViewCreated reads back the same three keys.
         */
        fun newInstance(dataitem: QuestionsItem, position: Int, totalsize: Int): ChallengeFragment {
            val args = Bundle()
            val fragment = ChallengeFragment()
            args.putSerializable(QUESTION, dataitem)
            args.putInt("no", position)
            args.putInt("total", totalsize)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_challenge, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments!!
        question_data = bundle.getSerializable(QUESTION) as QuestionsItem
        val no = bundle.getInt("no")
        requireView().findViewById<TextView>(R.id.tv_queNo).text = no.toString()

        pos = bundle.getInt("no")
        tot = bundle.getInt("total")

        // Stores this question's id in shared preferences, where it stays until another page
        // writes its own.
        Prefs.putString("questionid", question_data.questionId!!._id)
        val apiQue = question_data.questionId!!

        requireView().findViewById<Button>(R.id.challenge_submit_answer).typeface = utils.getRegularFont()


        // Each option needs a non-null entry with a non-null value at index 0 to 3, or these
        // lookups throw. Markup that detectHtml accepts is loaded as is, and anything else is
        // wrapped by utils.getHtmlString first. Both are Base64 encoded so that characters such as
        // # or % in the text reach the WebView intact.
        if (detectHtml.isHtml(apiQue.options!![0]!!.value)) {
            requireView().findViewById<WebView>(R.id.option1_html).loadData(
                    Base64.encodeToString(apiQue.options!![0]!!.value!!.toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
            )
        } else {
            requireView().findViewById<WebView>(R.id.option1_html).loadData(
                    Base64.encodeToString(utils.getHtmlString(apiQue.options!![0]!!.value!!).toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
            )
        }

        if (detectHtml.isHtml(apiQue.options!![1]!!.value)) {
            requireView().findViewById<WebView>(R.id.option2_html).loadData(
                    Base64.encodeToString(apiQue.options!![1]!!.value!!.toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
            )
        } else {
            requireView().findViewById<WebView>(R.id.option2_html).loadData(
                    Base64.encodeToString(utils.getHtmlString(apiQue.options!![1]!!.value!!).toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
            )
        }

        if (detectHtml.isHtml(apiQue.options!![2]!!.value)) {
            requireView().findViewById<WebView>(R.id.option3_html).loadData(
                    Base64.encodeToString(apiQue.options!![2]!!.value!!.toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
            )
        } else {
            requireView().findViewById<WebView>(R.id.option3_html).loadData(
                    Base64.encodeToString(utils.getHtmlString(apiQue.options!![2]!!.value!!).toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
            )
        }

        if (detectHtml.isHtml(apiQue.options!![3]!!.value)) {
            requireView().findViewById<WebView>(R.id.option4_html).loadData(
                    Base64.encodeToString(apiQue.options!![3]!!.value!!.toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
            )
        } else {
            requireView().findViewById<WebView>(R.id.option4_html).loadData(
                    Base64.encodeToString(utils.getHtmlString(apiQue.options!![3]!!.value!!).toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
            )
        }

        // The body follows the same rule as the options: raw if it is HTML, wrapped otherwise, and
        // it must be non-null.
        if (detectHtml.isHtml(apiQue.body)) {
            requireView().findViewById<WebView>(R.id.question_html).loadData(
                    Base64.encodeToString(apiQue.body!!.toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
            )
        } else {
            requireView().findViewById<WebView>(R.id.question_html).loadData(
                    Base64.encodeToString(utils.getHtmlString(apiQue.body!!).toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
            )
        }


        // Two-stage button: the first press reveals the answer and the second moves on, with
        // loadNextQue choosing the branch.
        requireView().findViewById<Button>(R.id.challenge_submit_answer).setOnClickListener {

            if (loadNextQue) {
                // One press moves on; the listener goes so that a second press neither posts
                // another event nor submits again.
                requireView().findViewById<Button>(R.id.challenge_submit_answer).setOnClickListener(null)
                // The choice rests on the label set in the reveal branch, so changing the Finish
                // text there means changing this check as well.
                if (requireView().findViewById<Button>(R.id.challenge_submit_answer).text == "Finish") {
                    EventBus.getDefault().post(FinishChallengeQuestionEvents())
                    callSetChallengeApi()
                } else {
                    // Both branches send the answer after posting their event, and because the
                    // listener is removed first, this runs once per page.
                    EventBus.getDefault().post(ChallengeQuestionsEvents())
                    callSetChallengeApi()
                    loadNextQue = true
                }
            } else {
                requireView().findViewById<RegularTextView>(R.id.solution_textView).visibility = View.VISIBLE
                // The solution must be non-null, and it is loaded without the HTML check used for
                // the body and the options.
                requireView().findViewById<WebView>(R.id.load_answer).loadData(
                        Base64.encodeToString(question_data.questionId!!.solution!!.toByteArray(), Base64.NO_WRAP),
                        "text/html; charset=UTF-8", "base64"
                )
                // Correct options are marked first; setWrongAnswer then paints the chosen option
                // only if it was wrong, and it is skipped when nothing was chosen.
                setRightAnswer()
                if (setselected > -1) {
                    setWrongAnswer()
                }
                loadNextQue = true
                if (pos == tot) {
                    requireView().findViewById<Button>(R.id.challenge_submit_answer).setText("Finish")
                } else {
                    requireView().findViewById<Button>(R.id.challenge_submit_answer).setText("Next")
                }

            }
        }

        // Each container tap highlights its own WebView, clears the other three and records that
        // option's id and index, so the last tap before submitting wins.
        requireView().findViewById<LinearLayout>(R.id.option1_click_web).setOnClickListener {
            makeSelection(requireView().findViewById(R.id.option1_html))
            makeDeselection(requireView().findViewById(R.id.option2_html))
            makeDeselection(requireView().findViewById(R.id.option3_html))
            makeDeselection(requireView().findViewById(R.id.option4_html))
            optId = question_data.questionId!!.options!![0]!!._id!!
            setselected = 0
        }

        requireView().findViewById<LinearLayout>(R.id.option2_click_web).setOnClickListener {
            makeDeselection(requireView().findViewById(R.id.option1_html))
            makeSelection(requireView().findViewById(R.id.option2_html))
            makeDeselection(requireView().findViewById(R.id.option3_html))
            makeDeselection(requireView().findViewById(R.id.option4_html))
            optId = question_data.questionId!!.options!![1]!!._id!!
            setselected = 1
        }

        requireView().findViewById<LinearLayout>(R.id.option3_click_web).setOnClickListener {
            makeDeselection(requireView().findViewById(R.id.option1_html))
            makeDeselection(requireView().findViewById(R.id.option2_html))
            makeSelection(requireView().findViewById(R.id.option3_html))
            makeDeselection(requireView().findViewById(R.id.option4_html))
            optId = question_data.questionId!!.options!![2]!!._id!!
            setselected = 2
        }

        requireView().findViewById<LinearLayout>(R.id.option4_click_web).setOnClickListener {
            makeDeselection(requireView().findViewById(R.id.option1_html))
            makeDeselection(requireView().findViewById(R.id.option2_html))
            makeDeselection(requireView().findViewById(R.id.option3_html))
            makeSelection(requireView().findViewById(R.id.option4_html))
            optId = question_data.questionId!!.options!![3]!!._id!!
            setselected = 3
        }
    }

    /**
     * This callback is used as the signal that the page is on screen. A visible call adds a
     * one-second ticker on the main thread that increments timeTaken, which starts at 1 rather
     * than 0; any call stops the ticker before, so only shown seconds count.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        // clear disposes the running ticker but leaves the container usable, so later visibility
        // changes can add new tickers to it.
        compositeDisposable.clear()
        // count the seconds spent on this question once it becomes visible
        if (menuVisible) {
            compositeDisposable.add(
                    Observable.interval(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                timeTaken++
                            }
            )
        }
        super.setMenuVisibility(menuVisible)
    }

    override fun onDestroy() {
        // Stops any running ticker so it does not keep incrementing timeTaken once the fragment is
        // destroyed.
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * setBackgroundResource can replace a view's padding with the padding of the new drawable, so
     * the four values are saved and written back; for example, padding of 16, 8, 16, 8 survives a
     * swap to a drawable that has its own padding.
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
     * Marks container 1 with option_clicked and resets the other three to rounded_border_textview;
     * setOption2 to setOption4 do the same for their own index.
     */
    private fun setOption1() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option1_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setOption2() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option2_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setOption3() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option3_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setOption4() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option4_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option1_click_web), R.drawable.rounded_border_textview)
    }

    /**
     * Requires setselected in 0 to 3. A wrong choice turns its WebView to the incorrect colour and
     * adds one to Constants.INCORRECT_COUNT, which lives outside this fragment and so keeps
     * counting across pages. A correct choice changes nothing here.
     */
    private fun setWrongAnswer() {
        val apiQue = question_data.questionId!!
        if (!apiQue.options!![setselected]!!.correct!!) {
            if (setselected == 0) {
                showIncorrect(requireView().findViewById(R.id.option1_html))
                Constants.INCORRECT_COUNT++
            } else if (setselected == 1) {
                showIncorrect(requireView().findViewById(R.id.option2_html))
                Constants.INCORRECT_COUNT++
            } else if (setselected == 2) {
                showIncorrect(requireView().findViewById(R.id.option3_html))
                Constants.INCORRECT_COUNT++
            } else if (setselected == 3) {
                showIncorrect(requireView().findViewById(R.id.option4_html))
                Constants.INCORRECT_COUNT++
            }
        }
    }

    /**
     * Each of the four options is checked on its own, so more than one is marked if several are
     * flagged correct. A correct option that was chosen gets the correct colour on its WebView;
     * any other correct option gets the show_right background on its container, which is made
     * visible first.
     */
    private fun setRightAnswer() {
        val apiQue = question_data.questionId!!
        if (apiQue.options!![0]!!.correct!!) {
            if (setselected == 0) {
                showCorrect(requireView().findViewById(R.id.option1_html))
            } else {
                requireView().findViewById<LinearLayout>(R.id.option1_click_web).visibility = View.VISIBLE
                setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option1_click_web), R.drawable.show_right)
            }
        }

        if (apiQue.options!![1]!!.correct!!) {
            if (setselected == 1) {
                showCorrect(requireView().findViewById(R.id.option2_html))
            } else {
                requireView().findViewById<LinearLayout>(R.id.option2_click_web).visibility = View.VISIBLE
                setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option2_click_web), R.drawable.show_right)
            }

        }

        if (apiQue.options!![2]!!.correct!!) {
            if (setselected == 2) {
                showCorrect(requireView().findViewById(R.id.option3_html))
            } else {
                requireView().findViewById<LinearLayout>(R.id.option3_click_web).visibility = View.VISIBLE
                setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option3_click_web), R.drawable.show_right)
            }
        }

        if (apiQue.options!![3]!!.correct!!) {
            if (setselected == 3) {
                showCorrect(requireView().findViewById(R.id.option4_html))
            } else {
                requireView().findViewById<LinearLayout>(R.id.option4_click_web).visibility = View.VISIBLE
                setViewBackgroundWithoutResettingPadding(requireView().findViewById<View>(R.id.option4_click_web), R.drawable.show_right)
            }
        }

    }

    /**
     * Builds the request map from the attempt id in preferences, this question's id, timeTaken as
     * the response time, and a JSON array holding the given id, or an empty array for null. For
     * example, optionId "a1" gives ["a1"]. It also posts PauseTimer and keeps the id in
     * userResponseId.
     */
    private fun prepResponse(optionId: String?) {
        EventBus.getDefault().post(PauseTimer())
        map = HashMap()
        val options = ArrayList<String>()
        if (optionId != null) {
            options.add(optionId)
        }
        val gson = GsonBuilder().create()
        val js = gson.toJsonTree(options).asJsonArray
        val practiceAttemptId = Prefs.getString("practiceattemptid", "")
        map["practiceAttemptId"] = practiceAttemptId
        val qid = question_data.questionId!!._id!!
        map["questionId"] = qid
        map["responseTime"] = timeTaken
        map["options"] = js
        if (optionId != null) {
            userResponseId = optionId
        }
    }

    /**
     * Sends the answer asynchronously. The response time is the activity-wide runningTym minus
     * sendingTym, and sendingTym then moves up so the next call measures from this send:
     * runningTym 95 with sendingTym 60 sends 35 and leaves sendingTym at 95.
     */
    fun callSetChallengeApi() {
        EventBus.getDefault().post(PauseTimer())
        val responseArray = arrayListOf<String>()
        val lastTym = PracticeActivity.runningTym - PracticeActivity.sendingTym
        PracticeActivity.sendingTym = PracticeActivity.runningTym
        val reqStoreanswer = ReqStoreChallengeAnswer()
        val token = "Bearer " + Prefs.getString("token", " ")
        responseArray.add(optId)
        reqStoreanswer.practiceAttemptId = Prefs.getString("practiceattemptid", "")
        reqStoreanswer.options = responseArray
        // This page's own question, not the id a neighbouring page created since has put in Prefs.
        reqStoreanswer.questionId = question_data.questionId!!._id
        reqStoreanswer.responseTime = lastTym
        reqStoreanswer.questionType = "SCQ"
        // Only problems are reported: a network failure shows its message, and a non-2xx response
        // is wrapped in HttpException for utils.errorMessage. A successful body is not read.
        userService.setChallengeAnswers(token, reqStoreanswer).enqueue(object : retrofit2.Callback<RespStoreAnswer> {
            override fun onFailure(call: Call<RespStoreAnswer>, t: Throwable) = utils.showError(t.message)
            override fun onResponse(call: Call<RespStoreAnswer>, response: Response<RespStoreAnswer>) {
                if (!response.isSuccessful) utils.showError(utils.errorMessage(HttpException(response)))
            }
        })
    }

    /**
     * Enables JavaScript, sets the selected colour as background only while a context is attached,
     * swaps in a client whose callbacks do nothing, and reloads the loaded content so it is shown
     * again on the new colour.
     */
    fun makeSelection(webview: WebView) {
        webview.settings.javaScriptEnabled = true
        context?.let { ContextCompat.getColor(it, R.color.selected_pratice_color) }?.let { webview.setBackgroundColor(it) }
        webview.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        webview.reload()
    }

    /**
     * Same steps as makeSelection with white, used to clear the options that were not chosen.
     */
    fun makeDeselection(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        context?.let { ContextCompat.getColor(it, R.color.white) }?.let { webView.setBackgroundColor(it) }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        webView.reload()
    }

    /**
     * Same steps with the incorrect colour; setWrongAnswer calls it on the chosen option when that
     * option is wrong.
     */
    fun showIncorrect(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        context?.let { ContextCompat.getColor(it, R.color.incorrect_color) }?.let { webView.setBackgroundColor(it) }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        webView.reload()
    }

    /**
     * Like the other colour helpers but leaves the JavaScript setting as it is, which is already
     * on when the option was tapped through makeSelection.
     */
    fun showCorrect(webView: WebView) {
        context?.let { ContextCompat.getColor(it, R.color.correct_color) }?.let { webView.setBackgroundColor(it) }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        webView.reload()
    }

}
