package com.talnenia.connect.utils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Dates as the server sends them, ISO 8601 in UTC such as "2020-10-21T11:07:21.937Z". */
object TimeUtility {
    fun iso() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    fun convertTimeToMillisec(date: String?): Long = try {
        iso().parse(date ?: "")?.time ?: 0L
    } catch (e: Exception) {
        0L
    }

    /** The local date, such as "21 Oct 2020". */
    fun getDate(date: String): String = try {
        SimpleDateFormat("dd MMM yyyy", Locale.US).format(iso().parse(date)!!)
    } catch (e: Exception) {
        date
    }
}
