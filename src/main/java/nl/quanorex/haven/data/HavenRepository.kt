/*
 * Turns each ApiService call into a suspend function that returns a Result, so an exception from
 * the call becomes a failure value instead of being thrown. The auth calls also keep the token in
 * step: login and registerAndLogin save the returned token to TokenStore and then to ApiClient,
 * while logout and deleteAccount clear both, but only after the server call succeeds. Some methods
 * pass HttpException failures through friendlyApiError, which puts the error body's reason into
 * the exception message; the others return the raw HttpException. Successful profile edits raise
 * dataVersion, a counter observers can watch to reload user data.
 */
package nl.quanorex.haven.data

import nl.quanorex.haven.network.ServerErrorException

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.HttpException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import nl.quanorex.haven.network.ApiClient
import nl.quanorex.haven.network.ApiService
import nl.quanorex.haven.network.AssetIn
import nl.quanorex.haven.network.AssetOut
import nl.quanorex.haven.network.AssetSearchOut
import nl.quanorex.haven.network.ChatMessageIn
import nl.quanorex.haven.network.ChatMessageOut
import nl.quanorex.haven.network.InventoryItemIn
import nl.quanorex.haven.network.InventoryItemOut
import nl.quanorex.haven.network.InviteCodeOut
import nl.quanorex.haven.network.LoginIn
import nl.quanorex.haven.network.MembershipOut
import nl.quanorex.haven.network.MessageOut
import nl.quanorex.haven.network.NoteIn
import nl.quanorex.haven.network.NoteOut
import nl.quanorex.haven.network.PasswordChangeIn
import nl.quanorex.haven.network.ProfileUpdateIn
import nl.quanorex.haven.network.RegisterIn
import nl.quanorex.haven.network.ReservationIn
import nl.quanorex.haven.network.ReservationOut
import nl.quanorex.haven.network.TaskIn
import nl.quanorex.haven.network.TaskOut
import nl.quanorex.haven.network.TokenOut
import nl.quanorex.haven.network.UserOut
import okhttp3.MultipartBody

/**
 * Maps a server error body onto the human-readable message the API produced (`detail`), so a 4xx
 * surfaces the actual rejection reason instead of a bare "HTTP 422". A 5xx returns
 * [ServerErrorException]. A validation message is prefixed with the offending field when `loc`
 * is present (e.g. `contact_info: Contact info is required`).
 */
private fun friendlyApiError(e: HttpException): Exception {
    // Server fault (any 5xx): the body is not inspected.
    if (e.code() in 500..599) return ServerErrorException(e.code())
    // With no response or no error body, the original HttpException is returned unchanged.
    val body = e.response()?.errorBody()?.string() ?: return e
    // If parsing fails, for example on an HTML or empty body, getOrElse falls back to the original
    // HttpException.
    return runCatching {
        // opt gives null when detail is absent, which lands in the else branch and then in the
        // HTTP code message.
        val detail = JSONObject(body).opt("detail")
        // detail is either a plain string or an array of validation errors, and only the first
        // array entry is used.
        val msg = when (detail) {
            is String -> detail
            is JSONArray -> detail.optJSONObject(0)?.let { err ->
                val message = err.optString("msg", "")
                // The field is the last entry of loc, so loc ["body","contact_info"] gives
                // contact_info.
                val field = err.optJSONArray("loc")?.let { a ->
                    (0 until a.length()).map { a.optString(it) }.lastOrNull()
                }
                when {
                    // With no field name, the message is used alone, or null if it is blank.
                    field.isNullOrBlank() -> message.takeIf { it.isNotBlank() }
                    // A field with a blank message gives null rather than a bare field name, so
                    // the HTTP code message is used.
                    message.isNotBlank() -> "$field: $message"
                    else -> null
                }
            }
            else -> null
        }
        // When no reason was found, the text is the status code, for example "HTTP 422". Either
        // way the result is a plain Exception, so callers can no longer read the status code from
        // it.
        Exception(msg ?: "HTTP ${e.code()}")
    }.getOrElse { e }
}

/**
 * Wraps the Retrofit [ApiService] and exposes a Result-based API.
 *
 * All network calls are wrapped in [Result] so callers can handle both success
 * and failure uniformly without try/catch.
 */
