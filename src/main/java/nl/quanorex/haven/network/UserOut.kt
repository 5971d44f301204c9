/*
 * Describes a user by id, email and full name, plus a color index that defaults to 0.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

data class UserOut(
    val id: Int,
    val email: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("color_index") val colorIndex: Int = 0,
)
