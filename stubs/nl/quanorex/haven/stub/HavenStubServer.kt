// Backend stand-in: a small working replacement of the Haven REST API (the real backend can't be had here).
// Only the endpoints that network/ApiService.kt calls, with in-memory data and the backend's rules: token auth,
// owner/member roles, pending joins, invite codes, 4xx errors with a `detail` (422 as [{loc, msg}]).
// Runs on the JDK's HTTP server; start it on its own with the README's command, or in-process with start().
package nl.quanorex.haven.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.util.UUID

class HavenStubServer {
    class User(val id: Int, var email: String, var fullName: String, var password: String, var colorIndex: Int = 0)
    class Asset(val id: Int, var name: String, var type: String, var description: String, val createdBy: User) {
        val createdAt = now()
        var image: ByteArray? = null
        var imageVersion = 0
        var inviteCode = newCode()
        var inviteCreatedAt = now()
    }
    class Membership(val id: Int, val asset: Asset, val user: User, var role: String, var approved: Boolean) {
        val requestedAt = now()
        var approvedAt: String? = if (approved) requestedAt else null
    }
    /** A row of an asset's tasks, notes, inventory, reservations or chat: its JSON fields, kept as sent. */
    class Row(val id: Int, val asset: Asset, val user: User, val fields: MutableMap<String, Any?>)
    private class Fail(val code: Int, val body: Any) : Exception()

    private val gson = Gson()
    private var nextId = 1
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    private val assets = mutableListOf<Asset>()
    private val memberships = mutableListOf<Membership>()
    private val rows = mutableMapOf<String, MutableList<Row>>()
    private lateinit var server: HttpServer
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/api/"

