// Stand-in backend: an organisation's sales of products and its students' fees (MainViewModel's
// and RevenueViewModel's calls). Seeded sales and fees carry "daysAgo" and "hour" (dues
// "dueInDays"), so their instants are counted from today, in this machine's time zone.
package server

import com.google.gson.JsonObject
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Shared with FeeRoutes: instants counted from today, amounts, an organisation's rows, periods. */
const val day = 86_400_000L
fun iso() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
fun today(): Calendar = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
fun JsonObject.int(name: String) = get(name)?.asInt ?: 0
fun JsonObject.at() = today().apply { add(Calendar.DAY_OF_MONTH, -int("daysAgo")); add(Calendar.HOUR_OF_DAY, int("hour")) }.timeInMillis
fun JsonObject.due() = today().apply { add(Calendar.DAY_OF_MONTH, int("dueInDays")) }.timeInMillis
fun JsonObject.amount() = get("amount")?.asDouble ?: 0.0
fun StandInServer.of(collection: String, org: String) = col(collection).map { it.asJsonObject }.filter { it.str("orgId") == org }

/** "today", "thisWeek", "thisMonth" or "thisYear" as a range of instants; null for any other key. */
fun period(key: String?): LongRange? {
    val from = today()
    val field = when (key) {
        "today" -> Calendar.DAY_OF_MONTH
        "thisWeek" -> Calendar.WEEK_OF_YEAR.also { from.add(Calendar.DAY_OF_MONTH, -((from.get(Calendar.DAY_OF_WEEK) - from.firstDayOfWeek + 7) % 7)) }
        "thisMonth" -> Calendar.MONTH.also { from.set(Calendar.DAY_OF_MONTH, 1) }
        "thisYear" -> Calendar.YEAR.also { from.set(Calendar.DAY_OF_YEAR, 1) }
        else -> return null
    }
    val start = from.timeInMillis
    return start until from.apply { add(field, 1) }.timeInMillis
}

