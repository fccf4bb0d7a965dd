/*
 * Holds an optional streak count and an optional list of day strings.
 */
package com.talnenia.connect.data.model.analysis

data class StreakDay(
    val streak: Int? = null,
    val days: List<String>? = null
)
