// Stand-in backend: an organisation's leads (LeadsViewModel's calls).
package server

import com.google.gson.JsonObject

fun leadsRoutes(s: StandInServer) {
    /** Only an admin of the organisation reaches its leads. */
    fun checkAdmin(req: Req, orgId: String) = req.org(orgId, "Only the organisation's admin can manage its leads")

    /** The lead to store for one request entry {name, phone, leadType, orgId}, all required. */
    fun newLead(req: Req, body: JsonObject): JsonObject {
        fun field(name: String) = body.str(name)?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "$name is required")
        val orgId = field("orgId")
        checkAdmin(req, orgId)
        return obj("_id" to s.newId("lead"), "name" to field("name"), "phone" to field("phone"),
            "leadType" to field("leadType"), "orgId" to orgId)
    }

    /** The organisation's leads, newest first. */
    s.route("GET", "leads/organisation/{orgId}") { req ->
        val orgId = req.pathParams.getValue("orgId")
        checkAdmin(req, orgId)
        s.col("leads").map { it.asJsonObject }.filter { it.str("orgId") == orgId }.reversed()
    }
    /** Stores one lead and answers it. */
    s.route("POST", "leads") { req -> newLead(req, req.json).also { s.col("leads").add(it) } }
    /** Stores a list of leads, none if any entry is refused, and answers them. */
    s.route("POST", "leads/many") { req ->
        val leads = req.jsonBody().asJsonArray.map { newLead(req, it.asJsonObject) }
        if (leads.isEmpty()) throw HttpError(400, "No leads to add")
        leads.onEach { s.col("leads").add(it) }
    }
}
