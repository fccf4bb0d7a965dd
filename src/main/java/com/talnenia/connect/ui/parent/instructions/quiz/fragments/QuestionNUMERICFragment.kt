/*
 * Shows one numeric-answer quiz question on a pager page and records the answer the learner types.
 * onViewCreated reads the Bundle built by newInstance, renders the question body in a WebView,
 * refills any earlier answer from ApplicationDao or the resume responses, and then wires up the
 * answer field and the Next, Previous and review buttons. Every keystroke updates static fields on
 * QuizActivity and queues the answer in QuizActivity.offlineIdList and offlineAnswersMap. On Next
 * or Previous, the answer is sent through QuizFetchViewModel when QuizActivity.availability is
 * true, or kept queued otherwise; either way a status is saved in ApplicationDao and a
 * NextQueEvent or PreviousQueEvent is posted. A one-second tick controlled by setMenuVisibility
 * counts into timeTaken, which is sent as responseTime.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.Bundle
import android.util.Base64
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.google.gson.GsonBuilder
import com.like.LikeButton
import com.like.OnLikeListener
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.instructions.quiz.QuizActivity
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

class QuestionNUMERICFragment : Fragment() {
    private lateinit var question_data: Question
    /**
     * Resume data from the Bundle. Only responselist[0].responses is read, and only to refill the
     * answer when resuming.
     */
    lateinit var responselist: ArrayList<RespResumeQuiz>
    private val utils: Utils by inject()
    /**
     * Request body shared by prepNextResponse and prepPrevResponse. When queued offline, this same
     * instance goes into QuizActivity.offlineAnswersMap rather than a copy, so a later Next or
     * Previous on this page rewrites that queued entry as well.
     */
    private val map = HashMap<String, Any>()
    /**
     * Starts at 1 and is never reset, so time from repeat visits adds up. Shown for 5 s, left,
     * then shown for 3 s gives 1 + 5 + 3 = 9 as responseTime.
     */
    private var timeTaken: Int = 1
    private val compositeDisposable = CompositeDisposable()
    private val detectHtml: DetectHtml by inject()
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val applicationDao: ApplicationDao by inject()
    var clickCount = 0
    /**
     * Ids of questions already answered in the resumed attempt. It is checked before the field is
     * refilled from responselist.
     */
    lateinit var attemptedQuestionsList: List<String>


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_numeric, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments must be set, as newInstance does. The keys read here are the ones it writes.
        arguments!!.let {
            question_data = it.getSerializable(QUESTION) as Question
            requireView().findViewById<TextView>(R.id.tv_queNo).text = it.getInt("no").toString()
            responselist = it.getSerializable("option_list") as ArrayList<RespResumeQuiz>
            attemptedQuestionsList= it.getSerializable("answered_list") as ArrayList<String>

            requireView().findViewById<RelativeLayout>(R.id.que_next).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.que_prev).visibility = View.VISIBLE
            // JavaScript is on and a plain WebViewClient is set, so links in the question body
            // load inside this WebView instead of opening another app.
            requireView().findViewById<WebView>(R.id.question_html).settings.defaultFontSize = 17
            requireView().findViewById<WebView>(R.id.question_html).settings.javaScriptEnabled = true
            requireView().findViewById<WebView>(R.id.question_html).webViewClient =
                object : WebViewClient() {}
            // Cleared first and set again below only if a saved answer with status 1 or 5 exists,
            // so a value left by another question does not stay here.
            QuizActivity.storeAnswer = ""
            // Tapping the question number shows the optionId stored for this question, but only
            // when ApplicationDao returns a row for it.
            requireView().findViewById<TextView>(R.id.tv_queNo).setOnClickListener {
                val res = applicationDao.getQuestionStatusById(question_data.id)
                if (res != null) {
                    utils.showMessage(res.optionId)
                }
            }
            // The last question relabels Next as Finish. Position 1 hides Previous, because no
            // page comes before it.
            if (it.getBoolean("last_element")) {
                requireView().findViewById<TextView>(R.id.tvQueNext).text = "Finish"
            }
            if (it.getInt("no") == 1) {
                requireView().findViewById<RelativeLayout>(R.id.que_prev).visibility = View.GONE
            }
            requireView().findViewById<RegularTextView>(R.id.question_type).text =
                question_data.questionType
            // Shared QuizActivity state for the current question. The option list is emptied
            // because a numeric question has no choices.
            QuizActivity.storeQuestionId = question_data.id
            QuizActivity.storeQuestionType = question_data.questionType
            QuizActivity.flagQuestionId = question_data.id
            QuizActivity.flagQuestionType = question_data.questionType
            QuizActivity.storeOption.clear()
            val queData =
                applicationDao.getQuestionStatusById(question_data.id)
            if (queData != null) {
                // Status 1 is saved after a successful send and status 5 after a send error or
                // offline save, and both carry the typed answer in optionId. Rows written by the
                // review button use status 2 or 0 and are not refilled.
                if (queData.ques_status == 1 || queData.ques_status == 5) {
                    requireView().findViewById<EditText>(R.id.user_answer).setText(
                        queData.optionId,
                        TextView.BufferType.EDITABLE
                    )
                    QuizActivity.storeAnswer = queData.optionId
                }
            }
            requireView().findViewById<EditText>(R.id.user_answer).typeface = utils.getRegularFont()
            // When resuming, an answer found for this question in the first resume entry replaces
            // the one refilled above, because it is set later. storeAnswer is not updated here.
            // This path needs responselist to have at least one entry with non-null responses.
            if(Prefs.getBoolean("resumebar",false)){
                if(attemptedQuestionsList.contains(question_data.id)){
                    for(item in responselist[0].responses!!){
                        if(question_data.id==item!!.questionId){
                            requireView().findViewById<EditText>(R.id.user_answer).setText(item.answer.toString(), TextView.BufferType.EDITABLE)
                        }
                    }
                }
            }
            // The watcher is added after all refilling, so the setText calls above do not run
            // onTextChanged and queue nothing.
            requireView().findViewById<EditText>(R.id.user_answer)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Runs on every change, deletions included. The current text becomes
                        // QuizActivity's numerals answer and storeAnswer, and prepFinishResponse
                        // queues it. Clearing the field queues an empty answer.
                        QuizActivity.questionId = question_data.id
                        QuizActivity.questionType = "NUMERALSQUESTION"
                        QuizActivity.numeralsOption =
                            requireView().findViewById<EditText>(R.id.user_answer).text.toString()
                        prepFinishResponse(requireView().findViewById<EditText>(R.id.user_answer).text.toString())
                        QuizActivity.storeAnswer =
                            requireView().findViewById<EditText>(R.id.user_answer).text.toString()
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }

                })
            // Hidden until the send succeeds or fails or the answer is queued offline, so a second
            // tap cannot start another submission. clickCount is reset so that sendNextResp posts one
            // NextQueEvent for this tap.
            requireView().findViewById<RelativeLayout>(R.id.que_next).setOnClickListener {
                requireView().findViewById<RelativeLayout>(R.id.que_next).visibility =
                    View.INVISIBLE
                QuizActivity.questionId = question_data.id
                clickCount=0
                prepNextResponse(requireView().findViewById<EditText>(R.id.user_answer).text.toString())
            }
            // Previous hides itself just as Next does. It shows again when the send result
            // arrives, or at once when offline.
            requireView().findViewById<RelativeLayout>(R.id.que_prev).setOnClickListener {
                requireView().findViewById<RelativeLayout>(R.id.que_prev).visibility =
                    View.INVISIBLE
                QuizActivity.questionId = question_data.id
                prepPrevResponse(requireView().findViewById<EditText>(R.id.user_answer).text.toString())
            }
            // HTML bodies are loaded as they are, and plain text is wrapped by utils.getHtmlString
            // first. Both go in as base64, so a % or # in the text stays as it is.
            if (detectHtml.isHtml(question_data.body)) {
                requireView().findViewById<WebView>(R.id.question_html).loadData(
                    Base64.encodeToString(question_data.body.toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
                )
            } else {
                requireView().findViewById<WebView>(R.id.question_html).loadData(
                    Base64.encodeToString(utils.getHtmlString(
                        input = question_data.body
                    ).toByteArray(), Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64"
                )
            }
            // Status 2 marks the question for review, so the heart starts liked.
            if (applicationDao.queStatus(question_data.id) == 2) {
                requireView().findViewById<LikeButton>(R.id.saveReview).setLiked(true)
            }
            requireView().findViewById<LikeButton>(R.id.saveReview)
                .setOnLikeListener(object : OnLikeListener {
                    // Marking writes status 2 and unmarking writes status 0 for this question,
                    // both with optionId set to the text "null" instead of the typed answer.
                    override fun liked(likeButton: LikeButton) {
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = question_data.id
                        userResponse.ques_status = 2
                        userResponse.optionId = "null"
                        applicationDao.updateUserResponse(userResponse)
                    }

                    override fun unLiked(likeButton: LikeButton) {
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = question_data.id
                        userResponse.ques_status = 0
                        userResponse.optionId = "null"
                        applicationDao.updateUserResponse(userResponse)
                    }
                })
        }

    }

    companion object {
        private const val QUESTION = "question_key"
        /**
         * Packs everything onViewCreated reads into the arguments Bundle. position is the number
         * shown on the page; a value of 1 hides Previous.
         */
        fun newInstance(
            describable: Question, position: Int, lastElement: Boolean,
            respList: ArrayList<RespResumeQuiz>,attemptedQuestionList: ArrayList<String>
        ): QuestionNUMERICFragment {
            val min = QuestionNUMERICFragment()
            val args = Bundle()
            args.putSerializable(QUESTION, describable)
            args.putInt("no", position)
            args.putBoolean("last_element", lastElement)
            args.putSerializable("option_list", respList)
            args.putSerializable("answered_list", attemptedQuestionList)
            min.arguments = args
            return min
        }
    }

    /**
     * Starts a one-second tick that adds to timeTaken while this page is the visible one; hiding
     * the page stops it. A Next or Previous tap also stops it, until the page is shown again.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        // Clearing first means only one tick runs, even if this is called with true twice in a
        // row.
        compositeDisposable.clear()
        if (menuVisible) {
            val disposable =
                Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        timeTaken++
                    }
            compositeDisposable.add(disposable)
        }
        super.setMenuVisibility(menuVisible)
    }

    override fun onDestroy() {
        // Stops the tick so it does not keep running after the fragment is gone.
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Builds the response body, then sends or queues it and advances through sendNextResp. options
     * is always an empty JSON array. Example: a page shown for 7 s with 42 typed gives
     * responseTime 8 and answer "42". With availability true, the server result decides the saved
     * status. Otherwise the answer is saved with status 5 and queued, and the page advances at
     * once.
     */
    private fun prepNextResponse(optionData: String) {
        val arraylist = ArrayList<Any>()
        val gson = GsonBuilder().create()
        val myJson = gson.toJsonTree(arraylist)
        val opts = myJson.asJsonArray
        map["attemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = question_data.id
        map["questionType"] = question_data.questionType
        map["responseTime"] = timeTaken
        map["answer"] = optionData
        map["options"] = opts
        map["quizId"] = utils.getCurrentQuizId()
        if (QuizActivity.availability) {
            val oList = ArrayList<String>()
            oList.addAll(QuizActivity.offlineIdList)
            val mMap = HashMap<String, Any>()
            mMap.putAll(QuizActivity.offlineAnswersMap)
            // A queued copy of this question, such as one put there by typing, is removed from
            // both offlineIdList and offlineAnswersMap before the direct send. Copying, clearing
            // and refilling leaves the two collections as they were, minus this id.
            if (oList.contains(question_data.id)) {
                mMap.remove(question_data.id)
                oList.remove(question_data.id)
                QuizActivity.offlineIdList.clear()
                QuizActivity.offlineAnswersMap.clear()
                QuizActivity.offlineIdList.addAll(oList)
                QuizActivity.offlineAnswersMap.putAll(mMap)
                quizFetchViewModel.sendResponseToServer(map)
                val attemptResponse =
                    quizFetchViewModel.submittedResponse()
                // On success, status 1 is saved under the questionId in the result, NextQueEvent
                // is posted, and Next is shown again if the view still exists.
                attemptResponse.observe(this@QuestionNUMERICFragment) { success ->
                    if (success != null) {
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = success.questionId
                        userResponse.optionId = optionData
                        userResponse.ques_status = 1
                        applicationDao.updateUserResponse(userResponse)
                        sendNextResp()
                        if (view?.findViewById<RelativeLayout>(R.id.que_next) != null) {
                            requireView().findViewById<RelativeLayout>(R.id.que_next).visibility =
                                View.VISIBLE
                        }
                        if (!compositeDisposable.isDisposed) {
                            compositeDisposable.clear()
                        }
                    }
                }
                // On a send error the answer is kept locally with status 5 and the page does not
                // advance; Next shows again for another try.
                quizFetchViewModel.attemptIdError().observe(this@QuestionNUMERICFragment) { error ->
                    val userResponse = QuizUserResponse()
                    userResponse.ques_id = question_data.id
                    userResponse.optionId = optionData
                    userResponse.ques_status = 5
                    applicationDao.updateUserResponse(userResponse)
                    view?.findViewById<RelativeLayout>(R.id.que_next)?.visibility = View.VISIBLE
                }
            } else {
                // Same send and result handling as above, for a question that is not in the
                // offline queue.
                quizFetchViewModel.sendResponseToServer(map)
                val attemptResponse =
                    quizFetchViewModel.submittedResponse()
                attemptResponse.observe(this@QuestionNUMERICFragment) { success ->
                    if (success != null) {
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = success.questionId
                        userResponse.optionId = optionData
                        userResponse.ques_status = 1
                        applicationDao.updateUserResponse(userResponse)
                        sendNextResp()
                        if (view?.findViewById<RelativeLayout>(R.id.que_next) != null) {
                            requireView().findViewById<RelativeLayout>(R.id.que_next).visibility =
                                View.VISIBLE
                        }
                        if (!compositeDisposable.isDisposed) {
                            compositeDisposable.clear()
                        }
                    }
                }
                quizFetchViewModel.attemptIdError()
                    .observe(this@QuestionNUMERICFragment) { error ->
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = question_data.id
                        userResponse.optionId = optionData
                        userResponse.ques_status = 5
                        applicationDao.updateUserResponse(userResponse)
                        view?.findViewById<RelativeLayout>(R.id.que_next)?.visibility = View.VISIBLE
                    }
            }
        } else {
            // Offline: the answer is saved with status 5 and this fragment's map is queued under
            // the question id. The nested checks append the id only when it is absent, so
            // offlineIdList holds it once.
            val userResponse = QuizUserResponse()
            userResponse.ques_id = question_data.id
            userResponse.optionId = optionData
            userResponse.ques_status = 5
            applicationDao.updateUserResponse(userResponse)
            if (QuizActivity.offlineIdList.isNotEmpty()) {
                if (QuizActivity.offlineIdList.contains(question_data.id)) {
                    QuizActivity.offlineAnswersMap[question_data.id] = map
                } else {
                    QuizActivity.offlineIdList.add(question_data.id)
                    QuizActivity.offlineAnswersMap[question_data.id] = map
                }
            } else {
                QuizActivity.offlineIdList.add(question_data.id)
                QuizActivity.offlineAnswersMap[question_data.id] = map
            }
            // The page advances without waiting, since nothing was sent.
            sendNextResp()
            if (view?.findViewById<RelativeLayout>(R.id.que_next) != null) {
                requireView().findViewById<RelativeLayout>(R.id.que_next).visibility = View.VISIBLE
            }
        }
        // Runs right after the request is issued, before any result arrives, so seconds after the
        // tap are not counted. The tick starts again only when setMenuVisibility(true) is called.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    /**
     * Follows prepNextResponse, but uses the Previous button and sendPrevResp. The offline case
     * also differs: status 5 is set only when the field holds non-blank text, and otherwise the
     * status already in the new QuizUserResponse is written.
     */
    private fun prepPrevResponse(optionData: String) {
        val arraylist = ArrayList<Any>()
        val gson = GsonBuilder().create()
        val myJson = gson.toJsonTree(arraylist)
        val opts = myJson.asJsonArray
        map["attemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = question_data.id
        map["questionType"] = question_data.questionType
        map["responseTime"] = timeTaken
        map["answer"] = optionData
        map["options"] = opts
        map["quizId"] = utils.getCurrentQuizId()
        if (QuizActivity.availability) {
            val oList = ArrayList<String>()
            oList.addAll(QuizActivity.offlineIdList)
            val mMap = HashMap<String, Any>()
            mMap.putAll(QuizActivity.offlineAnswersMap)
            if (oList.contains(question_data.id)) {
                mMap.remove(question_data.id)
                oList.remove(question_data.id)
                QuizActivity.offlineIdList.clear()
                QuizActivity.offlineAnswersMap.clear()
                QuizActivity.offlineIdList.addAll(oList)
                QuizActivity.offlineAnswersMap.putAll(mMap)
                quizFetchViewModel.sendResponseToServer(map)
                val attemptResponse =
                    quizFetchViewModel.submittedResponse()
                // On success, status 1 is saved, then sendPrevResp posts PreviousQueEvent only if
                // sendPrev still allows it, and Previous is shown again.
                attemptResponse.observe(this@QuestionNUMERICFragment) { success ->
                    if (success != null) {
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = success.questionId
                        userResponse.optionId = optionData
                        userResponse.ques_status = 1
                        applicationDao.updateUserResponse(userResponse)
                        sendPrevResp()
                        if (view?.findViewById<RelativeLayout>(R.id.que_prev) != null) {
                            requireView().findViewById<RelativeLayout>(R.id.que_prev).visibility =
                                View.VISIBLE
                        }
                        if (!compositeDisposable.isDisposed) {
                            compositeDisposable.clear()
                        }
                    }
                }
                // A send error saves the answer with status 5 and shows Previous again, without
                // leaving the page.
                quizFetchViewModel.attemptIdError().observe(this@QuestionNUMERICFragment) { error ->
                    val userResponse = QuizUserResponse()
                    userResponse.ques_id = question_data.id
                    userResponse.optionId = optionData
                    userResponse.ques_status = 5
                    applicationDao.updateUserResponse(userResponse)
                    view?.findViewById<RelativeLayout>(R.id.que_prev)?.visibility = View.VISIBLE
                }
            } else {
                quizFetchViewModel.sendResponseToServer(map)
                val attemptResponse =
                    quizFetchViewModel.submittedResponse()
                attemptResponse.observe(this@QuestionNUMERICFragment) { success ->
                    if (success != null) {
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = success.questionId
                        userResponse.optionId = optionData
                        userResponse.ques_status = 1
                        applicationDao.updateUserResponse(userResponse)
                        sendPrevResp()
                        if (view?.findViewById<RelativeLayout>(R.id.que_prev) != null) {
                            requireView().findViewById<RelativeLayout>(R.id.que_prev).visibility =
                                View.VISIBLE
                        }
                        if (!compositeDisposable.isDisposed) {
                            compositeDisposable.clear()
                        }
                    }
                }
                quizFetchViewModel.attemptIdError()
                    .observe(this@QuestionNUMERICFragment) { error ->
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = question_data.id
                        userResponse.optionId = optionData
                        userResponse.ques_status = 5
                        applicationDao.updateUserResponse(userResponse)
                        view?.findViewById<RelativeLayout>(R.id.que_prev)?.visibility = View.VISIBLE
                    }
            }
        } else {
            val userResponse = QuizUserResponse()
            userResponse.ques_id = question_data.id
            userResponse.optionId = optionData
            // For "" or "   " the status line is skipped. For "3" the status becomes 5.
            if (requireView().findViewById<EditText>(R.id.user_answer).text.toString() != "" && requireView().findViewById<EditText>(
                    R.id.user_answer
                ).text.toString().isNotBlank()
            ) {
                userResponse.ques_status = 5
            }
            applicationDao.updateUserResponse(userResponse)
            // Same queueing as the offline Next path: the id is appended only if absent, and the
            // entry is this fragment's map.
            if (QuizActivity.offlineIdList.isNotEmpty()) {
                if (QuizActivity.offlineIdList.contains(question_data.id)) {
                    QuizActivity.offlineAnswersMap[question_data.id] = map
                } else {
                    QuizActivity.offlineIdList.add(question_data.id)
                    QuizActivity.offlineAnswersMap[question_data.id] = map
                }
            } else {
                QuizActivity.offlineIdList.add(question_data.id)
                QuizActivity.offlineAnswersMap[question_data.id] = map
            }
            sendPrevResp()
            if (view?.findViewById<RelativeLayout>(R.id.que_prev) != null) {
                requireView().findViewById<RelativeLayout>(R.id.que_prev).visibility = View.VISIBLE
            }
        }
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    /**
     * Called on each keystroke. It builds the same body as prepNextResponse in a new local map,
     * which hides the field, and queues it without sending. Typing 4 then 42 adds the id to
     * offlineIdList once and leaves the entry with answer "42".
     */
    private fun prepFinishResponse(optionData: String) {
        val map = HashMap<String, Any>()
        val arraylist = ArrayList<Any>()
        val gson = GsonBuilder().create()
        val myJson = gson.toJsonTree(arraylist)
        val opts = myJson.asJsonArray
        map["attemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = question_data.id
        map["questionType"] = question_data.questionType
        map["responseTime"] = timeTaken
        map["answer"] = optionData
        map["options"] = opts
        map["quizId"] = utils.getCurrentQuizId()
        if (QuizActivity.offlineIdList.contains(question_data.id)) {
            QuizActivity.offlineAnswersMap[question_data.id] = map
        } else {
            QuizActivity.offlineIdList.add(question_data.id)
            QuizActivity.offlineAnswersMap[question_data.id] = map
        }
    }

    /**
     * Both are set back to true each time setUserVisibleHint reports the page visible.
     */
    var sendNxt = true
    var sendPrev = true

    // Posts the next-question event only once until clickCount is reset
    fun sendNextResp() {
        // clickCount goes back to 0 only on a Next tap, so a later success callback for the same
        // tap posts nothing more.
        if (clickCount == 0) {
            clickCount++
            val event = NextQueEvent()
            EventBus.getDefault().post(event)
        }
    }

    /**
     * Posts PreviousQueEvent on the first call after the page becomes visible. Later calls are
     * ignored until setUserVisibleHint(true) resets sendPrev.
     */
    fun sendPrevResp() {
        if (sendPrev) {
            val event = PreviousQueEvent()
            EventBus.getDefault().post(event)
            sendPrev = false
        }
    }

    /**
     * Re-arms both send flags whenever the page becomes the visible one. clickCount is not touched
     * here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            sendNxt = true
            sendPrev = true
        }
    }
}
