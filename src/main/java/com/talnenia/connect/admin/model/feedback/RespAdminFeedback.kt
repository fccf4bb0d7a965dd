package com.talnenia.connect.admin.model.feedback

/** The server's answer to a stored survey. */
data class RespAdminFeedback(val messages: String? = null)
