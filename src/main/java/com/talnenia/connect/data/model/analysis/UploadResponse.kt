/*
 * Holds an optional message and url string, both defaulting to null.
 */
package com.talnenia.connect.data.model.analysis

data class UploadResponse(
    val message: String? = null,
    val url: String? = null
)
