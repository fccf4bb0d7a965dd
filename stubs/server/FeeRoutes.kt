// Stand-in backend: the fee dashboard's and fee statistics' calls over the organisation's fee
// payments ("feePayments") and unpaid fees ("feesDue"), reminders to students with pending fees,
// the bank account fees are paid into, the fee a user owes next (with the tutor subscription's
// "tutorFees"), and payment orders. Seeded instants count from today ("daysAgo"/"hour",
// "dueInDays"), in this machine's time zone, as in RevenueRoutes.
package server

import com.google.gson.JsonObject
import java.util.Calendar
import java.util.Locale

fun feeRoutes(s: StandInServer) {
    /** The asked organisation, whose admin the signed-in user must be. */
    fun adminOrg(req: Req) = req.org(adminOnly = "Only the organisation's admin can manage its fees")
    /** Fees paid in the request's "period" (any other key is all time), newest first. */
    fun paid(req: Req) = period(req.param("period")).let { r -> s.of("feePayments", adminOrg(req)).filter { r == null || it.at() in r }.sortedByDescending { it.at() } }
    /** A fee as a list row: who, when paid (or due), how much. */
    fun row(f: JsonObject, at: Long) = obj("userName" to s.find("users", f.str("studentId") ?: "")?.str("name"), "created_at" to iso().format(at), "amount" to f.amount())

    /** The range's payments, newest first; "limit" (when above 0) the latest ones. */
    s.route("POST", "fees/transactions") { req ->
        val limit = req.param("limit")?.toIntOrNull() ?: 0
        obj("latestTransactions" to paid(req).let { if (limit > 0) it.take(limit) else it }.map { row(it, it.at()) })
    }

    /** Sums per hour 0..23 (today), per weekday Sun..Sat (thisWeek), per month Jan..Dec (thisYear), else per day ("5 Dec"); none without payments. */
    s.route("POST", "fees/chart") { req ->
        val payments = paid(req).reversed()
        fun sums(keys: List<String>?, key: (Calendar) -> String) = payments.groupBy { key(Calendar.getInstance().apply { timeInMillis = it.at() }) }
            .let { groups -> (keys ?: groups.keys).map { k -> obj("x" to k, "y" to (groups[k]?.sumOf { it.amount() } ?: 0.0)) } }
        val names = { field: Int, style: Int -> { c: Calendar -> c.getDisplayName(field, style, Locale.US) } }
        obj("rangedData" to when {
            payments.isEmpty() -> emptyList()
            req.param("period") == "today" -> sums(null) { "${it.get(Calendar.HOUR_OF_DAY)}" }
            req.param("period") == "thisWeek" -> sums(listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"), names(Calendar.DAY_OF_WEEK, Calendar.SHORT))
            req.param("period") == "thisYear" -> sums(listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"), names(Calendar.MONTH, Calendar.SHORT))
            else -> sums(null) { "${it.get(Calendar.DAY_OF_MONTH)} ${it.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US)}" }
        })
    }

    /** Sends each student with a fee due in the range a reminder. */
    s.route("POST", "fees/notify") { req ->
        val r = period(req.param("period"))
        val students = s.of("feesDue", adminOrg(req)).filter { r == null || it.due() in r }.mapNotNull { it.str("studentId") }.distinct()
        students.forEach { s.col("notifications").add(obj("userId" to it, "message" to "Your fee payment is pending")) }
        obj("success" to true, "message" to "Reminder sent to ${students.size} student(s)")
    }

    /** "status" paid: the collected fees, newest first; otherwise the unpaid ones, soonest due first. */
    s.route("POST", "fees/list") { req ->
        obj("latestTransactions" to if (req.param("status") == "paid") paid(req).map { row(it, it.at()) }
        else s.of("feesDue", adminOrg(req)).sortedBy { it.due() }.map { row(it, it.due()) })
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
        val account = s.of("bankAccounts", adminOrg(req)).firstOrNull()
        when {
            account == null -> obj("success" to false, "message" to "No bank account added")
            account.get("approved").asBoolean -> obj("success" to true, "message" to "Bank account approved")
            else -> obj("success" to false, "message" to "Bank account approval pending")
        }
    }

    /** The soonest due tutor subscription fee ("tutor") or own fee: flag 1 due within a week, 2 overdue. */
    s.route("POST", "fees/due") { req ->
        val fee = (if (req.param("type") == "tutor") s.of("tutorFees", adminOrg(req))
        else req.user().str("_id").let { id -> s.col("feesDue").map { it.asJsonObject }.filter { it.str("studentId") == id } }).minByOrNull { it.due() }
        val days = fee?.let { Math.round((it.due() - today().timeInMillis).toDouble() / day).toInt() } ?: 0
        obj("_id" to fee?.str("_id"), "flag" to when { fee == null -> 0; days < 0 -> 2; days <= 7 -> 1; else -> 0 }, "days" to maxOf(days, 0),
            "amount" to (fee?.amount() ?: 0.0), "charges" to (fee?.get("charges")?.asDouble ?: 0.0),
            "isStudentPayable" to (fee?.get("isStudentPayable")?.asBoolean == true))
    }

    /** A payment order for the fee, waiting for the billing service. */
    fun order(type: String, fee: JsonObject) = s.newId("order").also {
        s.col("paymentOrders").add(obj("_id" to it, "type" to type, "feeId" to fee.str("_id"), "amount" to fee.amount(), "status" to "created"))
    }
    s.route("POST", "payments/tutor/init") { req ->
        val fee = s.find("tutorFees", req.required("tutorFeeId"))?.takeIf { it.str("orgId") == adminOrg(req) } ?: throw HttpError(404, "No such fee due")
        obj("message" to "Transaction initiated", "razorpayOrderId" to order("tutor", fee))
    }
    s.route("POST", "payments/student/init") { req ->
        val fee = s.find("feesDue", req.required("studentFeeId"))?.takeIf { it.str("studentId") == req.user().str("_id") } ?: throw HttpError(404, "No such fee due")
        obj("razorpayOrderId" to order("student", fee))
    }
}
