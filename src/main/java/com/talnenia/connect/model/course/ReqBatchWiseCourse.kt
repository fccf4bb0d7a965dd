/*
 * Body of fetchBatchWiseCourses, naming the batch whose courses are wanted.
 */
package com.talnenia.connect.model.course

data class ReqBatchWiseCourse(
    val batchId: String? = null
)
