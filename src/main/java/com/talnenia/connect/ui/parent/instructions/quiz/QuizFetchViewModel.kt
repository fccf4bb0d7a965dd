package com.talnenia.connect.ui.parent.instructions.quiz

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.quiz.RespQuiz
import com.talnenia.connect.data.model.quiz.RespQuizAnswer
import com.talnenia.connect.data.model.quiz.RespQuizResult
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.utils.Utils
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** A quiz attempt: starting or resuming it, sending each answer, and submitting it for its score. */
class QuizFetchViewModel(private val apiInterface: ApiInterface, private val utils: Utils) {
    private val disposables = CompositeDisposable()
    val quiz = MutableLiveData<RespQuiz>()
    val result = MutableLiveData<RespQuizResult>()
    val error = MutableLiveData<String>()
    private var answer = MutableLiveData<RespQuizAnswer>()
    private var answerError = MutableLiveData<String>()

    private fun <T> load(single: Single<T>, onSuccess: (T) -> Unit) {
        disposables.add(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess, { error.value = utils.errorMessage(it) }))
    }

    /** Starts the quiz, or resumes its unfinished attempt; the pages send its ids with each answer. */
    fun startQuiz(quizId: String) = load(apiInterface.startQuiz(utils.getToken(), hashMapOf("quizId" to quizId))) {
        Prefs.putString("quizId", quizId)
        Prefs.putString("attemptId", it.attemptId)
        quiz.value = it
    }

    /**
     * Sends one answer. Each send gets its own reply and error, so a page that observes them after
     * sending hears only about this answer.
     */
    fun sendResponseToServer(body: HashMap<String, Any>) {
        val reply = MutableLiveData<RespQuizAnswer>().also { answer = it }
        val failure = MutableLiveData<String>().also { answerError = it }
        disposables.add(apiInterface.storeQuizResponse(utils.getToken(), body)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply.value = it }, { failure.value = utils.errorMessage(it) }))
    }

    fun submittedResponse(): LiveData<RespQuizAnswer> = answer

    fun attemptIdError(): LiveData<String> = answerError

    /** Sends the answers still queued on the device, then submits the attempt. */
    @Suppress("UNCHECKED_CAST")
    fun submitQuiz(queued: Collection<Any>) = load(
        Observable.fromIterable(queued).concatMapSingle { apiInterface.storeQuizResponse(utils.getToken(), it as HashMap<String, Any>) }
            .toList().flatMap {
                apiInterface.submitQuiz(utils.getToken(), hashMapOf("attemptId" to utils.getCurrentAttemptId(), "quizId" to utils.getCurrentQuizId()))
            }
    ) { result.value = it }

    fun disposeElements() = disposables.clear()
}
