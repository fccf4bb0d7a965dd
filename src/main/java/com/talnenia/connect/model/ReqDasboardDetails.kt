package com.talnenia.connect.model

/** The organisation whose dashboard the signed-in student asks for. */
data class ReqDasboardDetails(var orgId: String?)
