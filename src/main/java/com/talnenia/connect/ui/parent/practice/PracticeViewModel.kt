/*
 * Loads practice data through one helper that runs each request on the IO scheduler, posts the
 * result to a LiveData on the main thread and turns any failure into a message in error.
 * loadSubject fetches the subject, then fetches each chapter's subtopics one after another, so
 * chapters keeps the subject's order. beginPractice and beginChallenge store the new attempt id in
 * Prefs before their questions appear. The class does not extend ViewModel, so its owner must call
 * disposeElements.
 */
package com.talnenia.connect.ui.parent.practice

import androidx.lifecycle.MutableLiveData
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.practice.ContentVideos
import com.talnenia.connect.data.model.practice.SubtopicsData
import com.talnenia.connect.data.model.quiz.QuestionPractice
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.model.practice.QuestionsItem
import com.talnenia.connect.model.practice.SubjectChapters
import com.talnenia.connect.utils.Utils
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A subject's chapters and their subtopics, a subtopic's reference content, and the questions of
 * a practice attempt or a challenge.
 */
class PracticeViewModel(
    private val userRepository: UserRepository,
    private val apiInterface: ApiInterface,
    private val utils: Utils
) {
    private val disposables = CompositeDisposable()
    /**
     * Set inside loadSubject before the subtopic requests start, and null until then.
     */
    var subjectName: String? = null
    /**
     * A chapter whose subtopic list is null gets an empty list.
     */
    val chapters = MutableLiveData<List<Pair<SubjectChapters.Chapter, List<SubtopicsData.Subtopic>>>>()
    /** The subtopic id with its content. */
    val content = MutableLiveData<Pair<String, ContentVideos>>()
    val practiceQuestions = MutableLiveData<List<QuestionPractice>>()
    val challengeQuestions = MutableLiveData<List<QuestionsItem>>()
    val error = MutableLiveData<String>()

    private fun <T> load(single: Single<T>, onSuccess: (T) -> Unit) {
        disposables.add(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess, { error.value = utils.errorMessage(it) }))
    }

    fun loadSubject(subjectId: String) = load(
        apiInterface.getSubjectChapters(utils.getToken(), hashMapOf("subjectId" to subjectId)).flatMap { subject ->
            subjectName = subject.name
            // concatMapSingle starts each subtopic request only after the previous one ends, which
            // keeps chapter order. One failed request fails the whole load, so nothing is posted.
            // A chapter without an id is requested with an empty id.
            Observable.fromIterable(subject.chapters.orEmpty())
                .concatMapSingle { chapter -> userRepository.getSubtopics(chapter._id ?: "").map { chapter to it.subtopics.orEmpty() } }
                .toList()
        }
    ) { chapters.value = it }

    fun loadContent(subtopicId: String) =
        load(userRepository.getContentForSubTopicId(subtopicId)) { content.value = subtopicId to it }

    /** Begins an attempt on the subtopic; the MCQ pages send its id as the current attempt id. */
    fun beginPractice(subtopicId: String) = load(
        userRepository.beginPracticeAttempt(hashMapOf("subtopicId" to subtopicId)).flatMap {
            // Stored under the key that Utils.getCurrentAttemptId reads, and stored before the
            // questions are fetched.
            Prefs.putString("attemptId", it.practiceAttemptId)
            userRepository.fetchPracticeQuestion(it.practiceAttemptId ?: "")
        }
    ) { practiceQuestions.value = it.questions }

    /** Begins the subject's challenge; the challenge pages read its attempt id from Prefs. */
    fun beginChallenge(subjectId: String) =
        load(apiInterface.startChallenge(utils.getToken(), hashMapOf("subjectId" to subjectId))) {
            // Uses a different key from beginPractice's "attemptId", so the two attempt ids never
            // overwrite each other.
            Prefs.putString("practiceattemptid", it.practiceAttemptId)
            challengeQuestions.value = it.questions.orEmpty()
        }

    /**
     * clear cancels running requests but, unlike dispose, leaves the container usable for later
     * loads.
     */
    fun disposeElements() = disposables.clear()
}
