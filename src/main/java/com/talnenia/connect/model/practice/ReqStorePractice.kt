package com.talnenia.connect.model.practice

/** One practice answer: the picked option ids, and the seconds taken until the pick. */
class ReqStorePractice {
    var options: MutableList<String>? = null
    var practiceAttemptId: String? = null
    var questionId: String? = null
    var questionType: String? = null
    var responseTime: Int? = null
}
