// Stand-in backend: the student's dashboard counted from the stored quiz attempts, fees,
// attendance and doubts; the student's batches, a batch's doubts and the student's own,
// bookmarks, and the organisation's announcements.
package server

import com.google.gson.JsonObject

fun dashboardRoutes(s: StandInServer) {
    fun rows(col: String) = s.col(col).map { it.asJsonObject }

    /** The signed-in user, who must belong to the asked organisation. */
    fun member(req: Req): JsonObject = req.user().also { req.org() }

    fun batchIds(user: JsonObject, org: String) =
        rows("batches").filter { it.str("orgId") == org && it.str("_id") in user.ids("batches") }.map { it.str("_id") }

    /** Groups as the dashboard reads them: {_id: key, quizzes: how many}. */
    fun counts(keys: List<String?>) = keys.groupingBy { it }.eachCount().map { (k, n) -> obj("_id" to k, "quizzes" to n) }

    fun doubt(d: JsonObject): JsonObject {
        val asker = s.find("users", d.str("userId") ?: "")
        return obj("_id" to d.str("_id"), "title" to d.str("title"), "description" to d.str("description"),
            "image" to d.str("image"), "created_at" to d.str("created_at"),
            "askedBy" to obj("_id" to asker?.str("_id"), "name" to asker?.str("name"),
                "avatar" to asker?.getAsJsonObject("extras")?.str("avatar")))
    }

    /** A batch of the signed-in student's, newest doubts first, optionally only the student's own. */
    fun doubts(req: Req, own: Boolean): List<JsonObject> {
        val user = req.user()
        val batchId = req.required("batchId")
        if (batchId !in user.ids("batches")) throw HttpError(403, "Not in this batch")
        return rows("doubts").filter { it.str("batchId") == batchId && (!own || it.str("userId") == user.str("_id")) }
            .sortedByDescending { it.str("created_at") }.map { doubt(it) }
    }

    /** Counted from the submitted quiz attempts, the fee and its payments, attendance and the batches' doubts. */
    s.route("POST", "dashboard/student") { req ->
        val user = member(req)
        val id = user.str("_id")
        val org = req.orgId()
        val batches = batchIds(user, org)
        val quizzes = rows("quizAttempts").filter { it.str("userId") == id && it.get("submitted").asBoolean }
        val fee = rows("studentFees").firstOrNull { it.str("userId") == id && it.str("orgId") == org }
        val mine = rows("doubts").filter { it.str("batchId") in batches && it.str("userId") == id }
        obj("quizScores" to quizzes.map { obj("quizId" to it.str("quizId"), "totalMarks" to it.get("score").asInt) },
            "attempts" to counts(quizzes.map { it.str("quizId") }),
            "feesRemaining" to listOfNotNull(fee?.let {
                obj("_id" to id, "due" to it.get("totalFee").asInt - (it.getAsJsonArray("payments")?.sumOf { p -> p.asJsonObject.get("amount").asInt } ?: 0))
            }),
            "attendance" to rows("attendance").filter { it.str("userId") == id && it.str("batchId") in batches }
                .map { obj("date" to it.str("date"), "present" to (it.str("status") == "present")) },
            "doubts" to counts(mine.map { it.str("batchId") }),
            "answers" to counts(mine.flatMap { d -> d.getAsJsonArray("answers")?.map { d.str("batchId") } ?: emptyList() }))
    }

    /** The signed-in student's batches in the organisation. */
    s.route("POST", "user/batches") { req ->
        val user = member(req)
        rows("batches").filter { it.str("_id") in batchIds(user, req.orgId()) }.map { obj("_id" to it.str("_id"), "name" to it.str("name")) }
    }

    s.route("POST", "doubts/batch") { req -> doubts(req, false) }
    s.route("POST", "doubts/mine") { req -> doubts(req, true) }

    /** Keeps one bookmark per user, item and category, titled with the latest comment. */
    s.route("POST", "bookmarks") { req ->
        val userId = req.user().str("_id")
        val bookmarkId = req.required("bookmarkId")
        val category = req.required("category")
        val found = rows("bookmarks").firstOrNull { it.str("userId") == userId && it.str("bookmarkId") == bookmarkId && it.str("category") == category }
        if (found != null) found.addProperty("title", req.param("comments"))
        else s.col("bookmarks").add(obj("_id" to s.newId("bm"), "userId" to userId, "bookmarkId" to bookmarkId,
            "category" to category, "title" to req.param("comments")))
        obj("success" to true, "message" to "Bookmarked")
    }

    /** The organisation's announcements, newest first. */
    s.route("POST", "announcements/organisation") { req ->
        member(req)
        rows("announcements").filter { it.str("orgId") == req.orgId() }.sortedByDescending { it.str("created_at") }
            .map { obj("_id" to it.str("_id"), "title" to it.str("title"), "description" to it.str("description"), "created_at" to it.str("created_at")) }
    }
}
