package nl.quanorex.haven.data

import nl.quanorex.haven.network.ServerErrorException

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.HttpException

/**
 * Maps a server error body onto the human-readable message the API produced (`detail`), so a 4xx
 * surfaces the actual rejection reason instead of a bare "HTTP 422". A 5xx returns
 * [ServerErrorException]. A validation message is prefixed with the offending field when `loc`
 * is present (e.g. `contact_info: Contact info is required`).
 */
private fun friendlyApiError(e: HttpException): Exception {
    // Server fault (any 5xx): the body is not inspected.
    if (e.code() in 500..599) return ServerErrorException(e.code())
    val body = e.response()?.errorBody()?.string() ?: return e
    return runCatching {
        val detail = JSONObject(body).opt("detail")
        val msg = when (detail) {
            is String -> detail
            is JSONArray -> detail.optJSONObject(0)?.let { err ->
                val message = err.optString("msg", "")
                val field = err.optJSONArray("loc")?.let { a ->
                    (0 until a.length()).map { a.optString(it) }.lastOrNull()
                }
                when {
                    field.isNullOrBlank() -> message.takeIf { it.isNotBlank() }
                    message.isNotBlank() -> "$field: $message"
                    else -> null
                }
            }
            else -> null
        }
        Exception(msg ?: "HTTP ${e.code()}")
    }.getOrElse { e }
}
