package com.talnenia.connect.admin.model.content

/** A video section, or a lecture with its video's url. */
data class RespVideoItem(val _id: String? = null, val name: String? = null, val url: String? = null)
