package com.talnenia.connect.data.model.quiz

/** The score of a submitted quiz attempt. */
data class RespQuizResult(val score: Int = 0, val total: Int = 0)
