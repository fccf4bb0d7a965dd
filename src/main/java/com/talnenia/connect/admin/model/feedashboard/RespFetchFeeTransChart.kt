package com.talnenia.connect.admin.model.feedashboard

/** The fees collected per part of a range: per weekday (Sun..Sat), per day ("5 Dec") or per month (Jan..Dec). */
data class RespFetchFeeTransChart(val rangedData: List<RangedData>? = null) {
    data class RangedData(val x: String? = null, val y: Double? = null)
}
