package com.talnenia.connect.admin.model.feedashboard

/** The fees collected per part of a range: per hour ("0".."23"), weekday (Sun..Sat), day ("5 Dec") or month (Jan..Dec). */
data class RespFetchFeeTransChart(val rangedData: List<RangedData>? = null) {
    data class RangedData(val x: String? = null, val y: Double? = null)
}
