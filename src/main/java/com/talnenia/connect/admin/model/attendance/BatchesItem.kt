package com.talnenia.connect.admin.model.attendance

import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem

/** A batch of the organisation with the courses it offers. */
data class BatchesItem(
    val _id: String? = null,
    val name: String? = null,
    val courses: List<CourseOfferedItem>? = null
)
