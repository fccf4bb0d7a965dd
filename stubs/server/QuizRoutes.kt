// Stand-in backend: quizzes. Starting a quiz begins an attempt, or resumes the student's unfinished
// one with the answers it holds; each answer is stored in the attempt and acknowledged with its
// question id; submitting scores the stored answers against the quiz's correct answers.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun quizRoutes(s: StandInServer) {
    fun quiz(id: String?) = s.find("quizzes", id ?: "") ?: throw HttpError(404, "No such quiz")
    fun list(o: JsonObject, name: String) = o.getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()
    /** What is answered one by one: the typed-answer questions and each passage's sub-questions. */
    fun answerable(quiz: JsonObject) = list(quiz, "questions").flatMap { q -> list(q, "questions").ifEmpty { listOf(q) } }
    fun strings(e: JsonElement?) = e?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
    fun open(a: JsonObject) = !a.get("submitted").asBoolean
    /** The caller's own unsubmitted attempt named by attemptId. */
    fun attempt(req: Req): JsonObject {
        val user = req.user()
        return s.find("quizAttempts", req.required("attemptId"))?.takeIf { it.str("userId") == user.str("_id") && open(it) }
            ?: throw HttpError(404, "No open attempt")
    }
    /** A question as the app reads it, without its answers. */
    fun client(q: JsonObject): JsonObject = obj("id" to q.str("_id"), "questionType" to q.str("questionType"), "body" to q.str("body"),
        "questions" to JsonArray().apply { list(q, "questions").forEach { sub -> add(client(sub)) } },
        "options" to JsonArray().apply { list(q, "options").forEach { add(obj("id" to it.str("_id"), "value" to it.str("value"))) } })
    /** Typed answers match as numbers when both are numbers, else as text ignoring case. */
    fun same(given: String?, right: String?): Boolean {
        val g = given?.trim().orEmpty()
        val a = g.toDoubleOrNull()
        val b = right?.trim()?.toDoubleOrNull()
        return if (a != null && b != null) a == b else g.isNotEmpty() && g.equals(right?.trim(), true)
    }

    s.route("POST", "quiz/start") { req ->
        val user = req.user()
        val quiz = quiz(req.required("quizId"))
        val earlier = s.col("quizAttempts").map { it.asJsonObject }
            .firstOrNull { it.str("userId") == user.str("_id") && it.str("quizId") == quiz.str("_id") && open(it) }
        val attempt = earlier ?: obj("_id" to s.newId("qa"), "userId" to user.str("_id"), "quizId" to quiz.str("_id"),
            "submitted" to false, "responses" to JsonArray()).also { s.col("quizAttempts").add(it) }
        val responses = attempt.getAsJsonArray("responses")
        obj("attemptId" to attempt.str("_id"), "name" to quiz.str("name"),
            "questions" to JsonArray().apply { list(quiz, "questions").forEach { add(client(it)) } },
            "resume" to JsonArray().apply { if (responses.size() > 0) add(obj("attemptId" to attempt.str("_id"), "responses" to responses)) })
    }
    /** Keeps the latest answer to each question of the attempt. */
    s.route("POST", "quiz/response") { req ->
        val a = attempt(req)
        val questionId = req.required("questionId")
        if (answerable(quiz(a.str("quizId"))).none { it.str("_id") == questionId }) throw HttpError(400, "The question is not in this quiz")
        val responses = a.getAsJsonArray("responses")
        responses.firstOrNull { it.asJsonObject.str("questionId") == questionId }?.let { responses.remove(it) }
        responses.add(obj("questionId" to questionId, "questionType" to req.param("questionType"), "answer" to (req.param("answer") ?: ""),
            "options" to JsonArray().apply { strings(req.json.get("options")).forEach { add(it) } },
            "responseTime" to req.json.get("responseTime")?.takeIf { !it.isJsonNull }?.asInt))
        obj("questionId" to questionId, "status" to true)
    }
    /** One mark for each answer that matches: the exact correct options, or the typed answer. */
    s.route("POST", "quiz/submit") { req ->
        val a = attempt(req)
        val given = list(a, "responses").associateBy { it.str("questionId") }
        val scored = answerable(quiz(a.str("quizId")))
        val score = scored.count { q ->
            val r = given[q.str("_id")]
            val right = list(q, "options").filter { it.get("correct")?.asBoolean == true }.map { it.str("_id") }
            r != null && if (right.isNotEmpty()) strings(r.get("options")).toSet() == right.toSet() else same(r.str("answer"), q.str("answer"))
        }
        a.addProperty("submitted", true)
        a.addProperty("score", score)
        obj("score" to score, "total" to scored.size)
    }
}
