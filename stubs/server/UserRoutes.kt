// Stand-in backend: the signed-in user's own data (UserRepository's calls).
package server

import com.google.gson.JsonObject

fun userRoutes(s: StandInServer) {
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
