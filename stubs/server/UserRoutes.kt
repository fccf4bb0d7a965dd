// Stand-in backend: the signed-in user's own data (UserRepository's calls).
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun userRoutes(s: StandInServer) {
    fun mine(col: String, user: JsonObject) = s.col(col).map { it.asJsonObject }.filter { it.str("userId") == user.str("_id") }
    fun extras(user: JsonObject) = user.getAsJsonObject("extras") ?: JsonObject().also { user.add("extras", it) }
    /** The sign-in email and the profile's copy of it; another user's email is refused. */
    fun setEmail(user: JsonObject, email: String) {
        if (s.col("users").any { it.asJsonObject.str("email").equals(email, true) && it.asJsonObject !== user }) throw HttpError(400, "Email already in use")
        user.addProperty("email", email)
        extras(user).addProperty("email", email)
    }
    fun strings(list: List<String>) = JsonArray().apply { list.forEach { add(it) } }

    s.route("POST", "user/fcm-token") { req ->
        req.user().addProperty("fcmToken", req.required("fcmToken"))
        obj("success" to true, "message" to "Token saved")
    }
    s.route("GET", "user/profile") { req -> s.publicUser(req.user()) }
    /** name and phone are the user's own fields; every other key but the protected ones goes to extras. */
    s.route("PUT", "user/profile") { req ->
        val user = req.user()
        req.json.entrySet().forEach { (key, value) ->
            when (key) {
                "name", "phone" -> user.add(key, value)
                "email" -> setEmail(user, value.asString)
                "_id", "password", "roles", "organisations", "batches" -> throw HttpError(400, "$key can't be changed here")
                else -> extras(user).add(key, value)
            }
        }
        obj("success" to true, "message" to "Profile updated")
    }
    s.route("PUT", "user/info") { req ->
        val user = req.user()
        req.param("name")?.let { user.addProperty("name", it) }
        req.param("email")?.let { setEmail(user, it) }
        obj("message" to "Profile updated")
    }
    s.route("POST", "user/complete-profile") { req ->
        val user = req.user()
        user.addProperty("name", req.required("name"))
        setEmail(user, req.required("email"))
        extras(user).addProperty("city", req.required("city"))
        user.addProperty("completedProfile", true)
        obj("message" to "Profile completed", "completedProfile" to true)
    }
    /** Keeps the file and answers the URL it is served at. */
    s.route("POST", "upload") { req ->
        req.user()
        obj("message" to "File uploaded", "url" to s.url + storeFile(s, req))
    }
    s.route("GET", "files/{name}") { req -> s.files["files/" + req.pathParams["name"]] ?: throw HttpError(404, "No such file") }

    /** The organisation's courses taught in the user's batches. */
    s.route("POST", "user/courses") { req ->
        val batches = req.user().ids("batches")
        obj("courses" to s.col("courses").map { it.asJsonObject }
            .filter { it.str("orgId") == req.required("orgId") && it.ids("batchIds").any { b -> b in batches } }.map { named(it) })
    }
    s.route("POST", "subjects/by-course") { req ->
        req.user()
        obj("subjects" to s.col("subjects").filter { it.asJsonObject.str("courseId") == req.required("courseId") })
    }
    s.route("GET", "subjects") { req -> req.user(); s.col("subjects") }
    s.route("POST", "courses/batch-wise") { req ->
        req.user()
        obj("courses" to s.col("courses").map { it.asJsonObject }.filter { req.required("batchId") in it.ids("batchIds") }.map { named(it) })
    }

    /** The student's fee in the organisation, less what the payments cover. */
    s.route("POST", "student/fees") { req ->
        val fee = mine("studentFees", req.user()).firstOrNull { it.str("orgId") == req.required("orgId") }
        val total = fee?.get("totalFee")?.asDouble ?: 0.0
        val paid = fee?.getAsJsonArray("payments")?.sumOf { it.asJsonObject.get("amount").asDouble } ?: 0.0
        obj("totalFee" to total, "paidFee" to paid, "pendingFee" to total - paid)
    }
    /** The study days in the organisation, and the run of consecutive days up to the latest. */
    s.route("POST", "student/streak") { req ->
        val days = mine("studyDays", req.user()).filter { it.str("orgId") == req.required("orgId") }.flatMap { it.ids("days") }.sorted()
        val dates = days.map { java.time.LocalDate.parse(it) }
        var streak = if (dates.isEmpty()) 0 else 1
        while (streak < dates.size && dates[dates.size - streak - 1] == dates[dates.size - streak].minusDays(1)) streak++
        obj("streak" to streak, "days" to strings(days))
    }
    s.route("POST", "student/attendance") { req ->
        val from = req.required("startDate")
        val to = req.required("endDate")
        mine("attendance", req.user()).filter { it.str("batchId") == req.required("batchId") && it.str("date")!! in from..to }
            .sortedBy { it.str("date") }.map { obj("date" to it.str("date"), "status" to it.str("status"), "batchId" to it.str("batchId")) }
    }

    s.route("GET", "bookmarks/count") { req ->
        mine("bookmarks", req.user()).groupBy { it.str("category") }.map { (category, list) -> obj("category" to category, "count" to list.size) }
    }
    s.route("POST", "bookmarks/category") { req ->
        mine("bookmarks", req.user()).filter { it.str("category") == req.required("category") }.map { it.deepCopy().apply { remove("userId") } }
    }

    fun assignments(user: JsonObject) = s.col("assignments").map { it.asJsonObject }.filter { it.str("batchId") in user.ids("batches") }
    /** The caller's own submission. */
    fun submission(req: Req) = mine("assignmentSubmissions", req.user()).firstOrNull { it.str("_id") == req.required("submissionId") }
        ?: throw HttpError(404, "No such submission")
    fun JsonObject.setFrom(req: Req) {
        req.param("text")?.let { addProperty("text", it) }
        req.json.getAsJsonArray("attachments")?.let { add("attachments", it) }
    }
    s.route("POST", "assignments/student") { req ->
        obj("assignments" to assignments(req.user()).filter { it.str("batchId") == req.required("batchId") })
    }
    /** Each assignment of the student's batches (or the one asked) as submitted or pending. */
    s.route("POST", "assignments/report") { req ->
        val user = req.user()
        val done = mine("assignmentSubmissions", user).map { it.str("assignmentId") }
        assignments(user).filter { req.param("assignmentId")?.equals(it.str("_id")) ?: true }
            .map { obj("assignmentId" to it.str("_id"), "status" to if (it.str("_id") in done) "submitted" else "pending") }
    }
    s.route("POST", "assignments/submission") { req ->
        val user = req.user()
        val assignmentId = req.required("assignmentId")
        if (assignments(user).none { it.str("_id") == assignmentId }) throw HttpError(404, "No such assignment")
        val id = s.newId("sub")
        s.col("assignmentSubmissions").add(obj("_id" to id, "assignmentId" to assignmentId, "userId" to user.str("_id"),
            "attachments" to JsonArray()).apply { setFrom(req) })
        obj("message" to "Submission stored", "submissionId" to id)
    }
    s.route("PUT", "assignments/submission") { req ->
        submission(req).setFrom(req)
        obj("message" to "Submission updated")
    }
    s.route("POST", "assignments/submission/attachment/delete") { req ->
        if (!submission(req).getAsJsonArray("attachments").remove(com.google.gson.JsonPrimitive(req.required("attachment"))))
            throw HttpError(404, "No such attachment")
        obj("message" to "Attachment deleted")
    }
    s.route("POST", "assignments/submissions") { req ->
        obj("submissions" to mine("assignmentSubmissions", req.user()).filter { it.str("assignmentId") == req.required("assignmentId") }
            .map { it.deepCopy().apply { remove("userId") } })
    }

    /** A student's batches in the organisation, each as {"batches": {_id, name}}. */
    s.route("POST", "batches/organisation") { req ->
        req.user()
        val student = s.find("users", req.required("studentId")) ?: throw HttpError(404, "No such student")
        val ids = student.getAsJsonArray("batches")?.map { it.asString } ?: emptyList()
        s.col("batches").map { it.asJsonObject }
            .filter { it.str("_id") in ids && it.str("orgId") == (req.param("organisationId") ?: req.orgId()) }
            .map { obj("batches" to obj("_id" to it.str("_id"), "name" to it.str("name"))) }
    }
    /** Own password with the current one; an admin sets a student's with studentId. */
    s.route("POST", "user/change-password") { req ->
        val user = req.user()
        val newPassword = req.required("newPassword")
        val target: JsonObject = req.param("studentId")?.let { id ->
            if (user.getAsJsonArray("roles").none { it.asJsonObject.str("name") == "admin" }) throw HttpError(403, "Only an admin can change a student's password")
            s.find("users", id) ?: throw HttpError(404, "No such student")
        } ?: user.also { if (it.str("password") != req.param("oldPassword")) throw HttpError(400, "Current password is incorrect") }
        target.addProperty("password", newPassword)
        if (req.param("sendNotification") == "true") s.col("notifications").add(obj("userId" to target.str("_id"), "message" to "Your password was changed"))
        obj("message" to "Password changed successfully")
    }
}

/** Keeps the request's file part and answers the path it is served at. */
fun storeFile(s: StandInServer, req: Req): String {
    val part = req.parts.firstOrNull { it.fileName != null } ?: throw HttpError(400, "No file")
    val path = "files/" + s.newId("f") + "-" + part.fileName!!.replace(Regex("[^\\w.-]"), "_")
    s.files[path] = part.bytes
    return path
}