    fun start(port: Int = 0): HavenStubServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/api/") { ex -> synchronized(this) { handle(ex) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            200 to route(ex, ex.requestURI.path.removePrefix("/api/").trim('/').split('/'))
        } catch (f: Fail) {
            f.code to f.body
        }
        if (body is ByteArray) {
            ex.responseHeaders.add("Content-Type", "image/png")
            ex.sendResponseHeaders(code, body.size.toLong())
            ex.responseBody.use { it.write(body) }
            return
        }
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange, p: List<String>): Any? {
        val m = ex.requestMethod
        val raw = ex.requestBody.readBytes()
        val json by lazy { gson.fromJson(String(raw), JsonObject::class.java) ?: JsonObject() }
        fun str(name: String) = json.get(name)?.takeIf { !it.isJsonNull }?.asString
        when {
            p == listOf("auth", "register") && m == "POST" -> {
                val email = str("email").orEmpty()
                if (!email.contains('@')) fail(422, listOf(mapOf("loc" to listOf("body", "email"), "msg" to "Not a valid email address")))
                if (users.any { it.email == email }) fail(400, "Email already registered")
                val user = User(nextId++, email, str("full_name").orEmpty(), str("password").orEmpty())
                users += user
                return user.out()
            }
            p == listOf("auth", "login") && m == "POST" -> {
                val user = users.find { it.email == str("email") && it.password == str("password") }
                    ?: fail(400, "Invalid email or password")
                val token = UUID.randomUUID().toString()
                tokens[token] = user
                return mapOf("token" to token, "user_id" to user.id, "email" to user.email, "full_name" to user.fullName)
            }
            p.size == 4 && p[0] == "assets" && p[2] == "image" && m == "GET" ->
                return asset(p[1]).image ?: fail(404, "No image")
        }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val me = tokens[token] ?: fail(401, "Not authenticated")
        when {
            p == listOf("auth", "logout") && m == "POST" -> { tokens.remove(token); return message("Logged out") }
            p == listOf("auth", "me") -> when (m) {
                "GET" -> return me.out()
                "PATCH" -> {
                    str("full_name")?.let { if (it.isBlank()) fail(400, "Name must not be empty"); me.fullName = it.trim() }
                    json.get("color_index")?.takeIf { !it.isJsonNull }?.let { me.colorIndex = it.asInt }
                    return me.out()
                }
                "DELETE" -> {
                    users.remove(me)
                    tokens.values.removeAll { it == me }
                    memberships.removeAll { it.user == me }
                    return message("Account deleted")
                }
            }
            p == listOf("auth", "password") && m == "POST" -> {
                if (str("current_password") != me.password) fail(400, "Current password is incorrect")
                me.password = str("new_password").orEmpty()
                return message("Password changed")
            }
            p == listOf("assets") -> when (m) {
                "GET" -> return memberships.filter { it.user == me }.map { it.asset.out(ex, it) }
                "POST" -> {
                    val asset = Asset(nextId++, str("name").orEmpty(), str("type").orEmpty(), str("description").orEmpty(), me)
                    if (asset.name.isBlank()) fail(422, listOf(mapOf("loc" to listOf("body", "name"), "msg" to "Name is required")))
                    assets += asset
                    val own = Membership(nextId++, asset, me, "owner", true)
                    memberships += own
                    return asset.out(ex, own)
                }
            }
            p == listOf("assets", "search") && m == "GET" -> {
                val q = query(ex)["q"].orEmpty()
                return assets.filter { it.name.contains(q, ignoreCase = true) }
                    .map { mapOf("id" to it.id, "name" to it.name, "type" to it.type, "image_url" to it.imageUrl(ex)) }
            }
            p.size == 2 && p[0] == "invite" && m == "POST" -> {
                val asset = assets.find { it.inviteCode == p[1] } ?: fail(404, "Invalid invite code")
                return requestJoin(asset, me)
            }
        }
        if (p[0] != "assets" || p.size < 2) fail(404, "Not found")
        val asset = asset(p[1])
        val mine = memberships.find { it.asset == asset && it.user == me }
        if (p.size == 3 && p[2] == "join" && m == "POST") return requestJoin(asset, me)
        if (mine == null || !mine.approved) fail(403, "You are not a member of this asset")
        fun owner() { if (mine.role != "owner") fail(403, "Only an owner can do this") }
        val rest = p.drop(2)
        when {
            rest.isEmpty() -> when (m) {
                "GET" -> return asset.out(ex, mine)
                "PUT" -> {
                    owner()
                    if (str("name").isNullOrBlank()) fail(422, listOf(mapOf("loc" to listOf("body", "name"), "msg" to "Name is required")))
                    asset.name = str("name")!!; asset.type = str("type").orEmpty(); asset.description = str("description").orEmpty()
                    return asset.out(ex, mine)
                }
                "DELETE" -> {
                    owner()
                    assets.remove(asset)
                    memberships.removeAll { it.asset == asset }
                    rows.values.forEach { list -> list.removeAll { it.asset == asset } }
                    return message("Asset deleted")
                }
            }
            rest == listOf("image") && m == "POST" -> {
                owner()
                asset.image = multipartPart(ex, raw, "image") ?: fail(422, listOf(mapOf("loc" to listOf("body", "image"), "msg" to "Image is required")))
                asset.imageVersion++
                return asset.out(ex, mine)
            }
            rest == listOf("invite") && m == "GET" -> return asset.invite()
            rest == listOf("invite", "regenerate") && m == "POST" -> {
                owner()
                asset.inviteCode = newCode()
                asset.inviteCreatedAt = now()
                return asset.invite()
            }
            rest[0] == "members" -> {
                val list = memberships.filter { it.asset == asset }
                if (rest.size == 1 && m == "GET") return list.filter { it.approved }.map { it.out() }
                if (rest == listOf("members", "pending") && m == "GET") return list.filter { !it.approved }.map { it.out() }
                val target = list.find { it.user.id == rest[1].toIntOrNull() } ?: fail(404, "Member not found")
                when {
                    rest.size == 2 && m == "DELETE" -> {
                        if (target != mine) owner()
                        if (target.role == "owner" && list.count { it.role == "owner" } == 1) fail(400, "An asset needs an owner")
                        memberships.remove(target)
                        return message("Member removed")
                    }
                    rest.size == 3 && m == "POST" -> {
                        owner()
                        when (rest[2]) {
                            "approve" -> { target.approved = true; target.role = "member"; target.approvedAt = now() }
                            "promote" -> { if (!target.approved) fail(400, "Not an approved member"); target.role = "owner" }
                            "demote" -> {
                                if (list.count { it.role == "owner" } == 1 && target.role == "owner") fail(400, "An asset needs an owner")
                                target.role = "member"
                            }
                            else -> fail(404, "Not found")
                        }
                        return message("Member updated")
                    }
                }
            }
            rest == listOf("chat", "latest-id") && m == "GET" -> return mapOf("id" to (rows("chat", asset).maxOfOrNull { it.id } ?: 0))
            rest[0] in listOf("chat", "tasks", "reservations", "inventory", "notes") -> {
                val kind = rest[0]
                val list = rows(kind, asset)
                if (rest.size == 1 && m == "GET") return (if (kind == "chat") list.reversed() else list).map { it.out(kind) }
                if (rest.size == 1 && m == "POST") {
                    val row = Row(nextId++, asset, me, mutableMapOf("created_at" to now()))
                    write(kind, row, json, me)
                    rows.getValue(kind) += row
                    return row.out(kind)
                }
                val row = list.find { it.id == rest[1].toIntOrNull() } ?: fail(404, "Not found")
                when {
                    rest.size == 2 && m == "PUT" && kind != "chat" -> { write(kind, row, json, me); return row.out(kind) }
                    rest.size == 2 && m == "DELETE" -> {
                        if (kind == "chat" && row.user != me) fail(403, "You can only delete your own messages")
                        rows.getValue(kind).remove(row)
                        return message("Deleted")
                    }
                    rest.size == 3 && rest[2] == "done" && kind == "tasks" && m == "POST" -> {
                        val done = row.fields["is_done"] != true
                        row.fields["is_done"] = done
                        row.fields["done_by"] = if (done) me.out() else null
                        row.fields["done_at"] = if (done) now() else null
                        return row.out(kind)
                    }
                }
            }
        }
        fail(404, "Not found")
    }

    /** Checks [json] against the rules of [kind] and stores its fields in [row]. */
    private fun write(kind: String, row: Row, json: JsonObject, me: User) {
        fun str(name: String) = json.get(name)?.takeIf { !it.isJsonNull }?.asString
        fun required(name: String) = str(name)?.takeIf { it.isNotBlank() }
            ?: fail(422, listOf(mapOf("loc" to listOf("body", name), "msg" to "Field required")))
        val f = row.fields
        when (kind) {
            "chat" -> f["message"] = required("message")
            "notes" -> { f["title"] = required("title"); f["body"] = str("body").orEmpty(); f["category"] = str("category").orEmpty() }
            "inventory" -> {
                f["name"] = required("name"); f["quantity"] = json.get("quantity")?.asInt ?: 1
                f["status"] = str("status") ?: "ok"; f["notes"] = str("notes").orEmpty()
                f.putIfAbsent("created_by", me.out()); f["updated_by"] = me.out()
            }
            "tasks" -> {
                f["title"] = required("title"); f["description"] = str("description").orEmpty(); f["due_date"] = str("due_date")
                val assigneeId = json.get("assignee_id")?.takeIf { !it.isJsonNull }?.asInt
                f["assignee"] = assigneeId?.let { id ->
                    memberships.find { it.asset == row.asset && it.approved && it.user.id == id }?.user?.out()
                        ?: fail(400, "The assignee is not a member of this asset")
                }
                f.putIfAbsent("is_done", false)
            }
            "reservations" -> {
                val start = runCatching { LocalDateTime.parse(required("start_at")) }.getOrNull()
                    ?: fail(422, listOf(mapOf("loc" to listOf("body", "start_at"), "msg" to "Invalid date")))
                val end = runCatching { LocalDateTime.parse(required("end_at")) }.getOrNull()
                    ?: fail(422, listOf(mapOf("loc" to listOf("body", "end_at"), "msg" to "Invalid date")))
                if (!end.isAfter(start)) fail(422, listOf(mapOf("loc" to listOf("body", "end_at"), "msg" to "End must be after start")))
                val overlap = rows("reservations", row.asset).any {
                    it != row &&
                        LocalDateTime.parse(it.fields["start_at"] as String).isBefore(end) &&
                        LocalDateTime.parse(it.fields["end_at"] as String).isAfter(start)
                }
                if (overlap) fail(400, "This reservation overlaps an existing reservation")
                f["start_at"] = start.toString(); f["end_at"] = end.toString(); f["note"] = str("note").orEmpty()
            }
        }
        f["updated_at"] = now()
    }

    private fun requestJoin(asset: Asset, me: User): Any {
        if (memberships.any { it.asset == asset && it.user == me }) fail(400, "You are already a member of this asset")
        memberships += Membership(nextId++, asset, me, "member", false)
        return message("Join request sent")
    }

    private fun rows(kind: String, asset: Asset) = rows.getOrPut(kind) { mutableListOf() }.filter { it.asset == asset }
    private fun asset(id: String) = assets.find { it.id == id.toIntOrNull() } ?: fail(404, "Asset not found")
    private fun fail(code: Int, detail: Any): Nothing = throw Fail(code, mapOf("detail" to detail))
    private fun message(text: String) = mapOf("message" to text)

    private fun User.out() = mapOf("id" to id, "email" to email, "full_name" to fullName, "color_index" to colorIndex)
    private fun Membership.out() = mapOf(
        "id" to id, "user" to user.out(), "role" to role, "approved" to approved,
        "requested_at" to requestedAt, "approved_at" to approvedAt,
    )
    private fun Asset.imageUrl(ex: HttpExchange) =
        image?.let { "http://${ex.localAddress.hostString}:${ex.localAddress.port}/api/assets/$id/image/?v=$imageVersion" }
    private fun Asset.out(ex: HttpExchange, mine: Membership) = mapOf(
        "id" to id, "name" to name, "type" to type, "description" to description, "created_by" to createdBy.out(),
        "created_at" to createdAt, "role" to mine.role.takeIf { mine.approved }, "image_url" to imageUrl(ex),
    )
    private fun Asset.invite() = mapOf("code" to inviteCode, "created_at" to inviteCreatedAt)
    private fun Row.out(kind: String): Map<String, Any?> =
        fields + mapOf("id" to id) + (if (kind == "chat" || kind == "reservations") mapOf("user" to user.out()) else emptyMap()) +
            (if (kind == "tasks" || kind == "notes") mapOf("created_by" to user.out()) else emptyMap())

    private fun query(ex: HttpExchange) = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    /** The bytes of the multipart/form-data part [name] of [raw], or null. */
    private fun multipartPart(ex: HttpExchange, raw: ByteArray, name: String): ByteArray? {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return null
        val text = String(raw, Charsets.ISO_8859_1)
        return text.split("--$boundary").firstOrNull { "name=\"$name\"" in it.substringBefore("\r\n\r\n") }
            ?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
    }

    companion object {
        private fun now() = LocalDateTime.now().withNano(0).toString()
        private fun newCode() = UUID.randomUUID().toString().take(8).uppercase()

        @JvmStatic
        fun main(args: Array<String>) {
            val server = HavenStubServer().start(args.firstOrNull()?.toInt() ?: 8000)
            println("Haven backend stand-in at ${server.baseUrl}")
        }
    }
}
