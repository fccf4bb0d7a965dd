package com.talnenia.connect.admin.model.main

/**
 * Revenue summed per hour ("0".."23"), weekday ("SUN".."SAT"), day of month ("1".."31") and month
 * ("January".."December") of a range; only buckets with sales are listed.
 */
data class RespDateWiseRevenue(
    val dailyCount: List<DailyCount>? = null,
    val weeklyCount: List<WeeklyCount>? = null,
    val monthlyCount: List<MonthlyCount>? = null,
    val yearlyCount: List<YearlyCount>? = null
) {
    data class DailyCount(val hour: String?, val amount: Int?)
    data class WeeklyCount(val amount: Int?, val week: String?)
    data class MonthlyCount(val day: String?, val amount: Int?)
    data class YearlyCount(val month: String?, val amount: Int?)
}
