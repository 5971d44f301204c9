/*
 * One chat message from JSON; its user can be null, and created_at maps to createdAt.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

data class ChatMessageOut(
    val id: Int,
    val user: UserOut?,
    val message: String,
    @SerializedName("created_at") val createdAt: String,
)
