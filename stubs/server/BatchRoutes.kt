// Stand-in backend: the organisation's batches with their courses, its students, and an admin
// setting a student's batches.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun batchRoutes(s: StandInServer) {
    fun JsonObject.inOrg(org: String) = getAsJsonArray("organisations")?.any { it.asJsonObject.str("_id") == org } == true
    fun JsonObject.isStudent() = getAsJsonArray("roles")?.any { it.asJsonObject.str("name") == "student" } == true

    /** The asked organisation, which the signed-in user must belong to (and, if asked, administer). */
    fun org(req: Req, admin: Boolean) = req.org(adminOnly = if (admin) "Only an admin can do this" else null)

    fun batchesOf(org: String) = s.col("batches").map { it.asJsonObject }.filter { it.str("orgId") == org }

    /** {"batches": [{_id, name, courses: [{_id, name}]}]} */
    s.route("POST", "batches/organisation/all") { req ->
        val courses = s.col("courses").map { it.asJsonObject }
        obj("batches" to batchesOf(org(req, false)).map { b ->
            obj("_id" to b.str("_id"), "name" to b.str("name"), "courses" to courses
                .filter { b.str("_id") in it.ids("batchIds") }.map { obj("_id" to it.str("_id"), "name" to it.str("name")) })
        })
    }

    /** The organisation's students, each with the names of their batches there. */
    s.route("POST", "students/organisation") { req ->
        val names = batchesOf(org(req, true)).associate { it.str("_id") to it.str("name") }
        s.col("users").map { it.asJsonObject }.filter { it.isStudent() && it.inOrg(req.orgId()) }.map { u ->
            obj("_id" to u.str("_id"), "name" to u.str("name"), "email" to u.str("email"), "phone" to u.str("phone"),
                "batches" to u.ids("batches").mapNotNull { names[it] })
        }
    }

    /** Replaces a student's batches in the organisation; batches elsewhere stay. */
    s.route("PUT", "batches/student") { req ->
        val org = org(req, true)
        val student = s.find("users", req.required("studentId"))?.takeIf { it.isStudent() && it.inOrg(org) }
            ?: throw HttpError(404, "No such student")
        val ids = req.json.getAsJsonArray("batchId")?.map { it.asString }?.distinct() ?: emptyList()
        if (ids.isEmpty()) throw HttpError(400, "Select one or more batches")
        val orgBatches = batchesOf(org).map { it.str("_id") }
        ids.firstOrNull { it !in orgBatches }?.let { throw HttpError(400, "No such batch: $it") }
        student.add("batches", JsonArray().apply { (student.ids("batches").filter { it !in orgBatches } + ids).forEach { add(it) } })
        obj("message" to "Batches updated successfully")
    }
}