class HavenRepository(private val tokenStore: TokenStore) {
    /**
     * Taken once from the ApiClient object, the same object whose setToken the auth methods below
     * call.
     */
    private val api = ApiClient.api

    // Incremented after a successful profile update.
    private val _dataVersion = MutableStateFlow(0)
    /**
     * Read-only view of the counter, which starts at 0.
     */
    val dataVersion: StateFlow<Int> = _dataVersion

    /**
     * Each call raises the value by one, so the StateFlow, which skips values equal to the current
     * one, emits on every bump.
     */
    private fun bumpDataVersion() {
        _dataVersion.value = _dataVersion.value + 1
    }

    // ------------------------------------------------------------------
    // Auth
    // ------------------------------------------------------------------

    suspend fun login(email: String, password: String): Result<TokenOut> = runCatching {
        val out = api.login(LoginIn(email.trim().lowercase(), password))

        // Persist the token for future authenticated requests
        tokenStore.saveToken(out.token)
        // The token is stored before the client is updated; if saveToken throws, the client keeps
        // its old token and the Result is a failure.
        ApiClient.setToken(out.token)

        out
    }.recoverCatching { throwable ->
        // Convert Retrofit HTTP errors into user-friendly exceptions
        throw if (throwable is HttpException) friendlyApiError(throwable) else throwable
    }

    /**
     * Only creates the account: no token is stored, so the caller must still log in.
     */
    suspend fun register(email: String, fullName: String, password: String): Result<UserOut> = runCatching {
        api.register(RegisterIn(email.trim().lowercase(), fullName.trim(), password))
    }.recoverCatching { throwable ->
        throw if (throwable is HttpException) friendlyApiError(throwable) else throwable
    }

    /**
     * Makes two requests in a row. If register succeeds but login fails, the account exists while
     * the Result is a failure and no token is saved.
     */
    suspend fun registerAndLogin(
        email: String,
        fullName: String,
        password: String
    ): Result<TokenOut> = runCatching {
        // The email is normalised once, so both requests send exactly the same email.
        val normalizedEmail = email.trim().lowercase()
        api.register(RegisterIn(normalizedEmail, fullName.trim(), password))
        val out = api.login(LoginIn(normalizedEmail, password))
        tokenStore.saveToken(out.token)
        ApiClient.setToken(out.token)
        out
    }.recoverCatching { throwable ->
        throw if (throwable is HttpException) friendlyApiError(throwable) else throwable
    }

    /**
     * Errors are not mapped here, and when api.logout throws, the stored token and the client
     * token are left in place.
     */
    suspend fun logout(): Result<MessageOut> = runCatching {
        val out = api.logout()
        tokenStore.clearToken()
        ApiClient.setToken(null)
        out
    }

    /**
     * Failures keep the raw exception, with no friendlyApiError mapping.
     */
    suspend fun me(): Result<UserOut> = runCatching { api.me() }

    /**
     * bumpDataVersion runs only if updateProfile returns, so a failed edit leaves dataVersion
     * unchanged.
     */
    suspend fun updateColor(colorIndex: Int): Result<UserOut> = runCatching {
        val out = api.updateProfile(ProfileUpdateIn(colorIndex = colorIndex))
        bumpDataVersion()
        out
    }.recoverCatching { throw if (it is HttpException) friendlyApiError(it) else it }

    /**
     * The name is sent untrimmed, unlike in register.
     */
    suspend fun updateDisplayName(fullName: String): Result<UserOut> = runCatching {
        val out = api.updateProfile(ProfileUpdateIn(fullName = fullName))
        bumpDataVersion()
        out
    }.recoverCatching { throw if (it is HttpException) friendlyApiError(it) else it }

    /**
     * Leaves the stored token untouched.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String): Result<MessageOut> =
        runCatching { api.changePassword(PasswordChangeIn(currentPassword, newPassword)) }
            .recoverCatching { throw if (it is HttpException) friendlyApiError(it) else it }

    /**
     * Local tokens are cleared only after the server confirms the deletion.
     */
    suspend fun deleteAccount(): Result<MessageOut> = runCatching {
        val out = api.deleteAccount()
        tokenStore.clearToken()
        ApiClient.setToken(null)
        out
    }.recoverCatching { throw if (it is HttpException) friendlyApiError(it) else it }