fun revenueRoutes(s: StandInServer) {
    fun cal(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }
    fun dayOf(millis: Long) = today().apply { timeInMillis = millis; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
    fun userName(id: String?) = id?.let { s.find("users", it)?.str("name") }

    /** The organisation asked for, which the signed-in user must administer. */
    fun org(req: Req) = req.org(adminOnly = "Only the organisation's admin can see its revenue")

    /** Whole days from the start's day up to the end's day, which is left out. */
    fun range(req: Req): LongRange {
        fun parse(name: String) = try { iso().parse(req.required(name))!!.time } catch (e: java.text.ParseException) { throw HttpError(400, "$name is not a date") }
        return dayOf(parse("start")) until dayOf(parse("end"))
    }

    fun periodOf(req: Req) = period(req.required("period")) ?: throw HttpError(400, "Unknown period")

    /** Sums per hour, weekday, day of month and month, in the order they first occur. */
    fun chart(items: List<JsonObject>): JsonObject {
        val weekdays = listOf("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT")
        val months = DateFormatSymbols(Locale.US).months
        fun sums(key: String, bucket: (Calendar) -> String) = items.sortedBy { it.at() }
            .groupBy { bucket(cal(it.at())) }.map { (k, v) -> obj(key to k, "amount" to v.sumOf { it.amount() }.toInt()) }
        return obj("dailyCount" to sums("hour") { "${it.get(Calendar.HOUR_OF_DAY)}" },
            "weeklyCount" to sums("week") { weekdays[it.get(Calendar.DAY_OF_WEEK) - 1] },
            "monthlyCount" to sums("day") { "${it.get(Calendar.DAY_OF_MONTH)}" },
            "yearlyCount" to sums("month") { months[it.get(Calendar.MONTH)] })
    }

    fun purchases(req: Req, range: LongRange?) = s.of("purchases", org(req)).filter { range == null || it.at() in range }

    fun change(now: Double, before: Double) = if (before == 0.0) (if (now > 0) 100.0 else 0.0) else (now - before) * 100 / before

    s.route("POST", "admin/revenue/totals") { req ->
        val sold = purchases(req, if (req.param("all") == "true") null else range(req))
        val students = s.col("users").map { it.asJsonObject }.filter { u -> u.getAsJsonArray("organisations")?.any { it.asJsonObject.str("_id") == req.orgId() } == true }.map { it.str("_id") }
        obj("totalAmount" to sold.sumOf { it.amount() }, "totalProductCount" to sold.sumOf { it.int("quantity") },
            "totalItemsInStudentCart" to s.col("carts").map { it.asJsonObject }.filter { it.str("studentId") in students }.sumOf { it.int("quantity") })
    }

    /** The latest five sales in the range, or with "all" every one. */
    s.route("POST", "admin/revenue/history") { req ->
        val sold = purchases(req, range(req)).sortedByDescending { it.at() }
        obj("studentHistory" to (if (req.param("all") == "true") sold else sold.take(5)).map {
            obj("_id" to it.str("_id"), "name" to userName(it.str("studentId")), "productId" to it.str("productId"),
                "title" to it.str("productId")?.let { id -> s.find("products", id)?.str("title") },
                "quantity" to it.int("quantity"), "amount" to it.amount(), "date" to iso().format(it.at()))
        })
    }

    s.route("POST", "admin/revenue/chart") { req -> chart(purchases(req, range(req))) }

    /** Takings and units sold against the range of equal length just before, in percent. */
    s.route("POST", "admin/revenue/compare") { req ->
        val now = range(req)
        val before = now.first - (now.last + 1 - now.first) until now.first
        val (a, b) = purchases(req, now) to purchases(req, before)
        obj("totalRevenueProft" to change(a.sumOf { it.amount() }, b.sumOf { it.amount() }),
            "totalProductSold" to change(a.sumOf { it.int("quantity") }.toDouble(), b.sumOf { it.int("quantity") }.toDouble()).toInt())
    }

    /** Reminds each of the organisation's students with items in their cart. */
    s.route("POST", "admin/revenue/notify-cart") { req ->
        val org = org(req)
        val students = s.col("carts").map { it.asJsonObject }.filter { it.int("quantity") > 0 }.mapNotNull { it.str("studentId") }.distinct()
            .filter { id -> s.find("users", id)?.getAsJsonArray("organisations")?.any { it.asJsonObject.str("_id") == org } == true }
        students.forEach { s.col("notifications").add(obj("userId" to it, "message" to "You have items waiting in your cart")) }
        obj("success" to true, "message" to "Notification sent to ${students.size} students")
    }

    /** One product's sales in the "weekly" or "yearly" filter, or from startDate to endDate (dd/MM/yyyy). */
    s.route("POST", "admin/revenue/product") { req ->
        val product = s.find("products", req.required("productId")) ?: throw HttpError(404, "No such product")
        val start = today().apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
        val range = when (req.param("filter")) {
            "weekly" -> start - 7 * day until start
            "yearly" -> today().apply { set(Calendar.DAY_OF_YEAR, 1) }.timeInMillis until start
            null -> {
                fun parse(name: String) = try { SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(req.required(name))!!.time } catch (e: java.text.ParseException) { throw HttpError(400, "$name is not a date") }
                parse("startDate") until parse("endDate") + day
            }
            else -> throw HttpError(400, "Unknown filter")
        }
        val sold = purchases(req, range).filter { it.str("productId") == product.str("_id") }.sortedByDescending { it.at() }
        obj("title" to product.str("title"), "units_sold" to sold.sumOf { it.int("quantity") }, "inventory" to sold.map {
            obj("name" to userName(it.str("studentId")), "quantity" to it.int("quantity"), "amount" to it.amount(), "date" to iso().format(it.at()))
        })
    }

    fun fees(req: Req, range: LongRange) = s.of("feePayments", org(req)).filter { it.at() in range }

    /** Fees paid in the period, and the unpaid fees due in it. */
    s.route("POST", "admin/fees/totals") { req ->
        val range = periodOf(req)
        obj("totalRevenue" to fees(req, range).sumOf { it.amount() },
            "totalPendingFees" to s.of("feesDue", req.orgId()).filter { it.due() in range }.sumOf { it.amount() })
    }

    s.route("POST", "admin/fees/transactions") { req ->
        obj("transactions" to fees(req, periodOf(req)).sortedByDescending { it.at() }.map {
            obj("userName" to userName(it.str("studentId")), "title" to it.str("title"), "amount" to it.amount(), "created_at" to iso().format(it.at()))
        })
    }
}
