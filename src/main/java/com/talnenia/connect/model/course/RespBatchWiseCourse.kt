/*
 * Reply of fetchBatchWiseCourses: a nullable list of course ids and names.
 */
package com.talnenia.connect.model.course

data class RespBatchWiseCourse(
    val courses: List<Course>? = null
) {
    data class Course(
        val _id: String? = null,
        val name: String? = null
    )
}
