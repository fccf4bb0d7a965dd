// Stand-in backend: practice by subject, chapter and subtopic, practice attempts and a subject's
// challenge, and their answers, each marked right or wrong from the stored question.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun practiceRoutes(s: StandInServer) {
    fun rows(col: String, key: String, value: String) = s.col(col).map { it.asJsonObject }.filter { it.str(key) == value }
    fun question(id: String) = s.find("practiceQuestions", id) ?: throw HttpError(404, "No such question")
    fun options(q: JsonObject) = q.getAsJsonArray("options").map { it.asJsonObject }
    fun begin(user: JsonObject, type: String, questionIds: List<String>): String {
        val id = s.newId("pa")
        s.col("practiceAttempts").add(obj("_id" to id, "userId" to user.str("_id"), "type" to type,
            "questionIds" to JsonArray().apply { questionIds.forEach { add(it) } }))
        return id
    }
    /** The caller's own attempt of the type, named by practiceAttemptId. */
    fun attempt(req: Req, type: String): JsonObject {
        val user = req.user()
        val a = s.find("practiceAttempts", req.required("practiceAttemptId"))
            ?.takeIf { it.str("userId") == user.str("_id") && it.str("type") == type }
            ?: throw HttpError(404, "No such $type attempt")
        return a
    }
    fun questionIds(a: JsonObject) = a.getAsJsonArray("questionIds").map { it.asString }
    /** Keeps the latest answer to each question of the attempt; right when the picks are exactly the correct options. */
    fun store(req: Req, type: String): JsonObject {
        val a = attempt(req, type)
        val questionId = req.required("questionId")
        if (questionId !in questionIds(a)) throw HttpError(400, "The question is not in this attempt")
        val picked = req.json.getAsJsonArray("options")?.filter { !it.isJsonNull }?.map { it.asString }?.filter { it.isNotEmpty() }.orEmpty()
        val right = options(question(questionId)).filter { it.get("correct").asBoolean }.map { it.str("_id") }
        val correct = picked.isNotEmpty() && picked.toSet() == right.toSet()
        val answers = s.col("practiceAnswers").iterator()
        while (answers.hasNext()) answers.next().asJsonObject.let {
            if (it.str("attemptId") == a.str("_id") && it.str("questionId") == questionId) answers.remove()
        }
        s.col("practiceAnswers").add(obj("attemptId" to a.str("_id"), "questionId" to questionId,
            "options" to JsonArray().apply { picked.forEach { add(it) } },
            "responseTime" to req.json.get("responseTime")?.takeIf { !it.isJsonNull }?.asInt, "correct" to correct))
        return obj("status" to true, "correct" to correct, "message" to if (correct) "Right answer" else "Wrong answer")
    }

    /** A subject with its chapters. */
    s.route("POST", "practice/chapters") { req ->
        req.user()
        val subject = s.find("subjects", req.required("subjectId")) ?: throw HttpError(404, "No such subject")
        named(subject).apply { add("chapters", JsonArray().apply { rows("chapters", "subjectId", subject.str("_id")!!).forEach { add(named(it)) } }) }
    }
    s.route("POST", "practice/subtopics") { req ->
        req.user()
        val chapter = s.find("chapters", req.required("chapterId")) ?: throw HttpError(404, "No such chapter")
        obj("subtopics" to JsonArray().apply { rows("subtopics", "chapterId", chapter.str("_id")!!).forEach { add(named(it)) } })
    }
    /** The subtopic's reference videos. */
    s.route("POST", "practice/reference-content") { req ->
        req.user()
        val subtopic = s.find("subtopics", req.required("subtopicId")) ?: throw HttpError(404, "No such subtopic")
        obj("videos" to (subtopic.getAsJsonArray("videos") ?: JsonArray()))
    }
    /** Begins a practice on the subtopic's questions. */
    s.route("POST", "practice/attempt") { req ->
        val user = req.user()
        val subtopicId = req.required("subtopicId")
        s.find("subtopics", subtopicId) ?: throw HttpError(404, "No such subtopic")
        obj("practiceAttemptId" to begin(user, "practice", rows("practiceQuestions", "subtopicId", subtopicId).map { it.str("_id")!! }))
    }
    /** The attempt's questions as the practice page reads them: id, body, solution, options {id, value, correct}. */
    s.route("POST", "practice/questions") { req ->
        obj("questions" to JsonArray().apply {
            questionIds(attempt(req, "practice")).map { question(it) }.forEach { q ->
                add(obj("id" to q.str("_id"), "body" to q.str("body"), "solution" to q.str("solution"),
                    "options" to JsonArray().apply { options(q).forEach { add(obj("id" to it.str("_id"), "value" to it.str("value"), "correct" to it.get("correct"))) } }))
            }
        })
    }
    s.route("POST", "practice/answer") { req -> store(req, "practice") }
    /** Begins the subject's challenge; each question comes under "questionId" with _id keys. */
    s.route("POST", "practice/challenge") { req ->
        val user = req.user()
        val challenge = rows("challenges", "subjectId", req.required("subjectId")).firstOrNull()
            ?: throw HttpError(404, "No challenge for this subject")
        val ids = challenge.getAsJsonArray("questionIds").map { it.asString }
        obj("practiceAttemptId" to begin(user, "challenge", ids),
            "questions" to JsonArray().apply { ids.forEach { add(obj("questionId" to question(it).deepCopy().apply { remove("subtopicId") })) } })
    }
    s.route("POST", "practice/challenge/answer") { req -> store(req, "challenge") }
}
