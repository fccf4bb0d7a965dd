package com.talnenia.connect.admin.model.content

/** A video class of the organisation. */
data class RespFetchVideoBatch(val _id: String? = null, val name: String? = null) : java.io.Serializable
