// Stand-in backend: the admin's feedback survey (FeedbackViewModel's call).
package server

fun feedbackRoutes(s: StandInServer) {
    /** Checks one survey and stores it with the admin's organisation; answers {"messages"}. */
    s.route("POST", "admin/feedback") { req ->
        val user = req.user()
        val orgId = req.org(req.required("orgId"), "Only the organisation's admin can send feedback")
        val recommend = req.required("recommend").toIntOrNull()?.takeIf { it in 1..5 } ?: throw HttpError(400, "recommend must be from 1 to 5")
        val describe = req.json.get("describe")?.takeIf { it.isJsonArray && it.asJsonArray.size() > 0 } ?: throw HttpError(400, "describe is required")
        val survey = obj("_id" to s.newId("fb"), "userId" to user.str("_id"), "orgId" to orgId, "recommend" to recommend, "describe" to describe)
        listOf("satisfaction", "meetNeeds", "valueForMoney", "responsive", "howLongCustomer", "quality").forEach { survey.addProperty(it, req.required(it)) }
        // Comments are optional: the app sends a blank one as a single space.
        survey.addProperty("comment", req.param("comment") ?: throw HttpError(400, "comment is required"))
        survey.addProperty("createdAt", System.currentTimeMillis())
        s.col("feedback").add(survey)
        obj("messages" to "Thank you for your feedback")
    }
}
