package com.talnenia.connect.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The instant as the server takes it, ISO 8601 in UTC such as "2020-10-21T11:07:21.937Z". */
fun Long.getUTCdate(): String = TimeUtility.iso().format(Date(this))

@JvmName("utcDateOf")
fun getUTCdate(millis: Long): String = millis.getUTCdate()

/** The local month's short name, "Jan" to "Dec". */
fun getMonthName(millis: Long): String = SimpleDateFormat("MMM", Locale.US).format(Date(millis))

/** The local year, such as "2020". */
fun getYear(millis: Long): String = SimpleDateFormat("yyyy", Locale.US).format(Date(millis))

/** The UTC calendar date, such as "21/10/2020"; the date picker gives UTC midnights. */
fun getDate_dd_MM_YYYY(millis: Long): String =
    SimpleDateFormat("dd/MM/yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))
