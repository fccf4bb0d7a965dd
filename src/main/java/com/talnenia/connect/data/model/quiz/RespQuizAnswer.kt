package com.talnenia.connect.data.model.quiz

/** The server's acknowledgement of one stored answer. */
data class RespQuizAnswer(val questionId: String = "")
