package com.talnenia.connect.practice

import com.talnenia.connect.AppTest
import com.talnenia.connect.data.repository.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 3, job 5: practice data through UserRepository as Koin builds it. */
@RunWith(RobolectricTestRunner::class)
class PracticeRepositoryTest : AppTest() {

    @Test
    fun subtopicsContentAndAPracticeAttemptsQuestions() {
        signIn("ravi@example.com", "student123")
        val repository = get<UserRepository>()
        assertEquals(listOf("Linear equations", "Quadratic equations"),
            repository.getSubtopics("ch-alg").blockingGet().subtopics!!.map { it.name })
        assertEquals("https://videos.example/factorising.mp4",
            repository.getContentForSubTopicId("st-quad").blockingGet().videos!!.single().url)

        val attemptId = repository.beginPracticeAttempt(hashMapOf("subtopicId" to "st-quad")).blockingGet().practiceAttemptId!!
        val questions = repository.fetchPracticeQuestion(attemptId).blockingGet().questions
        assertEquals(listOf("q-quad1", "q-quad2"), questions.map { it.id })
        assertEquals("q-quad1-b", questions[0].options.single { it.correct }.id)
    }
}
