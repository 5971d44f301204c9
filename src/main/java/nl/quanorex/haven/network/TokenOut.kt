/*
 * Pairs a token with the user's id, email and full name through Gson key mapping.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

data class TokenOut(
    val token: String,
    @SerializedName("user_id") val userId: Int,
    val email: String,
    @SerializedName("full_name") val fullName: String,
)