    // ------------------------------------------------------------------
    // Assets
    // ------------------------------------------------------------------

    suspend fun getAssets(): Result<List<AssetOut>> = runCatching { api.getAssets() }

    /**
     * Asset calls without recoverCatching give raw HttpException failures whose message holds no
     * server reason.
     */
    suspend fun createAsset(name: String, type: String, description: String): Result<AssetOut> =
        runCatching { api.createAsset(AssetIn(name, type, description)) }

    /**
     * The query is passed on unchanged, with no trimming or empty check.
     */
    suspend fun searchAssets(q: String): Result<List<AssetSearchOut>> =
        runCatching { api.searchAssets(q) }

    suspend fun getAsset(id: Int): Result<AssetOut> = runCatching { api.getAsset(id) }

    suspend fun updateAsset(id: Int, name: String, type: String, description: String): Result<AssetOut> =
        runCatching { api.updateAsset(id, AssetIn(name, type, description)) }

    suspend fun deleteAsset(id: Int): Result<MessageOut> =
        runCatching { api.deleteAsset(id) }

    suspend fun joinAsset(id: Int): Result<MessageOut> = runCatching { api.joinAsset(id) }

    /**
     * The caller builds the multipart part, including its form field name and content type.
     */
    suspend fun uploadAssetImage(assetId: Int, imagePart: MultipartBody.Part): Result<AssetOut> =
        runCatching { api.uploadAssetImage(assetId, imagePart) }

    suspend fun getInviteCode(assetId: Int): Result<InviteCodeOut> =
        runCatching { api.getInviteCode(assetId) }

    suspend fun regenerateInviteCode(assetId: Int): Result<InviteCodeOut> =
        runCatching { api.regenerateInviteCode(assetId) }

    /**
     * The code is sent exactly as entered.
     */
    suspend fun joinViaInvite(code: String): Result<MessageOut> =
        runCatching { api.joinViaInvite(code) }

    // ------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------

    suspend fun getMembers(assetId: Int): Result<List<MembershipOut>> =
        runCatching { api.getMembers(assetId) }

    /**
     * Members waiting for approval, as a separate list from getMembers.
     */
    suspend fun getPendingMembers(assetId: Int): Result<List<MembershipOut>> =
        runCatching { api.getPendingMembers(assetId) }

    /**
     * Unlike promote, demote and remove below, a rejection here keeps the raw HttpException.
     */
    suspend fun approveMember(assetId: Int, uid: Int): Result<MessageOut> =
        runCatching { api.approveMember(assetId, uid) }

    suspend fun promoteMember(assetId: Int, uid: Int): Result<MessageOut> =
        runCatching { api.promoteMember(assetId, uid) }
            .recoverCatching { throw if (it is HttpException) friendlyApiError(it) else it }

    suspend fun demoteMember(assetId: Int, uid: Int): Result<MessageOut> =
        runCatching { api.demoteMember(assetId, uid) }
            .recoverCatching { throw if (it is HttpException) friendlyApiError(it) else it }

    suspend fun removeMember(assetId: Int, uid: Int): Result<MessageOut> =
        runCatching { api.removeMember(assetId, uid) }
            .recoverCatching { throw if (it is HttpException) friendlyApiError(it) else it }

    // ------------------------------------------------------------------
    // Reservations
    // ------------------------------------------------------------------

    suspend fun getReservations(assetId: Int): Result<List<ReservationOut>> =
        runCatching { api.getReservations(assetId) }

    /**
     * The start and end strings are not parsed here, so any format or overlap check is left to the
     * server, and its stated reason reaches the caller through friendlyApiError.
     */
    suspend fun createReservation(
        assetId: Int, startAt: String, endAt: String, note: String
    ): Result<ReservationOut> =
        runCatching { api.createReservation(assetId, ReservationIn(startAt, endAt, note)) }
            .recoverCatching { throw if (it is HttpException) friendlyApiError(it) else it }

    suspend fun updateReservation(
        assetId: Int, reservationId: Int, startAt: String, endAt: String, note: String
    ): Result<ReservationOut> =
        runCatching { api.updateReservation(assetId, reservationId, ReservationIn(startAt, endAt, note)) }
            .recoverCatching { throw if (it is HttpException) friendlyApiError(it) else it }

