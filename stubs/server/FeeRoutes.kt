// Stand-in backend: an organisation's student fees (collected and pending per range, the latest
// payments, chart sums), reminders to students with pending fees, the bank account fees are paid
// into, the fee a user owes next, and payment orders for tutor subscription and student fees.
package server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun feeRoutes(s: StandInServer) {
    val utc = TimeZone.getTimeZone("UTC")
    fun format(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = utc }
    fun millis(date: String?): Long? = date?.let { format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(it).time }
    fun JsonObject.amount() = get("amount").asDouble
    fun JsonObject.paid() = millis(str("paidAt"))

    /** The calendar range (UTC) a key names, the week from Sunday; any other key is all time. */
    fun range(key: String?): LongRange? {
        val c = Calendar.getInstance(utc, Locale.US)
        listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).forEach { c.set(it, 0) }
        val unit = when (key) {
            "today" -> Calendar.DAY_OF_MONTH
            "thisWeek" -> Calendar.WEEK_OF_YEAR.also { c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY) }
            "thisMonth" -> Calendar.MONTH.also { c.set(Calendar.DAY_OF_MONTH, 1) }
            "thisYear" -> Calendar.YEAR.also { c.set(Calendar.DAY_OF_YEAR, 1) }
            else -> return null
        }
        val start = c.timeInMillis
        c.add(unit, 1)
        return start until c.timeInMillis
    }

    /** The asked organisation, whose admin the signed-in user must be. */
    fun adminOrg(req: Req): String {
        val user = req.user()
        val org = req.orgId()
        val member = user.getAsJsonArray("organisations")?.any { it.asJsonObject.str("_id") == org } == true
        val admin = user.getAsJsonArray("roles")?.any { it.asJsonObject.str("name") == "admin" } == true
        if (!member || !admin) throw HttpError(403, "Only the organisation's admin can manage its fees")
        return org
    }

    fun fees(req: Req) = adminOrg(req).let { org -> s.col("studentFees").map { it.asJsonObject }.filter { it.str("orgId") == org } }
    /** Fees paid in the request's "dateRange". */
    fun paid(req: Req) = range(req.param("dateRange")).let { r -> fees(req).filter { f -> f.paid()?.let { r == null || it in r } == true } }
    /** Unpaid fees due in the request's "dateRange". */
    fun pending(req: Req) = range(req.param("dateRange")).let { r ->
        fees(req).filter { it.paid() == null && (r == null || millis(it.str("dueDate"))!! in r) }
    }
    /** A fee as a list row: who, when paid (or due), how much. */
    fun row(f: JsonObject) = obj("userName" to s.find("users", f.str("userId") ?: "")?.str("name"),
        "created_at" to (f.str("paidAt") ?: f.str("dueDate")), "amount" to f.amount())

    s.route("POST", "fees/revenue") { req -> obj("totalRevenue" to paid(req).sumOf { it.amount() }) }
    s.route("POST", "fees/pending") { req -> obj("totalPendingFees" to pending(req).sumOf { it.amount() }) }

    /** The range's payments, newest first; "limit" (when above 0) the latest ones. */
    s.route("POST", "fees/transactions") { req ->
        val limit = req.param("limit")?.toIntOrNull() ?: 0
        val rows = paid(req).sortedByDescending { it.paid() }.map { row(it) }
        obj("latestTransactions" to if (limit > 0) rows.take(limit) else rows)
    }

    /** Sums per weekday (thisWeek), per month (thisYear) or per day ("5 Dec"); none without payments. */
    s.route("POST", "fees/chart") { req ->
        val payments = paid(req)
        fun sums(pattern: String, keys: List<String>) = keys.map { k ->
            obj("x" to k, "y" to payments.filter { format(pattern).format(Date(it.paid()!!)) == k }.sumOf { it.amount() })
        }
        val days = payments.map { format("d MMM").format(Date(it.paid()!!)) }.distinct()
        obj("rangedData" to when {
            payments.isEmpty() -> emptyList()
            req.param("dateRange") == "thisWeek" -> sums("EEE", listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"))
            req.param("dateRange") == "thisYear" -> sums("MMM", listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"))
            else -> sums("d MMM", days)
        })
    }

    /** Sends each student with a fee pending in the range a reminder. */
    s.route("POST", "fees/notify") { req ->
        val students = pending(req).mapNotNull { it.str("userId") }.distinct()
        students.forEach { s.col("notifications").add(obj("userId" to it, "message" to "Your fee payment is pending")) }
        obj("success" to true, "message" to "Reminder sent to ${students.size} student(s)")
    }

    /** "status" paid: the collected fees, newest first; otherwise the pending ones. */
    s.route("POST", "fees/list") { req ->
        val paid = req.param("status") == "paid"
        obj("latestTransactions" to fees(req).filter { (it.paid() != null) == paid }
            .sortedByDescending { it.str("paidAt") ?: it.str("dueDate") }.map { row(it) })
    }

    /** Stores the organisation's bank account, replacing any earlier one; it waits for approval. */
    s.route("POST", "fees/bank-account") { req ->
        val org = adminOrg(req)
        val account = obj("orgId" to org, "accountNumber" to req.required("accountNumber"), "accountType" to req.param("accountType"),
            "ifsc" to req.required("ifsc"), "beneficiary" to req.required("beneficiary"), "approved" to false)
        s.col("bankAccounts").filter { it.asJsonObject.str("orgId") == org }.forEach { s.col("bankAccounts").remove(it) }
        s.col("bankAccounts").add(account)
        obj("success" to true, "message" to "Bank details stored; approval pending")
    }

    s.route("POST", "fees/bank-account/approval") { req ->
        val org = adminOrg(req)
        val account = s.col("bankAccounts").map { it.asJsonObject }.firstOrNull { it.str("orgId") == org }
        when {
            account == null -> obj("success" to false, "message" to "No bank account added")
            account.get("approved").asBoolean -> obj("success" to true, "message" to "Bank account approved")
            else -> obj("success" to false, "message" to "Bank account approval pending")
        }
    }

    /** The earliest unpaid tutor subscription fee ("tutor") or the user's own fee: flag 1 due within a week, 2 overdue. */
    s.route("POST", "fees/due") { req ->
        val fee = (if (req.param("type") == "tutor") adminOrg(req).let { org -> s.col("tutorFees").map { it.asJsonObject }.filter { it.str("orgId") == org } }
        else req.user().str("_id").let { id -> s.col("studentFees").map { it.asJsonObject }.filter { it.str("userId") == id } })
            .filter { it.paid() == null }.minByOrNull { millis(it.str("dueDate"))!! }
        val left = fee?.let { millis(it.str("dueDate"))!! - System.currentTimeMillis() } ?: 0L
        val days = if (left > 0) ((left + 86_399_999) / 86_400_000).toInt() else 0
        obj("_id" to fee?.str("_id"), "flag" to when { fee == null -> 0; left < 0 -> 2; days <= 7 -> 1; else -> 0 }, "days" to days,
            "amount" to (fee?.amount() ?: 0.0), "charges" to (fee?.get("charges")?.asDouble ?: 0.0),
            "isStudentPayable" to (fee?.get("isStudentPayable")?.asBoolean == true))
    }

    /** A payment order for the fee, waiting for the billing service. */
    fun order(type: String, fee: JsonObject) = s.newId("order").also {
        s.col("paymentOrders").add(obj("_id" to it, "type" to type, "feeId" to fee.str("_id"), "amount" to fee.amount(), "status" to "created"))
    }
    s.route("POST", "payments/tutor/init") { req ->
        val org = adminOrg(req)
        val fee = s.find("tutorFees", req.required("tutorFeeId"))?.takeIf { it.str("orgId") == org && it.paid() == null }
            ?: throw HttpError(404, "No such fee due")
        obj("message" to "Transaction initiated", "razorpayOrderId" to order("tutor", fee))
    }
    s.route("POST", "payments/student/init") { req ->
        val fee = s.find("studentFees", req.required("studentFeeId"))?.takeIf { it.str("userId") == req.user().str("_id") && it.paid() == null }
            ?: throw HttpError(404, "No such fee due")
        obj("razorpayOrderId" to order("student", fee))
    }
}
