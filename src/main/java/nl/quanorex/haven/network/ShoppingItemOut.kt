/*
 * Holds one shopping-list entry for JSON, with Gson mapping snake_case keys onto these properties.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

/**
 * The timestamps stay as unparsed strings, and checkedAt and both users may be null.
 */
data class ShoppingItemOut(
    val id: Int,
    val text: String,
    @SerializedName("is_checked") val isChecked: Boolean,
    @SerializedName("added_by") val addedBy: UserOut?,
    @SerializedName("added_at") val addedAt: String,
    @SerializedName("checked_by") val checkedBy: UserOut?,
    @SerializedName("checked_at") val checkedAt: String?
)
