/*
 * Maps a membership JSON object with snake_case timestamp keys through Gson field annotations.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

/**
 * Of the two timestamps, only approvedAt is declared nullable.
 */
data class MembershipOut(
    val id: Int,
    val user: UserOut,
    val role: String,
    val approved: Boolean,
    @SerializedName("requested_at") val requestedAt: String,
    @SerializedName("approved_at") val approvedAt: String?,
)
