/*
 * Shows one passage question with up to four multiple-choice sub-questions, each with up to four
 * options, all rendered as HTML in WebViews, and records each tapped option both on the server and
 * in the local DAO. newInstance packs the question and its position into the arguments, and
 * onViewCreated unpacks them. onViewCreated then restores earlier highlights from the DAO, using
 * the sub-question id list that setUpOptionsText saves in Hawk, loads the content and wires the
 * taps. Each tap goes through a setqXoptionY highlighter and then prepResponse, which also
 * recomputes the passage's own answered status. setMenuVisibility runs a one-second counter while
 * the page is visible, and prepResponse reports that counter and resets it.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.orhanobut.hawk.Hawk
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
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

class QuestionPASSAGEFragment : Fragment() {

    /**
     * Argument key for the Question. newInstance writes the same literal, so the two must be
     * changed together.
     */
    private val QUESTION = "question_key"
    /**
     * Assigned from the arguments at the start of onViewCreated. Every handler and helper below
     * reads it, so none of them may run before that assignment.
     */
    private lateinit var questionData: Question
    private val utils: Utils by inject()
    /**
     * Seconds counted for the next response. It starts at 1, gains one per tick while the page is
     * visible, and prepResponse sends it as responseTime and then sets it to 0. Example: shown for
     * 5 ticks then tapped sends 6; 3 more ticks then another tap sends 3. Leaving the page does
     * not reset it, so time from several visits to the same instance adds up.
     */
    private var timeTaken = 1
    /**
     * Rebuilt as a new map on every prepResponse call, so no key carries over from an earlier
     * answer.
     */
    private lateinit var map :HashMap<String, Any>
    private val detectHtml: DetectHtml by inject()
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    /**
     * Ids of the sub-questions in display order. setUpOptionsText refills it and stores it in Hawk
     * under the passage id.
     */
    private val questionIdList: MutableList<String> = mutableListOf()
    private val applicationDao: ApplicationDao by inject()
    /**
     * Holds at most one interval subscription at a time, because setMenuVisibility clears it
     * before adding a new one.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * These two lists are filled in onViewCreated from the option_list and answered_list arguments
     * that newInstance stores. Each cast expects the argument to have been put there as an
     * ArrayList.
     */
    lateinit var responselist:ArrayList<RespResumeQuiz>
    lateinit var attemptedQuestionsList:List<String>


    /**
     * Only inflates the layout; all view lookups and wiring wait for onViewCreated, where
     * requireView() is available.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_passage, container, false)
    }

    /**
     * The Hawk list is read here before setUpOptionsText writes it at the end of this method. A
     * view therefore sees only a list stored by an earlier view of this passage, and nothing is
     * restored the first time the passage is shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when the fragment was created without an arguments bundle, and
        // the cast needs question_key to hold a Question, as newInstance stores it.
        questionData = requireArguments().getSerializable(QUESTION) as Question;
       // The "no" argument is the 1-based position passed to newInstance, shown here as the
       // question number.
       requireView().findViewById<RegularTextView>(R.id.tv_queNo).text = requireArguments().getInt("no").toString()

        // Both navigation buttons take their typeface from utils.getRegularFont.
        requireView().findViewById<Button>(R.id.que_next).setTypeface(utils.getRegularFont())
        requireView().findViewById<Button>(R.id.que_prev).setTypeface(utils.getRegularFont())

        responselist = requireArguments().getSerializable("option_list") as ArrayList<RespResumeQuiz>
        attemptedQuestionsList = requireArguments().getSerializable("answered_list") as ArrayList<String>

         // Publishes the passage's id and type on QuizActivity; each creation of this view
         // overwrites the values there.
         QuizActivity.flagQuestionId = questionData.id
         QuizActivity.flagQuestionType = questionData.questionType

        // Only the label changes on the last page; the Next tap posts the same NextQueEvent as on
        // any other page.
        if (requireArguments().getBoolean("last_element")) {
            requireView().findViewById<Button>(R.id.que_next).text = "Finish"
        }

       // The event is posted before the timer is cleared. The Previous handler below posts its
       // event without clearing the timer.
       requireView().findViewById<Button>(R.id.que_next).setOnClickListener {
            EventBus.getDefault().post(NextQueEvent())

            if (!compositeDisposable.isDisposed) {
                // Cleared, not disposed: the timer stops at the tap, and a later setMenuVisibility
                // call on this instance starts it again.
                compositeDisposable.clear()
            }
        }

        // Position 1 is the first page, so there is no earlier question to go back to and Previous
        // is removed from the layout.
        if (requireArguments().getInt("no") == 1) {
            requireView().findViewById<Button>(R.id.que_prev).visibility = View.GONE
        }


        // Shows the passage's questionType string as it is.
        requireView().findViewById<RegularTextView>(R.id.question_type).text = questionData.questionType

        requireView().findViewById<Button>(R.id.que_prev).setOnClickListener {
            EventBus.getDefault().post(PreviousQueEvent())
        }

        // Restore the previously selected option of each sub-question
        var attemptedQueList = Hawk.get<ArrayList<String>>(questionData.id)

        // Hawk.get returns null when no list is stored under the passage id. In this file only
        // setUpOptionsText writes that list, and it runs later in this method, so a first view
        // skips restoration.
        if (attemptedQueList != null) {
            // The stored list's size sets how many sub-questions are restored, each by its index
            // into questionData.questions; the ids in the list are not read. Example: a stored
            // list of three ids restores sub-questions 0, 1 and 2.
            for (item in (0 until attemptedQueList.size)) {
                // This inner loop runs once per option of the sub-question, and its index is not
                // used in the body. A sub-question with no options is skipped entirely.
                for (i in 0 until questionData.questions[item].options.size) {
                    // For sub-question 0, its DAO row holds the optionId that prepResponse saved
                    // on the last tap, and the first option slot whose id equals it is
                    // highlighted. options[0] is always present here, because the inner loop does
                    // not run for an empty option list.
                    if(item==0){
                        var optionUpdate = applicationDao.getQuestionStatusById(questionData.questions[0].id)
                        // The options are compared in order; an option past the sub-question's count
                        // reads as null and matches no stored id. The highlight is reapplied once per
                        // option of the sub-question, which leaves the same single option marked.
                        if((optionUpdate!!.optionId== questionData.questions[0].options[0].id).equals(true)){
                            setq1option1()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[0].options.getOrNull(1)?.id).equals(true)){
                            setq1option2()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[0].options.getOrNull(2)?.id).equals(true)){
                            setq1option3()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[0].options.getOrNull(3)?.id).equals(true)){
                            setq1option4()
                        }
                    }

                    // Same matching for the second sub-question, against its own DAO row and its
                    // own option ids.
                    if(item==1){
                        val optionUpdate= applicationDao.getQuestionStatusById(questionData.questions[1].id)
                        if((optionUpdate!!.optionId== questionData.questions[1].options[0].id).equals(true)){
                            setq2option1()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[1].options.getOrNull(1)?.id).equals(true)){
                            setq2option2()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[1].options.getOrNull(2)?.id).equals(true)){
                            setq2option3()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[1].options.getOrNull(3)?.id).equals(true)){
                            setq2option4()
                        }
                    }

                    // Third sub-question: index 2 in questionData.questions and the q3
                    // highlighters.
                    if(item==2){
                        val optionUpdate= applicationDao.getQuestionStatusById(questionData.questions[2].id)
                        if((optionUpdate!!.optionId== questionData.questions[2].options[0].id).equals(true)){
                            setq3option1()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[2].options.getOrNull(1)?.id).equals(true)){
                            setq3option2()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[2].options.getOrNull(2)?.id).equals(true)){
                            setq3option3()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[2].options.getOrNull(3)?.id).equals(true)){
                            setq3option4()
                        }
                    }

                    // Fourth sub-question. The layout has no views for a fifth, so an index above
                    // 3 matches none of these branches.
                    if(item==3){
                        val optionUpdate= applicationDao.getQuestionStatusById(questionData.questions[3].id)
                        if((optionUpdate!!.optionId== questionData.questions[3].options[0].id).equals(true)){
                            setq4option1()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[3].options.getOrNull(1)?.id).equals(true)){
                            setq4option2()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[3].options.getOrNull(2)?.id).equals(true)){
                            setq4option3()
                        }
                        else if((optionUpdate!!.optionId== questionData.questions[3].options.getOrNull(3)?.id).equals(true)){
                            setq4option4()
                        }
                    }

                }
            }
        }


        // Slot k of this list shows the body of sub-question k; setUpOptionsText indexes it by
        // sub-question position.
        var questionWebView: ArrayList<WebView> = ArrayList()
        questionWebView.add(requireView().findViewById(R.id.question1_html))
        questionWebView.add(requireView().findViewById(R.id.question2_html))
        questionWebView.add(requireView().findViewById(R.id.question3_html))
        questionWebView.add(requireView().findViewById(R.id.question4_html))

        // Option views of the first sub-question, where index i shows option i. The next three
        // lists follow the same pattern for sub-questions two to four.
        var questionOptionWebView1: ArrayList<WebView> = ArrayList()
        questionOptionWebView1.add(requireView().findViewById(R.id.q1option1_html))
        questionOptionWebView1.add(requireView().findViewById(R.id.q1option2_html))
        questionOptionWebView1.add(requireView().findViewById(R.id.q1option3_html))
        questionOptionWebView1.add(requireView().findViewById(R.id.q1option4_html))

        var questionOptionWebView2: ArrayList<WebView> = ArrayList()
        questionOptionWebView2.add(requireView().findViewById(R.id.q2option1_html))
        questionOptionWebView2.add(requireView().findViewById(R.id.q2option2_html))
        questionOptionWebView2.add(requireView().findViewById(R.id.q2option3_html))
        questionOptionWebView2.add(requireView().findViewById(R.id.q2option4_html))

        var questionOptionWebView3: ArrayList<WebView> = ArrayList()
        questionOptionWebView3.add(requireView().findViewById(R.id.q3option1_html))
        questionOptionWebView3.add(requireView().findViewById(R.id.q3option2_html))
        questionOptionWebView3.add(requireView().findViewById(R.id.q3option3_html))
        questionOptionWebView3.add(requireView().findViewById(R.id.q3option4_html))

        var questionOptionWebView4: ArrayList<WebView> = ArrayList()
        questionOptionWebView4.add(requireView().findViewById(R.id.q4option1_html))
        questionOptionWebView4.add(requireView().findViewById(R.id.q4option2_html))
        questionOptionWebView4.add(requireView().findViewById(R.id.q4option3_html))
        questionOptionWebView4.add(requireView().findViewById(R.id.q4option4_html))

        // Loads every sub-question body and option and saves the sub-question ids to Hawk. It
        // expects the five lists in the order built above.
        setUpOptionsText(questionWebView,questionOptionWebView1,questionOptionWebView2,questionOptionWebView3,questionOptionWebView4)

      // Each option tap first moves the highlight within its sub-question, then sends the option's
      // id and text with the sub-question's id, not the passage's. The option index is fixed per
      // listener, so the tapped slot needs a matching option in questionData.
      requireView().findViewById<LinearLayout>(R.id.q1option1_click_web).setOnClickListener {
            setq1option1()
            var optionId= questionData.questions[0].options[0].id
            var optionData= questionData.questions[0].options[0].value
            prepResponse(optionId,optionData,questionData.questions[0].id)
        }

       requireView().findViewById<LinearLayout>(R.id.q1option2_click_web).setOnClickListener {
            setq1option2()
            var optionId= questionData.questions[0].options[1].id
            var optionData= questionData.questions[0].options[1].value
            prepResponse(optionId,optionData,questionData.questions[0].id)
        }

       requireView().findViewById<LinearLayout>(R.id.q1option3_click_web).setOnClickListener {
            setq1option3()
            var optionId= questionData.questions[0].options[2].id
            var optionData= questionData.questions[0].options[2].value
            prepResponse(optionId,optionData,questionData.questions[0].id)
        }

       requireView().findViewById<LinearLayout>(R.id.q1option4_click_web).setOnClickListener {
            setq1option4()
            var optionId= questionData.questions[0].options[3].id
            var optionData= questionData.questions[0].options[3].value
            prepResponse(optionId,optionData,questionData.questions[0].id)
        }

      // The second sub-question's four slots map to questionData.questions[1] in the same way.
      requireView().findViewById<LinearLayout>(R.id.q2option1_click_web).setOnClickListener {
            setq2option1()
            var optionId= questionData.questions[1].options[0].id
            var optionData= questionData.questions[1].options[0].value
            prepResponse(optionId,optionData,questionData.questions[1].id)
        }

      requireView().findViewById<LinearLayout>(R.id.q2option2_click_web).setOnClickListener {
            setq2option2()
            var optionId= questionData.questions[1].options[1].id
            var optionData= questionData.questions[1].options[1].value
            prepResponse(optionId,optionData,questionData.questions[1].id)
        }

      requireView().findViewById<LinearLayout>(R.id.q2option3_click_web).setOnClickListener {
            setq2option3()
            var optionId= questionData.questions[1].options[2].id
            var optionData= questionData.questions[1].options[2].value
            prepResponse(optionId,optionData,questionData.questions[1].id)
        }

        requireView().findViewById<LinearLayout>(R.id.q2option4_click_web).setOnClickListener {
            setq2option4()
            var optionId= questionData.questions[1].options[3].id
            var optionData= questionData.questions[1].options[3].value
            prepResponse(optionId,optionData,questionData.questions[1].id)
        }

        // Third sub-question: the q3 containers map to questionData.questions[2].
        requireView().findViewById<LinearLayout>(R.id.q3option1_click_web).setOnClickListener {
            setq3option1()
            var optionId= questionData.questions[2].options[0].id
            var optionData= questionData.questions[2].options[0].value
            prepResponse(optionId,optionData,questionData.questions[2].id)
        }

        requireView().findViewById<LinearLayout>(R.id.q3option2_click_web).setOnClickListener {
            setq3option2()
            var optionId= questionData.questions[2].options[1].id
            var optionData= questionData.questions[2].options[1].value
            prepResponse(optionId,optionData,questionData.questions[2].id)
        }

        requireView().findViewById<LinearLayout>(R.id.q3option3_click_web).setOnClickListener {
            setq3option3()
            var optionId= questionData.questions[2].options[2].id
            var optionData= questionData.questions[2].options[2].value
            prepResponse(optionId,optionData,questionData.questions[2].id)
        }

        requireView().findViewById<LinearLayout>(R.id.q3option4_click_web).setOnClickListener {
            setq3option4()
            var optionId= questionData.questions[2].options[3].id
            var optionData= questionData.questions[2].options[3].value
            prepResponse(optionId,optionData,questionData.questions[2].id)
        }

        // Fourth sub-question: the q4 containers map to questionData.questions[3], the last group
        // the layout provides.
        requireView().findViewById<LinearLayout>(R.id.q4option1_click_web).setOnClickListener {
            setq4option1()
            var optionId= questionData.questions[3].options[0].id
            var optionData= questionData.questions[3].options[0].value
            prepResponse(optionId,optionData,questionData.questions[3].id)
        }

        requireView().findViewById<LinearLayout>(R.id.q4option2_click_web).setOnClickListener {
            setq4option2()
            var optionId= questionData.questions[3].options[1].id
            var optionData= questionData.questions[3].options[1].value
            prepResponse(optionId,optionData,questionData.questions[3].id)
        }

        requireView().findViewById<LinearLayout>(R.id.q4option3_click_web).setOnClickListener {
            setq4option3()
            var optionId= questionData.questions[3].options[2].id
            var optionData= questionData.questions[3].options[2].value
            prepResponse(optionId,optionData,questionData.questions[3].id)
        }

        requireView().findViewById<LinearLayout>(R.id.q4option4_click_web).setOnClickListener {
            setq4option4()
            var optionId= questionData.questions[3].options[3].id
            var optionData= questionData.questions[3].options[3].value
            prepResponse(optionId,optionData,questionData.questions[3].id)
        }

        // Bodies that DetectHtml does not see as HTML are wrapped with utils.getHtmlString before
        // loading. Both paths load UTF-8 HTML as base64, so a % or # in the text stays as it is.
        if (detectHtml.isHtml(questionData.body)) {
            requireView().findViewById<WebView>(R.id.passage_html).loadData(Base64.encodeToString(questionData.body.toByteArray(), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64")
        } else {
            requireView().findViewById<WebView>(R.id.passage_html).loadData(Base64.encodeToString(utils.getHtmlString(questionData.body).toByteArray(), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64")


        }
    }

    /**
     * Fills the WebViews for each sub-question and its options in index order, and shows each
     * sub-question's container once it has at least one option. Each body and option value gets
     * the same check as the passage: it is sent as is when DetectHtml calls it HTML, otherwise it
     * is wrapped by utils.getHtmlString, and then it is base64-encoded as UTF-8. Example: two
     * sub-questions with three options each fill question1 and question2, three option views each,
     * and show first_mcq and second_mcq.
     */
    private fun setUpOptionsText(questionWebView:List<WebView>,optionList1:List<WebView>,optionList2:List<WebView>,optionList3:List<WebView>,optionList4:List<WebView>){
        questionIdList.clear()
        for (item in (0 until questionData.questions.size)) {
            questionIdList.add(questionData.questions[item].id)
            // The sub-question's body goes to the question WebView at the same index.
            if (detectHtml.isHtml(questionData.questions[item].body)) {
                questionWebView[item].loadData(Base64.encodeToString(questionData.questions[item].body.toByteArray(), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64")
            }
            else {
                questionWebView[item].loadData(Base64.encodeToString(utils.getHtmlString(questionData.questions[item].body).toByteArray(), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64")
            }
            // Here item picks both the option list and the container to show, and i picks the
            // option view within that list.
            for (i in 0 until questionData.questions[item].options.size) {
                if (item == 0) {
                    if (detectHtml.isHtml(questionData.questions[0].options[i].value)) {
                        optionList1[i].loadData(Base64.encodeToString(questionData.questions[0].options[i].value.toByteArray(), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64")
                    }   else {
                        optionList1[i].loadData(
                            Base64.encodeToString(utils.getHtmlString(questionData.questions[0].options[i].value).toByteArray(), Base64.NO_WRAP),
                            "text/html; charset=UTF-8",
                            "base64"
                        )
                    }
                    // Set again on each pass of the option loop, which changes nothing further. A
                    // sub-question without options never reaches this line, so first_mcq keeps
                    // whatever visibility the layout gives it.
                    requireView().findViewById<LinearLayout>(R.id.first_mcq).visibility = View.VISIBLE
                }
                if (item == 1) {
                    if (detectHtml.isHtml(questionData.questions[1].options[i].value)) {
                       optionList2[i].loadData(Base64.encodeToString(questionData.questions[1].options[i].value.toByteArray(), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64")
                    }
                    else {
                       optionList2[i].loadData(
                            Base64.encodeToString(utils.getHtmlString(questionData.questions[1].options[i].value).toByteArray(), Base64.NO_WRAP),
                            "text/html; charset=UTF-8",
                            "base64"
                        )
                    }
                     requireView().findViewById<LinearLayout>(R.id.second_mcq).visibility = View.VISIBLE
                }

                if (item == 2) {
                    if (detectHtml.isHtml(questionData.questions[2].options[i].value)) {
                        optionList3[i].loadData(Base64.encodeToString(questionData.questions[2].options[i].value.toByteArray(), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64")
                    }
                    else {
                        optionList3[i].loadData(
                            Base64.encodeToString(utils.getHtmlString(questionData.questions[2].options[i].value).toByteArray(), Base64.NO_WRAP),
                            "text/html; charset=UTF-8",
                            "base64"
                        )
                    }
                     requireView().findViewById<LinearLayout>(R.id.third_mcq).visibility = View.VISIBLE
                }
                if (item == 3) {
                    if (detectHtml.isHtml(questionData.questions[3].options[i].value)) {
                       optionList4[i].loadData(Base64.encodeToString(questionData.questions[3].options[i].value.toByteArray(), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64")
                    }
                    else {
                        optionList4[i].loadData(
                            Base64.encodeToString(utils.getHtmlString(questionData.questions[3].options[i].value).toByteArray(), Base64.NO_WRAP),
                            "text/html; charset=UTF-8",
                            "base64"
                        )
                    }
                    requireView().findViewById<LinearLayout>(R.id.fourth_mcq).visibility = View.VISIBLE
                }

            }
        }
        // The list of sub-question ids is saved under the passage id, and onViewCreated reads it
        // back on a later view. questionIdList is a field, cleared above so each call saves one id
        // per sub-question.
        Hawk.put(questionData.id, questionIdList)
    }

    /**
     * Reports one tapped option to the server, records it locally for the sub-question, and then
     * sets the passage's own status from all of its sub-questions.
     */
    private fun prepResponse(optionId: String,optionData:String,questionId:String) {
        map = HashMap<String, Any>()
        val option: MutableList<String> = ArrayList()
        option.add(optionId)
        // Wraps the single option id in a JSON array under the options key; for example, an id of
        // o7 becomes ["o7"].
        val gson = GsonBuilder().create()
        val myCustomArray: JsonArray = gson.toJsonTree(option).asJsonArray

        map["attemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = questionId
        // Every sub-question answer is sent as "MCQ", whatever the passage's own questionType is.
        map["questionType"] = "MCQ"
        // Seconds counted by the visible-page timer since the last reset, plus the initial 1 if
        // this is the first answer from this instance.
        map["responseTime"] = timeTaken
        map["options"] = myCustomArray
        map["answer"] = optionData
        map["quizId"] = utils.getCurrentQuizId()

        // After the view model sends the map, timeTaken restarts from 0, so the next answer
        // reports only the seconds that follow this one.
        quizFetchViewModel.sendResponseToServer(map)
        timeTaken = 0


        // Local record for the sub-question: status 1 marks it answered, and onViewCreated later
        // compares optionId with the option ids to restore the highlight.
        val userResponse = QuizUserResponse()
        userResponse.ques_id = questionId
        userResponse.ques_status = 1
        userResponse.optionId = optionId
        applicationDao.updateUserResponse(userResponse)

        // Runs after the sub-question's own update, so the current answer already counts. Example:
        // with three sub-questions and one answered earlier, this tap makes two, one still reads
        // 0, and the passage row gets 0. A tap in the third sub-question then gives 1.
        var allAttempted=true
        for (attempt in questionData.questions){
            if(applicationDao.queStatus(attempt.id)==0){
                allAttempted=false
            }
        }

        if(allAttempted){
            // Both branches look up the passage's own row by the passage id and need that row to
            // exist. Only ques_status changes before the row is written back.
            var queUpdate = applicationDao.getQuestionStatusById(questionData.id)
            queUpdate!!.ques_status=1
            applicationDao.updateUserResponse(queUpdate!!)
        }
        else{
            var queUpdate = applicationDao.getQuestionStatusById(questionData.id)
            queUpdate!!.ques_status=0
            applicationDao.updateUserResponse(queUpdate!!)
        }
    }

    /**
     * Used as the page-visibility signal. Each call stops the running interval, and a visible call
     * starts a new one that adds one to timeTaken per tick. timeTaken itself is not reset here.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        // Any running interval stops here, so the page counts only while it is shown, with one
        // interval at a time.
        compositeDisposable.clear()
        if (menuVisible) {
            // The ticks are delivered on the main thread, the same thread as the click handlers,
            // so timeTaken is read and reset without crossing threads.
            val disposable: Disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    timeTaken++
                }
            compositeDisposable.add(disposable)
        }

        // super is called after the timer is set up, so the base Fragment still handles its own
        // menu-visibility state.
        super.setMenuVisibility(menuVisible)
    }

    /**
     * clear disposes the interval, so it stops counting once the fragment is destroyed.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * Packs everything onViewCreated reads into the arguments bundle, so the keys here must
         * match the ones read there. position is shown as the question number, and a position of 1
         * hides Previous. lastElement relabels Next as Finish.
         */
        fun newInstance(
            describable: Question, position: Int,
            lastElement: Boolean,
            respList:ArrayList<RespResumeQuiz>,
            attemptedQuestionList:ArrayList<String>
        ): QuestionPASSAGEFragment {
            val fragment = QuestionPASSAGEFragment()
            val bundle = Bundle()
            // Same literal as the QUESTION field that onViewCreated reads it with.
            bundle.putSerializable("question_key", describable)
            bundle.putInt("no", position)
            bundle.putBoolean("last_element", lastElement)
            bundle.putSerializable("option_list",respList)
            bundle.putSerializable("answered_list",attemptedQuestionList)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * setBackgroundResource can replace a view's padding with the padding of the new drawable. The
     * four values are therefore saved first and set back afterwards, which keeps option content in
     * place when the highlight changes.
     */
    private fun setViewBackgroundWithoutResettingPadding(v:View, backgroundResId:Int) {
        val paddingBottom = v.getPaddingBottom()
        val paddingLeft = v.getPaddingLeft()
        val paddingRight = v.getPaddingRight()
        val paddingTop = v.getPaddingTop()

        v.setBackgroundResource(backgroundResId)
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * Highlighters for the first sub-question. Each gives option_clicked to one of the four option
     * containers and rounded_border_textview to the other three, so only one option in the group
     * looks chosen. They are called both on a tap and when onViewCreated restores a saved answer.
     */
    private fun setq1option1(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option1_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option4_click_web), R.drawable.rounded_border_textview)
    }
    /**
     * The three resets are listed in different orders across these functions, which has no effect
     * because each call sets a different view.
     */
    private fun setq1option2(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option2_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setq1option3(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option3_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setq1option4(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option4_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q1option1_click_web), R.drawable.rounded_border_textview)
    }

    /**
     * The same four-way highlight for the second sub-question's q2 containers; the other
     * sub-questions' highlights are untouched.
     */
    private fun setq2option1(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option1_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setq2option2(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option2_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setq2option3(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option3_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setq2option4(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option4_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q2option3_click_web), R.drawable.rounded_border_textview)
    }

    /**
     * Highlighters for the third sub-question, over the q3 containers.
     */
    private fun setq3option1(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option1_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setq3option2(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option2_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setq3option3(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option3_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setq3option4(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option4_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q3option1_click_web), R.drawable.rounded_border_textview)
    }


    /**
     * Highlighters for the fourth sub-question, over the q4 containers, the last group in the
     * layout.
     */
    private fun setq4option1(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option1_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setq4option2(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option2_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setq4option3(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option3_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setq4option4(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option4_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(R.id.q4option1_click_web), R.drawable.rounded_border_textview)
    }

}
