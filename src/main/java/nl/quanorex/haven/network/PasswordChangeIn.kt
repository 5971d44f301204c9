/*
 * A request body that pairs the current and new password under snake_case keys.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

/**
 * Neither password is checked or transformed here.
 */
data class PasswordChangeIn(
    @SerializedName("current_password") val currentPassword: String,
    @SerializedName("new_password") val newPassword: String,
)
