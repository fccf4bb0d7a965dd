/*
 * Reply of updateBatchInterest, carrying only an optional message.
 */
package com.talnenia.connect.model.selfonboarding

data class RespUpdateBatchInterest(
    val message: String? = null
)
