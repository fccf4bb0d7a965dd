/*
 * Holds one schedule event; every field is a nullable string that defaults to null, so any may be
 * absent.
 */
package com.talnenia.connect.model.events

data class RespEvents(
    val scheduleStart: String? = null,
    val color: String? = null,
    val description: String? = null,
    val scheduleEnd: String? = null,
    val type: String? = null,
    val title: String? = null,
    val joinUrl: String? = null
)
