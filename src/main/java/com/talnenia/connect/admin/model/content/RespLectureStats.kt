package com.talnenia.connect.admin.model.content

/** The names of the students who have watched a lecture. */
data class RespLectureStats(val viewers: List<String>? = null)
