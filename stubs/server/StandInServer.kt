// Stand-in for the app's backend, which can't be had here: a small working replacement on
// 127.0.0.1 (JDK HttpServer + Gson). Its state is the seed data in seed.json, held in memory;
// each endpoint computes its answer from the request and that state. Endpoint paths and field
// names are the ones the app's Retrofit interfaces and models declare.
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class HttpError(val code: Int, message: String) : Exception(message)

class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

class Req(private val exchange: HttpExchange, val server: StandInServer, val pathParams: Map<String, String>) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.path
    val body: ByteArray = exchange.requestBody.readBytes()
    private val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
    val query: Map<String, String> = decodeForm(exchange.requestURI.rawQuery)
    val form: Map<String, String> =
        if (contentType.startsWith("application/x-www-form-urlencoded")) decodeForm(String(body)) else emptyMap()
    val parts: List<Part> = if (contentType.startsWith("multipart/")) parseMultipart() else emptyList()
    val json: JsonObject by lazy {
        if (contentType.startsWith("application/json") && body.isNotEmpty())
            JsonParser.parseString(String(body)).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
        else JsonObject()
    }

    /** The raw JSON body, for endpoints whose body is not an object. */
    fun jsonBody(): JsonElement = JsonParser.parseString(String(body))

    /** A value sent in the JSON body, the form, the query or a multipart text part. */
    fun param(name: String): String? =
        json.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
            ?: form[name] ?: query[name] ?: parts.firstOrNull { it.name == name && it.fileName == null }?.let { String(it.bytes) }

    fun required(name: String): String =
        param(name)?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "$name is required")

    /** The bearer token, with or without its "Bearer " prefix. */
    val token: String? = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()

    /** The signed-in user the token belongs to; a missing or unknown token is refused. */
    fun user(): JsonObject {
        val id = server.tokens[token ?: ""] ?: throw HttpError(401, "Unauthorised")
        return server.find("users", id) ?: throw HttpError(401, "Unauthorised")
    }

    fun orgId(): String = param("orgId") ?: param("organisationId")
        ?: user().getAsJsonArray("organisations")?.firstOrNull()?.asJsonObject?.get("_id")?.asString ?: ""

    /** The organisation, which the signed-in user must belong to; with [adminOnly], administer (else refused with it). */
    fun org(org: String = orgId(), adminOnly: String? = null): String {
        val user = user()
        val member = user.getAsJsonArray("organisations")?.any { it.asJsonObject.str("_id") == org } == true
        val admin = user.getAsJsonArray("roles")?.any { it.asJsonObject.str("name") == "admin" } == true
        if (adminOnly != null && (!member || !admin)) throw HttpError(403, adminOnly)
        if (!member) throw HttpError(403, "Not a member of this organisation")
        return org
    }

    private fun decodeForm(raw: String?): Map<String, String> =
        raw?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        } ?: emptyMap()

    private fun parseMultipart(): List<Part> {
        val boundary = ("--" + contentType.substringAfter("boundary=").trim('"')).toByteArray()
        val result = ArrayList<Part>()
        var start = indexOf(body, boundary, 0)
        while (start >= 0) {
            val headerStart = start + boundary.size + 2
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart)
            val next = indexOf(body, boundary, headerStart)
            if (headerEnd < 0 || next < 0) break
            val headers = String(body, headerStart, headerEnd - headerStart)
            val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val type = headers.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(":")?.trim()
            result.add(Part(name, fileName, type, body.copyOfRange(headerEnd + 4, next - 2)))
            start = next
        }
        return result
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}

