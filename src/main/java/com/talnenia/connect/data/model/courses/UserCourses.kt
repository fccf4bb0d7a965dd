/*
 * Wraps an optional list of Course entries, each with an optional id and name.
 */
package com.talnenia.connect.data.model.courses

data class UserCourses(
    val courses: List<Course>? = null
) {
    data class Course(
        val _id: String? = null,
        val name: String? = null
    )
}
