// Stand-in backend: self-registration (a known phone or email, registering after its OTP was
// verified, an organisation's batches of interest) and the forgot-password steps, which carry a
// temporary token instead of a session.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun registerRoutes(s: StandInServer) {
    fun users() = s.col("users").map { it.asJsonObject }
    fun userBy(key: String, value: String) = users().firstOrNull { it.str(key).equals(value, true) }
    fun org(id: String) = s.find("organisations", id) ?: throw HttpError(404, "No such organisation")

    /** A new student of the organisation, signed in; the phone or email must have passed its OTP. */
    fun register(req: Req, key: String): JsonObject {
        val cred = req.required(key)
        val name = req.required("name")
        val password = req.required("password")
        val org = org(req.required("orgId"))
        if (userBy(key, cred) != null) throw HttpError(409, "User already exists")
        if (!s.col("verifiedPhones").remove(com.google.gson.JsonPrimitive(cred))) throw HttpError(403, "Verify the OTP first")
        val avatar = if (req.parts.any { it.fileName != null }) s.url + storeFile(s, req) else ""
        val user = obj("_id" to s.newId("u"), "name" to name, "phone" to req.param("phone").orEmpty(),
            "email" to req.param("email"), "password" to password, "roles" to JsonArray().apply { add(obj("name" to "student")) },
            "organisations" to JsonArray().apply { add(obj("_id" to org.str("_id"), "name" to org.str("name"))) },
            "extras" to obj("email" to req.param("email"), "avatar" to avatar), "courses" to JsonArray(),
            "topics" to obj("subjects" to JsonArray()), "batches" to JsonArray(), "completedProfile" to false)
        s.col("users").add(user)
        return obj("message" to "Registered successfully", "token" to s.issueToken(user.str("_id")!!), "user" to s.publicUser(user))
    }

    s.route("POST", "auth/verify-user/{orgId}") { req ->
        org(req.pathParams.getValue("orgId"))
        val phone = req.param("phone")
        val known = if (phone != null) userBy("phone", phone) else userBy("email", req.required("email"))
        obj("exists" to (known != null), "message" to if (known != null) "User already exists" else "User not found")
    }
    s.route("POST", "auth/register/v2") { req -> register(req, "phone") }
    s.route("POST", "auth/register/email/v2") { req -> register(req, "email") }
    s.route("POST", "auth/register/email") { req -> register(req, "email") }
    /** The signed-in user joins the organisation as a student. */
    s.route("POST", "students/self-register") { req ->
        val user = req.user()
        val org = org(req.required("orgId"))
        val orgs = user.getAsJsonArray("organisations")
        if (orgs.none { it.asJsonObject.str("_id") == org.str("_id") }) orgs.add(obj("_id" to org.str("_id"), "name" to org.str("name")))
        val roles = user.getAsJsonArray("roles")
        if (roles.none { it.asJsonObject.str("name") == "student" }) roles.add(obj("name" to "student"))
        obj("message" to "Registered as a student of ${org.str("name")}", "userId" to user.str("_id"))
    }
    /** The organisation's batches the student wants to join, replacing earlier ones. */
    s.route("POST", "students/batch-interest") { req ->
        val user = req.user()
        val orgId = req.required("orgId")
        val ids = req.json.getAsJsonArray("batchIds")?.map { it.asString } ?: emptyList()
        if (ids.isEmpty()) throw HttpError(400, "Select one or more batches")
        val orgBatches = s.col("batches").map { it.asJsonObject }.filter { it.str("orgId") == orgId }.map { it.str("_id") }
        ids.firstOrNull { it !in orgBatches }?.let { throw HttpError(400, "No such batch: $it") }
        user.add("batchInterest", JsonArray().apply { ids.forEach { add(it) } })
        obj("message" to "Batch interest saved")
    }

    /** The reset started with the request's temporary token. */
    fun reset(req: Req) = s.col("passwordResets").map { it.asJsonObject }.firstOrNull { it.str("tempToken") == req.token }
        ?: throw HttpError(401, "Invalid or expired token")
    s.route("POST", "auth/forgot-password/otp") { req ->
        val cred = req.param("phone") ?: req.required("email")
        val user = userBy(if (req.param("phone") != null) "phone" else "email", cred) ?: throw HttpError(404, "No account found")
        s.sendOtp(cred)
        val tempToken = java.util.UUID.randomUUID().toString()
        s.col("passwordResets").add(obj("tempToken" to tempToken, "userId" to user.str("_id"), "to" to cred, "verified" to false))
        obj("message" to "OTP sent", "tempToken" to tempToken)
    }
    s.route("POST", "auth/forgot-password/verify") { req ->
        val reset = reset(req)
        if (!s.checkOtp(reset.str("to")!!, req.param("otp"))) throw HttpError(400, "Invalid OTP")
        s.otps.remove(reset.str("to"))
        reset.addProperty("verified", true)
        obj("message" to "OTP verified", "verified" to true)
    }
    s.route("POST", "auth/forgot-password/reset") { req ->
        val reset = reset(req)
        if (!reset.get("verified").asBoolean) throw HttpError(403, "Verify the OTP first")
        s.find("users", reset.str("userId")!!)!!.addProperty("password", req.required("password"))
        s.col("passwordResets").remove(reset)
        obj("message" to "Password reset successfully")
    }
}
