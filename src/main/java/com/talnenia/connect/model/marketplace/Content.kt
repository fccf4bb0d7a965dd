/*
 * Models a content item that nests child Content items to any depth.
 */
package com.talnenia.connect.model.marketplace

import java.util.ArrayList

/**
 * Only the last four fields are mutable and have defaults; contentType starts as SUB_CONTENT.
 */
data class Content(
    val _id: String,
    val contents: ArrayList<Content>,
    val extras: Extras,
    val isLocked: Boolean,
    val name: String,
    val type: String,
    val progress: Int,
    var contentType: ContentType = ContentType.SUB_CONTENT,
    var subSectionTitle: String = "",
    var isStartOfSubSection: Boolean = false,
    var isEndOfSubSection: Boolean = false,
)
