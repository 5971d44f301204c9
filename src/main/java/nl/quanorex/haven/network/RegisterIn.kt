/*
 * A request body for registration: email, full name and password.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

/**
 * Only fullName is renamed, to full_name, in the JSON.
 */
data class RegisterIn(
    val email: String,
    @SerializedName("full_name") val fullName: String,
    val password: String,
)
