// Stand-in backend: content folders with their files and sub-folders, sorted as asked, the files
// themselves (a PDF shows the file's name; a sub-folder comes as a zip of what it holds), and the
// organisation's video classes, sections and lectures; an admin renames and deletes them.
package server

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun contentRoutes(s: StandInServer) {
    /** The items of each kind, as the app names the kind in its paths. */
    val kinds = mapOf("content/files" to "contentFiles", "content/folders" to "contentFolders",
        "video/classes" to "videoClasses", "video/sections" to "videoSections", "video/lectures" to "videoLectures")
    /** What goes with a deleted item: the rows of a collection that name it under a key. */
    val children = mapOf("contentFolders" to listOf("contentFolders" to "parentId", "contentFiles" to "folderId"),
        "videoClasses" to listOf("videoSections" to "classId"), "videoSections" to listOf("videoLectures" to "sectionId"))
    fun rows(col: String, key: String, value: String?) = s.col(col).map { it.asJsonObject }.filter { it.str(key) == value }
    fun orgs(req: Req) = req.user().getAsJsonArray("organisations")?.map { it.asJsonObject.str("_id") }.orEmpty()
    /** An item of the collection in one of the user's organisations. */
    fun item(req: Req, col: String, id: String) = s.find(col, id)?.takeIf { it.str("orgId") in orgs(req) }
        ?: throw HttpError(404, "No such item")
    fun checkAdmin(req: Req) {
        if (req.user().getAsJsonArray("roles")?.none { it.asJsonObject.str("name") == "admin" } != false)
            throw HttpError(403, "Only an admin can change content")
    }
    fun ext(o: JsonObject) = o.str("name")?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() } ?: "bin"
    fun fileUrl(f: JsonObject) = s.url + "content/files/" + f.str("_id") + "." + ext(f)
    fun entry(o: JsonObject, url: String) = obj("_id" to o.str("_id"), "name" to o.str("name"), "url" to url)

    /** A folder's files and sub-folders in the order of folderFilter: 0 by name, 1 newest first, 2 oldest first. */
    fun listing(req: Req, sub: Boolean): List<JsonObject> {
        val folder = item(req, "contentFolders", req.required("folderId"))
        if (folder.has("parentId") != sub) throw HttpError(404, if (sub) "No such sub-folder" else "No such folder")
        val order: Comparator<JsonObject> = when (req.param("folderFilter") ?: "1") {
            "0" -> compareBy { it.str("name")?.lowercase() }
            "1" -> compareByDescending { it.str("createdAt") }
            "2" -> compareBy { it.str("createdAt") }
            else -> throw HttpError(400, "Unknown folderFilter")
        }
        val id = folder.str("_id")
        return listOf(obj("files" to rows("contentFiles", "folderId", id).sortedWith(order).map { entry(it, fileUrl(it)) },
            "subFolder" to rows("contentFolders", "parentId", id).sortedWith(order)
                .map { entry(it, s.url + "content/folders/" + it.str("_id") + ".zip") }))
    }
    s.route("POST", "content/folder") { req -> listing(req, false) }
    s.route("POST", "content/subfolder") { req -> listing(req, true) }

    /** A file's bytes, by the link the listing gives (links carry no token, as download links don't). */
    fun bytes(f: JsonObject): ByteArray = if (ext(f) == "pdf") pdf(f.str("name") ?: "") else (f.str("name") ?: "").toByteArray()
    s.route("GET", "content/files/{file}") { req ->
        bytes(s.find("contentFiles", req.pathParams.getValue("file").substringBefore('.')) ?: throw HttpError(404, "No such file"))
    }
    s.route("GET", "content/folders/{file}") { req ->
        val folder = s.find("contentFolders", req.pathParams.getValue("file").substringBefore('.')) ?: throw HttpError(404, "No such folder")
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            fun add(f: JsonObject, path: String) {
                rows("contentFiles", "folderId", f.str("_id")).forEach { zip.putNextEntry(ZipEntry(path + it.str("name"))); zip.write(bytes(it)) }
                rows("contentFolders", "parentId", f.str("_id")).forEach { add(it, path + it.str("name") + "/") }
            }
            add(folder, "")
        }
        out.toByteArray()
    }

    for (what in listOf("classes" to "videoClasses", "sections" to "videoSections", "lectures" to "videoLectures"))
        s.route("GET", "video/${what.first}/organisation/{orgId}") { req ->
            val org = req.pathParams.getValue("orgId")
            if (org !in orgs(req)) throw HttpError(403, "Not a member of this organisation")
            rows(what.second, "orgId", org).map { entry(it, if (it.has("path")) s.url + it.str("path") else "") }
        }
    /** The names of the users who have watched the lecture. */
    s.route("GET", "video/lectures/{id}/stats") { req ->
        val lecture = item(req, "videoLectures", req.pathParams.getValue("id"))
        obj("viewers" to lecture.getAsJsonArray("viewers").mapNotNull { s.find("users", it.asString)?.str("name") })
    }

    fun remove(col: String, id: String?) {
        val it = s.col(col).iterator()
        while (it.hasNext()) if (it.next().asJsonObject.str("_id") == id) it.remove()
        children[col]?.forEach { (c, key) -> rows(c, key, id).forEach { child -> remove(c, child.str("_id")) } }
    }
    for ((kind, col) in kinds) {
        s.route("PUT", "$kind/{id}") { req ->
            checkAdmin(req)
            item(req, col, req.pathParams.getValue("id")).addProperty("name", req.required("name"))
            obj("message" to "Renamed")
        }
        s.route("DELETE", "$kind/{id}") { req ->
            checkAdmin(req)
            remove(col, item(req, col, req.pathParams.getValue("id")).str("_id"))
            obj("message" to "Deleted")
        }
    }
}

/** A one-page PDF that shows the text. */
fun pdf(text: String): ByteArray {
    val content = "BT /F1 18 Tf 24 60 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET"
    val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 140] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${content.length} >>\nstream\n$content\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}
