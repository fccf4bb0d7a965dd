/*
 * A course by id and name, Serializable and shown by CourseAdapter.
 */
package com.talnenia.connect.admin.model.enquiry

data class CourseOfferedItem(
    val _id: String? = null,
    val name: String? = null
) : java.io.Serializable
