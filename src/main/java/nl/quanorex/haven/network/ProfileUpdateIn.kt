/*
 * A request body for a partial profile update.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

/**
 * Both fields default to null, and Gson by default omits null fields, so callers send only what
 * changes.
 */
data class ProfileUpdateIn(
    @SerializedName("color_index") val colorIndex: Int? = null,
    @SerializedName("full_name") val fullName: String? = null,
)
