/*
 * Declares the backend's REST endpoints as suspend Retrofit calls, implemented at runtime by the
 * instance that ApiClient builds. Paths are relative to the base URL and end in a slash. Most are
 * nested under assets/{id}/, where {id} is the asset and a second placeholder names a member, chat
 * message, task, reservation, inventory item or note. The Gson converter serializes bodies and
 * parses replies. A non-2xx reply makes the call throw Retrofit's HttpException instead of
 * returning.
 */
package nl.quanorex.haven.network

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    // Auth
    @POST("auth/register/")
    suspend fun register(@Body body: RegisterIn): UserOut

    /**
     * Register and login need no token, but ApiClient still adds one if it is set.
     */
    @POST("auth/login/")
    suspend fun login(@Body body: LoginIn): TokenOut

    @POST("auth/logout/")
    suspend fun logout(): MessageOut

    /**
     * The auth/me/ path serves three operations that differ only in HTTP method: GET reads the
     * user, DELETE removes the account and PATCH sends a ProfileUpdateIn.
     */
    @GET("auth/me/")
    suspend fun me(): UserOut

    @DELETE("auth/me/")
    suspend fun deleteAccount(): MessageOut

    @PATCH("auth/me/")
    suspend fun updateProfile(@Body body: ProfileUpdateIn): UserOut

    @POST("auth/password/")
    suspend fun changePassword(@Body body: PasswordChangeIn): MessageOut

    // Assets
    @GET("assets/")
    suspend fun getAssets(): List<AssetOut>

    @POST("assets/")
    suspend fun createAsset(@Body body: AssetIn): AssetOut

    @GET("assets/{id}/")
    suspend fun getAsset(@Path("id") id: Int): AssetOut

    /**
     * PUT sends a whole AssetIn, and all three of its fields are non-null, so the caller must
     * supply each of them, unlike the PATCH on auth/me/.
     */
    @PUT("assets/{id}/")
    suspend fun updateAsset(@Path("id") id: Int, @Body body: AssetIn): AssetOut

    @DELETE("assets/{id}/")
    suspend fun deleteAsset(@Path("id") id: Int): MessageOut

    @Multipart
    @POST("assets/{id}/image/")
    suspend fun uploadAssetImage(
        @Path("id") id: Int,
        @Part image: MultipartBody.Part,
    ): AssetOut

    @GET("assets/{id}/invite/")
    suspend fun getInviteCode(@Path("id") id: Int): InviteCodeOut

    /**
     * GET invite/ only reads the current code, while this POST asks the server for a new one and
     * returns it.
     */
    @POST("assets/{id}/invite/regenerate/")
    suspend fun regenerateInviteCode(@Path("id") id: Int): InviteCodeOut

    // Membership (by asset)
    @GET("assets/{id}/members/")
    suspend fun getMembers(@Path("id") id: Int): List<MembershipOut>

    @GET("assets/{id}/members/pending/")
    suspend fun getPendingMembers(@Path("id") id: Int): List<MembershipOut>

    /**
     * Retrofit URL-encodes q into the query string, and search/ is a literal segment, not an asset
     * id.
     */
    @GET("assets/search/")
    suspend fun searchAssets(@Query("q") q: String): List<AssetSearchOut>

    @POST("assets/{id}/join/")
    suspend fun joinAsset(@Path("id") id: Int): MessageOut

    /**
     * This is the only membership path not under assets/; the code alone names what to join, and
     * Retrofit encodes it as one path segment.
     */
    @POST("invite/{code}/")
    suspend fun joinViaInvite(@Path("code") code: String): MessageOut

    /**
     * id names the asset and uid the member's user, so the same uid can be approved, removed,
     * promoted or demoted separately on each asset.
     */
    @POST("assets/{id}/members/{uid}/approve/")
    suspend fun approveMember(@Path("id") id: Int, @Path("uid") uid: Int): MessageOut

    @DELETE("assets/{id}/members/{uid}/")
    suspend fun removeMember(@Path("id") id: Int, @Path("uid") uid: Int): MessageOut

    @POST("assets/{id}/members/{uid}/promote/")
    suspend fun promoteMember(@Path("id") id: Int, @Path("uid") uid: Int): MessageOut

    @POST("assets/{id}/members/{uid}/demote/")
    suspend fun demoteMember(@Path("id") id: Int, @Path("uid") uid: Int): MessageOut

    // Chat
    @GET("assets/{id}/chat/latest-id/")
    suspend fun getChatLatestId(@Path("id") id: Int): LatestIdOut

    @GET("assets/{id}/chat/")
    suspend fun getChatMessages(@Path("id") id: Int): List<ChatMessageOut>

    @POST("assets/{id}/chat/")
    suspend fun sendChatMessage(
        @Path("id") id: Int,
        @Body body: ChatMessageIn,
    ): ChatMessageOut

    @DELETE("assets/{id}/chat/{mid}/")
    suspend fun deleteChatMessage(
        @Path("id") id: Int,
        @Path("mid") messageId: Int,
    ): MessageOut

    // Tasks
    @GET("assets/{id}/tasks/")
    suspend fun getTasks(@Path("id") id: Int): List<TaskOut>

    @POST("assets/{id}/tasks/")
    suspend fun createTask(@Path("id") id: Int, @Body body: TaskIn): TaskOut

    @PUT("assets/{id}/tasks/{tid}/")
    suspend fun updateTask(
        @Path("id") id: Int,
        @Path("tid") taskId: Int,
        @Body body: TaskIn,
    ): TaskOut

    @DELETE("assets/{id}/tasks/{tid}/")
    suspend fun deleteTask(@Path("id") id: Int, @Path("tid") taskId: Int): MessageOut

    /**
     * No body is sent, so the new done state is decided by the server and comes back in the
     * returned TaskOut.
     */
    @POST("assets/{id}/tasks/{tid}/done/")
    suspend fun toggleTaskDone(
        @Path("id") id: Int,
        @Path("tid") taskId: Int,
    ): TaskOut

    // Reservations
    @GET("assets/{id}/reservations/")
    suspend fun getReservations(@Path("id") id: Int): List<ReservationOut>

    @POST("assets/{id}/reservations/")
    suspend fun createReservation(
        @Path("id") id: Int,
        @Body body: ReservationIn,
    ): ReservationOut

    /**
     * As with the other PUTs here, the full ReservationIn replaces the reservation named by rid.
     */
    @PUT("assets/{id}/reservations/{rid}/")
    suspend fun updateReservation(
        @Path("id") id: Int,
        @Path("rid") reservationId: Int,
        @Body body: ReservationIn,
    ): ReservationOut

    @DELETE("assets/{id}/reservations/{rid}/")
    suspend fun deleteReservation(
        @Path("id") id: Int,
        @Path("rid") reservationId: Int,
    ): MessageOut

    // Inventory
    @GET("assets/{id}/inventory/")
    suspend fun getInventory(@Path("id") id: Int): List<InventoryItemOut>

    @POST("assets/{id}/inventory/")
    suspend fun createInventoryItem(
        @Path("id") id: Int,
        @Body body: InventoryItemIn,
    ): InventoryItemOut

    /**
     * itemId fills {iid}; both ids are needed because items are addressed within their asset.
     */
    @PUT("assets/{id}/inventory/{iid}/")
    suspend fun updateInventoryItem(
        @Path("id") id: Int,
        @Path("iid") itemId: Int,
        @Body body: InventoryItemIn,
    ): InventoryItemOut

    @DELETE("assets/{id}/inventory/{iid}/")
    suspend fun deleteInventoryItem(
        @Path("id") id: Int,
        @Path("iid") itemId: Int,
    ): MessageOut

    // Notes
    @GET("assets/{id}/notes/")
    suspend fun getNotes(@Path("id") id: Int): List<NoteOut>

    @POST("assets/{id}/notes/")
    suspend fun createNote(@Path("id") id: Int, @Body body: NoteIn): NoteOut

    /**
     * noteId fills {nid}, and the whole NoteIn is sent as the new content.
     */
    @PUT("assets/{id}/notes/{nid}/")
    suspend fun updateNote(
        @Path("id") id: Int,
        @Path("nid") noteId: Int,
        @Body body: NoteIn,
    ): NoteOut

    @DELETE("assets/{id}/notes/{nid}/")
    suspend fun deleteNote(@Path("id") id: Int, @Path("nid") noteId: Int): MessageOut
}
