package com.talnenia.connect.data.model.quiz

import com.talnenia.connect.model.RespResumeQuiz

/** A started quiz: its attempt, its questions, and the earlier answers when an attempt is resumed. */
data class RespQuiz(
    val attemptId: String = "",
    val name: String = "",
    val questions: List<Question> = listOf(),
    val resume: ArrayList<RespResumeQuiz> = arrayListOf()
)