class StandInServer(private val seed: File = File("stubs/server/seed.json")) {
    val gson: Gson = GsonBuilder().serializeNulls().create()
    lateinit var db: JsonObject
    /** token to user id, for the signed-in users */
    val tokens = HashMap<String, String>()
    /** the codes sent by OTP, by phone number or email */
    val otps = HashMap<String, String>()
    /** the uploaded files, by their URL path */
    val files = HashMap<String, ByteArray>()
    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: (Req) -> Any?)
    private val routes = ArrayList<Route>()
    private var http: HttpServer? = null

    init {
        reset()
        authRoutes(this)
        userRoutes(this)
        leadsRoutes(this)
        feedbackRoutes(this)
        batchRoutes(this)
        practiceRoutes(this)
        dashboardRoutes(this)
        contentRoutes(this)
        quizRoutes(this)
        registerRoutes(this)
        revenueRoutes(this)
        feeRoutes(this)
    }

    /** Back to the seed data, with nobody signed in. */
    fun reset() {
        db = JsonParser.parseString(seed.readText()).asJsonObject
        tokens.clear(); otps.clear(); files.clear()
    }

    fun route(method: String, path: String, handler: (Req) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        routes.add(Route(method, Regex("/" + path.replace(Regex("\\{\\w+}"), "([^/]+)")), names, handler))
    }

    fun col(name: String): JsonArray = db.getAsJsonArray(name) ?: JsonArray().also { db.add(name, it) }

    fun find(collection: String, id: String): JsonObject? =
        col(collection).map { it.asJsonObject }.firstOrNull { it.get("_id")?.asString == id }

    fun newId(prefix: String) = prefix + "-" + UUID.randomUUID().toString().substring(0, 8)

    /** Stores a code for the number or email and prints it, as an SMS gateway would deliver it. */
    fun sendOtp(to: String): String {
        val code = (1000 + java.util.Random().nextInt(9000)).toString()
        otps[to] = code
        println("[stand-in server] OTP for $to: $code")
        return code
    }

    fun checkOtp(to: String, code: String?): Boolean = code != null && otps[to] == code

    fun issueToken(userId: String): String = UUID.randomUUID().toString().also { tokens[it] = userId }

    /** A user as the app sees it: everything but the password. */
    fun publicUser(user: JsonObject): JsonObject = user.deepCopy().apply { remove("password") }

    fun start(port: Int = 0): StandInServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { handle(it) }
        server.executor = java.util.concurrent.Executors.newFixedThreadPool(4)
        server.start()
        http = server
        return this
    }

    fun stop() = http?.stop(0)

    val url: String get() = "http://127.0.0.1:${http!!.address.port}/"

    private fun handle(exchange: HttpExchange) {
        var code = 200
        val answer: Any? = try {
            val path = exchange.requestURI.path
            val match = routes.firstNotNullOfOrNull { r ->
                if (r.method != exchange.requestMethod) null
                else r.pattern.matchEntire(path)?.let { m -> r to r.names.zip(m.groupValues.drop(1)).toMap() }
            } ?: throw HttpError(404, "No endpoint ${exchange.requestMethod} $path")
            synchronized(this) { match.first.handler(Req(exchange, this, match.second)) }
        } catch (e: HttpError) {
            code = e.code
            JsonObject().apply { addProperty("message", e.message) }
        } catch (e: Exception) {
            code = 500
            e.printStackTrace()
            JsonObject().apply { addProperty("message", e.toString()) }
        }
        val bytes = if (answer is ByteArray) answer else gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (answer is ByteArray) "application/octet-stream" else "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private var shared: StandInServer? = null

        /** One server per JVM on a free port, for the tests and the start command. */
        @Synchronized
        fun shared(): StandInServer = shared ?: StandInServer().start().also { shared = it }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer().start(args.firstOrNull()?.toInt() ?: 8080)
            println("[stand-in server] listening on ${server.url}")
        }
    }
}

/** Builds a JSON object from pairs, for the endpoints' answers. */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (k, v) ->
        when (v) {
            null -> add(k, null)
            is JsonElement -> add(k, v)
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
            is String -> addProperty(k, v)
            else -> add(k, Gson().toJsonTree(v))
        }
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

fun JsonObject.ids(name: String) = getAsJsonArray(name)?.map { it.asString } ?: emptyList()

fun named(o: JsonObject) = obj("_id" to o.str("_id"), "name" to o.str("name"))
