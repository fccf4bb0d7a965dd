package com.talnenia.connect.model.practice

/** One challenge answer: the picked option ids, and the seconds since the previous answer. */
class ReqStoreChallengeAnswer {
    var practiceAttemptId: String? = null
    var options: List<String>? = null
    var questionId: String? = null
    var responseTime: Int? = null
    var questionType: String? = null
}
