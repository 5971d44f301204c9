/*
 * One invite code and its created_at timestamp, kept as a raw string.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

data class InviteCodeOut(
    val code: String,
    @SerializedName("created_at") val createdAt: String,
)