    /**
     * A failure keeps the raw exception, unlike create and update.
     */
    suspend fun deleteReservation(assetId: Int, rid: Int): Result<MessageOut> =
        runCatching { api.deleteReservation(assetId, rid) }

    // ------------------------------------------------------------------
    // Notes
    // ------------------------------------------------------------------

    suspend fun getNotes(assetId: Int): Result<List<NoteOut>> =
        runCatching { api.getNotes(assetId) }

    /**
     * category defaults to the empty string when the caller leaves it out.
     */
    suspend fun createNote(assetId: Int, title: String, body: String, category: String = ""): Result<NoteOut> =
        runCatching { api.createNote(assetId, NoteIn(title, body, category)) }

    suspend fun updateNote(assetId: Int, noteId: Int, title: String, body: String, category: String = ""): Result<NoteOut> =
        runCatching { api.updateNote(assetId, noteId, NoteIn(title, body, category)) }

    suspend fun deleteNote(assetId: Int, noteId: Int): Result<MessageOut> =
        runCatching { api.deleteNote(assetId, noteId) }

    // ------------------------------------------------------------------
    // Inventory
    // ------------------------------------------------------------------

    suspend fun getInventory(assetId: Int): Result<List<InventoryItemOut>> =
        runCatching { api.getInventory(assetId) }

    /**
     * quantity and status are sent without range or value checks.
     */
    suspend fun createInventoryItem(
        assetId: Int, name: String, quantity: Int, status: String, notes: String
    ): Result<InventoryItemOut> =
        runCatching { api.createInventoryItem(assetId, InventoryItemIn(name, quantity, status, notes)) }

    suspend fun updateInventoryItem(
        assetId: Int, itemId: Int, name: String, quantity: Int, status: String, notes: String
    ): Result<InventoryItemOut> =
        runCatching { api.updateInventoryItem(assetId, itemId, InventoryItemIn(name, quantity, status, notes)) }

    suspend fun deleteInventoryItem(assetId: Int, itemId: Int): Result<MessageOut> =
        runCatching { api.deleteInventoryItem(assetId, itemId) }

    // ------------------------------------------------------------------
    // Tasks
    // ------------------------------------------------------------------

    suspend fun getTasks(assetId: Int): Result<List<TaskOut>> =
        runCatching { api.getTasks(assetId) }

    /**
     * A null assigneeId or dueDate is passed to TaskIn as null.
     */
    suspend fun createTask(
        assetId: Int, title: String, description: String, assigneeId: Int?, dueDate: String?
    ): Result<TaskOut> =
        runCatching { api.createTask(assetId, TaskIn(title, description, assigneeId, dueDate)) }

    suspend fun updateTask(
        assetId: Int, taskId: Int, title: String, description: String, assigneeId: Int?, dueDate: String?
    ): Result<TaskOut> =
        runCatching { api.updateTask(assetId, taskId, TaskIn(title, description, assigneeId, dueDate)) }

    /**
     * Only the task id is sent; the response is the task as the server has it after the toggle.
     */
    suspend fun toggleTaskDone(assetId: Int, taskId: Int): Result<TaskOut> =
        runCatching { api.toggleTaskDone(assetId, taskId) }

    suspend fun deleteTask(assetId: Int, taskId: Int): Result<MessageOut> =
        runCatching { api.deleteTask(assetId, taskId) }

    // ------------------------------------------------------------------
    // Chat
    // ------------------------------------------------------------------

    suspend fun getChatMessages(assetId: Int): Result<List<ChatMessageOut>> =
        runCatching { api.getChatMessages(assetId) }

    /**
     * Unwraps the response to its id field alone.
     */
    suspend fun getChatLatestId(assetId: Int): Result<Int> =
        runCatching { api.getChatLatestId(assetId).id }

    /**
     * The message text is sent without trimming or length checks.
     */
    suspend fun sendChatMessage(assetId: Int, message: String): Result<ChatMessageOut> =
        runCatching { api.sendChatMessage(assetId, ChatMessageIn(message)) }

    suspend fun deleteChatMessage(assetId: Int, messageId: Int): Result<MessageOut> =
        runCatching { api.deleteChatMessage(assetId, messageId) }
}
